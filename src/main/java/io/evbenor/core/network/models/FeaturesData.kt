/*
 * Decodes feature settings: a nullable logrocket entry and a nullable list.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
internal data class FeaturesData(
  @JsonNames("logrocket")
  val logrocket: FeaturesOrganizationModelWrapper?,
  @JsonNames("lr2")
  val newCallstatsOrganization : List<FeaturesOrganizationModelWrapper>?
)
