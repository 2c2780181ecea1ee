/*
 * Describes which header elements a preset shows, decoded from JSON keys named by SerialName.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so omitted keys decode without error.
 */
@Serializable
data class UserPresetHeaderThemeElements(
  @SerialName("logo") var logo: String? = null,
  @SerialName("timer") var timer: Boolean? = null,
  @SerialName("title") var title: Boolean? = null,
  @SerialName("participant_count") var participantCount: Boolean? = null,
  @SerialName("change_layout") var changeLayout: Boolean? = null,
)
