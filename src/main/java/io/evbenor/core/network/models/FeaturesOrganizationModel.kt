package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

/**
 * Callers must treat a null organization separately from an empty list.
 */
@Serializable
internal data class FeaturesOrganizationModel(val organization: List<String>?)
