/*
 * Response envelope with a required success flag; the ParticipantDataWrapper and ApiError fields
 * default to null when omitted.
 */
package io.evbenor.core.network.models

import app.model.ApiError
import kotlinx.serialization.Serializable

@Serializable
internal data class UserDataWrapper(
    val success: Boolean,
    val data: ParticipantDataWrapper? = null,
    val error: ApiError? = null
)
