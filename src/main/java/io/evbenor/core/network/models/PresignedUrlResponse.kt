/*
 * Serializable response that nests PresignedUrlData under a data field.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class PresignedUrlResponse(val data: PresignedUrlData)
