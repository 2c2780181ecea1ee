package app.net

/**
 * Base of the failure reasons a [Result] can carry.
 */
abstract class AppError
