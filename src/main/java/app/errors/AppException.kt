/*
 * An exception type whose optional message is passed straight to Exception.
 */
package app.errors

class AppException(
  message: String? = null,
) : Exception(message)
