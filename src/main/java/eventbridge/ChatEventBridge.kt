/*
 * Forwards chat listener callbacks to an event sink. Each callback resets the shared builder,
 * names the event, wraps the messages converted by toMap under one key, and dispatches the built
 * event.
 */
package eventbridge

import app.bridge.ArgsBuilder
import app.bridge.EventSink
import chat2.ChatMessage
import chat2.toMap
import listeners.ChatListener

class ChatEventBridge(private val sink: EventSink) : ChatListener {
    private val builder = ArgsBuilder()

    override fun pushChatUpdates(messages: List<ChatMessage>) {
        sink.dispatch(
            builder.clear().setName("onChatUpdates")
                .setArgs(HashMap<String, Any?>().apply {
                    // An empty messages list still dispatches, with an empty list under messages.
                    put("messages", messages.map { toMap(it) })
                }).build()
        )
    }

    override fun pushNewChatMessage(message: ChatMessage) {
        sink.dispatch(
            builder.clear().setName("onNewChatMessage")
                .setArgs(HashMap<String, Any?>().apply {
                    put("message", toMap(message))
                }).build()
        )
    }

}
