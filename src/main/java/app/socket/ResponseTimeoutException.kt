/*
 * Thrown by requestResponse when the socket reports a delay error for a reply.
 */
package app.socket

class ResponseTimeoutException(override val message: String) : RuntimeException(message)
