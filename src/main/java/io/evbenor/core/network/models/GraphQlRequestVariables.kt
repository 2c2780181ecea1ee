/*
 * Serializable GraphQL variables; ipInformation defaults to null, so decoding tolerates its
 * absence.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class GraphQlRequestVariables(
    val roomName: String,
    val password: String,
    val ipInformation: String? = null
)
