/*
 * Unchecked exception pairing an HTTP status code with a message and optional cause.
 */
package app.api

class HttpException(val code: Int, override val message: String, override val cause: Throwable? = null) :
    RuntimeException(message, cause)
