/*
 * Serializable GraphQL request body that pairs a query string with its typed variables.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class GraphQlRequest(
    val query: String,
    val variables: GraphQlRequestVariables
)
