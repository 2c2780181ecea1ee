/*
 * Errors with an integer code and message; the three subclasses add a cause exception, a
 * retryAfter value, or nothing more.
 */
package app.net

sealed class CodeError(val code: Int, val message:String): AppError(){
    class CodeCauseError(code: Int, message: String, val cause: Exception): CodeError(code, message)
    class CodeDelayError(code: Int, message: String, val retryAfter: Long): CodeError(code, message)
    class CodeOnlyError(code: Int, message: String): CodeError(code, message)
}
