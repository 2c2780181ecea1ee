/*
 * Holds poll permissions read from the JSON keys can_create, can_vote and can_view; any key that
 * is absent decodes to null.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserPresetPollsPermissions(
    @SerialName("can_create") val canCreate: Boolean? = null,
    @SerialName("can_vote") val canVote: Boolean? = null,
    @SerialName("can_view") val canView: Boolean? = null
)
