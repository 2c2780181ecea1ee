/*
 * Names the meeting view kinds; parse accepts only an exact constant name.
 */
package app.media

enum class ViewType {
    GROUP_CALL,
    WEBINAR,
    AUDIO_ROOM,
    LIVESTREAM,
    CHAT;

    companion object {
        fun parse(viewType: String): ViewType {
            return valueOf(viewType)
        }
    }
}
