/*
 * Models a participant decoded from JSON; two fields accept alternate snake_case keys.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Only name and picture may be absent; they decode as null.
 */
@Serializable
data class ParticipantData(
    val id: String,
    val name: String? = null,
    @JsonNames("custom_participant_id", "clientSpecificId")
    val clientSpecificId: String,
    @JsonNames("organization_id", "organizationId")
    val organizationId: String,
    val picture: String? = null
)
