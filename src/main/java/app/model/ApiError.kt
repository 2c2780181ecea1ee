package app.model

import kotlinx.serialization.Serializable

/**
 * Error body the REST API sends with success = false.
 */
@Serializable
data class ApiError(
    val code: Int,
    val message: String,
)
