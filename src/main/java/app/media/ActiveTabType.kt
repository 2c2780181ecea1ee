package app.media

/**
 * Kind of the tab shown in the meeting's main area.
 */
enum class ActiveTabType {
    PLUGIN,
    SCREENSHARE
}
