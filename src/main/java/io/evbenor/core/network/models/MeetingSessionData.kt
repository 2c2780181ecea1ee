/*
 * Internal session details decoded from JSON; every field may be absent and falls back to a
 * default.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * The room link decodes from room_node_link or roomNodeLink; useHive reads use_hive_media,
 * defaulting to false.
 */
@Serializable
internal data class MeetingSessionData(
    val title: String? = null,
    @JsonNames("room_node_link", "roomNodeLink")
    val roomNodeLink: String? = null,
    @SerialName("use_hive_media")
    val useHive: Boolean? = false,
)
