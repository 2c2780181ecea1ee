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
