package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The participant made by the server and the auth token it joins with.
 */
@Serializable
data class CreateParticipantResponse(
    val id: String,
    @SerialName("token") val authToken: String,
)
