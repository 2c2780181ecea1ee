/*
 * Errors with an integer code and message; one subclass also keeps the causing exception.
 */
package app.net

sealed class CodedError(val code: Int, val message: String): AppError(){
    class CodedCauseError(code: Int, message: String, val cause: Exception): CodedError(code, message)
    class CodedOnlyError(code: Int, message: String): CodedError(code, message)
}
