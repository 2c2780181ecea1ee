/*
 * Holds a nullable list of organization strings decoded by kotlinx.serialization.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class FeaturesOrganizationModel(val organization: List<String>?)
