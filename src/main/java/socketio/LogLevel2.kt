package socketio

/**
 * Levels of [Logger2], least verbose first: a message passes when its level is at most the set one.
 */
enum class LogLevel2 {
    ERROR,
    WARN,
    INFO,
    DEBUG
}
