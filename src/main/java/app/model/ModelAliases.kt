package app.model

import io.evbenor.core.network.models.ParticipantChatPreset
import io.evbenor.core.network.models.PrivateChatPreset
import io.evbenor.core.network.models.UserPresetDesignToken

// Names under which callers use the preset models.
typealias DesignToken = UserPresetDesignToken
typealias ChatChannelPermissions = ParticipantChatPreset.ChatChannelPreset
typealias PrivateChatPermissions = PrivateChatPreset
typealias SelfPermissions = Permissions

val PrivateChatPreset.canSendPrivateChat: Boolean get() = canSend
val PrivateChatPreset.canReceivePrivateChat: Boolean get() = canReceive
