package rtp

import kotlinx.serialization.json.JsonPrimitive

/**
 * H264 parameter rules (RFC 6184): the profile and level coded in profile-level-id, and the
 * profile-level-id a side answers with. A codec without profile-level-id is taken as 42e01f
 * (Constrained Baseline, level 3.1).
 */
object CodecParamUtils {
    private const val DEFAULT_PROFILE_LEVEL_ID = "42e01f"

    /** profile_idc, the profile_iop bit pattern ('x' is any bit) and the profile they code. */
    private val profiles = listOf(
        Triple(0x42, "x1xx0000", "ConstrainedBaseline"),
        Triple(0x4D, "1xxx0000", "ConstrainedBaseline"),
        Triple(0x58, "11xx0000", "ConstrainedBaseline"),
        Triple(0x42, "x0xx0000", "Baseline"),
        Triple(0x58, "10xx0000", "Baseline"),
        Triple(0x4D, "0x0x0000", "Main"),
        Triple(0x64, "00000000", "High"),
        Triple(0x64, "00001100", "ConstrainedHigh"),
    )

    /** The first two bytes written for each profile, before the level byte. */
    private val prefixes = mapOf(
        "ConstrainedBaseline" to "42e0",
        "Baseline" to "4200",
        "Main" to "4d00",
        "ConstrainedHigh" to "640c",
        "High" to "6400",
    )

    /** Level 1b is coded as level 11 with constraint_set3; it ranks below level 1.1. */
    private const val LEVEL_1B = 0

    fun parse(profileLevelId: String?): ProfileLevelId? {
        if (profileLevelId == null || !Regex("[0-9a-fA-F]{6}").matches(profileLevelId)) return null
        val value = profileLevelId.toInt(16)
        return ProfileLevelId(value shr 16, ProfileIop((value shr 8) and 0xFF), value and 0xFF)
    }

    fun profileOf(id: ProfileLevelId): String? =
        profiles.firstOrNull { it.first == id.profileIdc && id.profile_iop.matches(it.second) }?.third

    private fun levelOf(id: ProfileLevelId, profile: String): Int =
        if (id.levelIdc == 11 && id.profile_iop.value and 0x10 != 0 && profile != "High" && profile != "ConstrainedHigh") LEVEL_1B
        else id.levelIdc

    private fun profileLevelIdOf(params: Map<String, JsonPrimitive?>): String =
        params["profile-level-id"]?.content ?: DEFAULT_PROFILE_LEVEL_ID

    /** True when the two parameter sets code different H264 profiles (or one is unreadable). */
    fun hasConflictingParams(a: Map<String, JsonPrimitive?>, b: Map<String, JsonPrimitive?>): Boolean {
        val profileA = parse(profileLevelIdOf(a))?.let { profileOf(it) }
        val profileB = parse(profileLevelIdOf(b))?.let { profileOf(it) }
        return profileA == null || profileA != profileB
    }

    /**
     * The profile-level-id to answer [remote] with from [local]: null when neither has one; the
     * common profile at the local level when both allow level asymmetry, else at the lower level.
     * Throws an Error when the ids are unreadable or the profiles differ.
     */
    fun negotiateProfileLevelId(local: Map<String, JsonPrimitive?>, remote: Map<String, JsonPrimitive?>): String? {
        if (local["profile-level-id"] == null && remote["profile-level-id"] == null) return null
        val localId = parse(profileLevelIdOf(local)) ?: throw Error("invalid local profile-level-id")
        val remoteId = parse(profileLevelIdOf(remote)) ?: throw Error("invalid remote profile-level-id")
        val profile = profileOf(localId) ?: throw Error("invalid local profile-level-id")
        if (profile != profileOf(remoteId)) throw Error("H264 profile mismatch")
        val asymmetry = listOf(local, remote).all { it["level-asymmetry-allowed"]?.content == "1" }
        val level = if (asymmetry) levelOf(localId, profile) else minOf(levelOf(localId, profile), levelOf(remoteId, profile), compareBy<Int> { if (it == LEVEL_1B) 10.5 else it.toDouble() })
        return when {
            level != LEVEL_1B -> prefixes.getValue(profile) + "%02x".format(level)
            profile == "ConstrainedBaseline" -> "42f00b"
            profile == "Baseline" -> "42100b"
            else -> "4d100b"
        }
    }
}
