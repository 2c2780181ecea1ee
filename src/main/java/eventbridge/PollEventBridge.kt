/*
 * Dispatches poll events to the sink: the full poll list and single new polls. Each is converted
 * with toMap under one key after the shared builder is cleared and named.
 */
package eventbridge

import app.bridge.ArgsBuilder
import app.bridge.EventSink
import chat2.DytePollMessage
import listeners.PollListener

class PollEventBridge(
    private val sink: EventSink,
) : PollListener {
    private val builder = ArgsBuilder()

    override fun sendPollUpdates(pollMessages: List<DytePollMessage>) {
        builder.clear().setName("onPollUpdates")
            .setArgs(HashMap<String, Any?>().apply {
                // An empty list still dispatches, carrying an empty pollMessages list.
                put("pollMessages", pollMessages.map { it.toMap() })
            })
        sink.dispatch(builder.build())
    }

    override fun sendNewPoll(poll: DytePollMessage) {
        builder.clear().setName("onNewPoll").setArgs(HashMap<String, Any?>().apply {
            put("poll", poll.toMap())
        })
        sink.dispatch(builder.build())
    }
}
