package app.media

/**
 * Level of a preset permission. Presets send these as the constant names.
 */
enum class PermissionLevel {
    ALLOWED,
    NOT_ALLOWED,
    CAN_REQUEST,
}
