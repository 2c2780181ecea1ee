package app.model

/**
 * Kind of recorder a participant is; presets send the constant names.
 */
enum class RecorderType {
    NONE,
    RECORDER,
    LIVESTREAMER,
}
