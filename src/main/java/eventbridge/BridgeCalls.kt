package eventbridge

import app.bridge.ArgsBuilder
import app.media.ParticipantInfo
import chat2.DytePlugin

// The forwarders hand plain maps to ArgsBuilder, which keeps a HashMap.
internal fun ArgsBuilder.setArgs(args: Map<String, Any?>): ArgsBuilder = setArgs(HashMap(args))

// Plugin and participant fields in the call form the bridges use.
internal fun DytePlugin.id() = id
internal fun DytePlugin.name() = name
internal fun DytePlugin.description() = description
internal fun DytePlugin.picture() = picture
internal fun DytePlugin.baseUrl() = baseUrl
internal fun ParticipantInfo.getUserId() = userId
internal fun ParticipantInfo.getName() = name
internal fun ParticipantInfo.getCustomParticipantId() = customParticipantId
internal fun ParticipantInfo.getPicture() = picture
