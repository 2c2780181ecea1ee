/*
 * Serializable envelope that nests a single ParticipantData under the key "user".
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class UserDataWrapperV1(
    val user: ParticipantData
)
