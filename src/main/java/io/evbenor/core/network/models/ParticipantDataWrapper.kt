/*
 * Pairs a participant with its preset so both decode from one JSON object.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class ParticipantDataWrapper(
    val participant: ParticipantData,
    val preset: ParticipantPreset
)
