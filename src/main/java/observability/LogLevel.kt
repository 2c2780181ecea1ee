/*
 * Severity of a log entry; LogEntry sends its name uppercased, so Warn becomes WARN.
 */
package observability

enum class LogLevel {
    Debug,
    Info,
    Warn,
    Error
}
