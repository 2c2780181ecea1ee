package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

/**
 * Who goes through the waiting room. JSON values must match the constant names.
 */
@Serializable
enum class WaitingRoomType {
    SKIP,
    ON_PRIVILEGED_USER_ENTRY,
    SKIP_ON_ACCEPT,
}
