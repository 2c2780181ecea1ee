package rtp

/**
 * Holds the three parts as given; nothing here checks their ranges.
 */
class ProfileLevelId(
    val profileIdc: Int,
    val profile_iop: ProfileIop,
    val levelIdc: Int
) {
}

/**
 * The profile_iop byte of an H264 profile-level-id.
 */
class ProfileIop(val value: Int) {
    /** [pattern] gives the 8 bits from the highest: '1', '0', or 'x' for either. */
    fun matches(pattern: String): Boolean = pattern.indices.all { i ->
        val bit = (value shr (7 - i)) and 1
        pattern[i] == 'x' || pattern[i] == '0' + bit
    }
}
