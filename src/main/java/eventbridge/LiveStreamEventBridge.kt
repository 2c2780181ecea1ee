/*
 * Relays live stream listener callbacks to the sink as named events. Each override first runs the
 * interface's own implementation through super, then reuses one builder: clear(), setName,
 * optionally setArgs, build() and dispatch. Only the state update and viewer count events carry
 * arguments; the lifecycle callbacks send a name alone.
 */
package eventbridge

import app.bridge.ArgsBuilder
import app.bridge.EventSink
import app.controllers.LiveStreamState
import app.listeners.LiveStreamEventListener

class LiveStreamEventBridge(
    private val sink: EventSink,
) : LiveStreamEventListener {
    /**
     * Every method reuses this one builder, so each starts with clear() before filling it.
     */
    private val builder = ArgsBuilder()

    override fun sendStateUpdate(data: LiveStreamState) {
        super.sendStateUpdate(data)
        builder.clear().setName("onLiveStreamStateUpdate")
            .setArgs(HashMap<String, Any?>().apply {
                put("data", data.toMap())
            })
        sink.dispatch(builder.build())
    }

    override fun sendEnding() {
        super.sendEnding()
        builder.clear().setName("onLiveStreamEnding")
        sink.dispatch(builder.build())
    }

    override fun sendViewerCount(count: Int) {
        super.sendViewerCount(count)
        builder.clear().setName("onViewerCountUpdated")
            .setArgs(HashMap<String, Any?>().apply {
                // The count goes through as the raw Int with no range check, so zero or negative
                // values are dispatched as given.
                put("count", count)
            })
        sink.dispatch(builder.build())
    }

    override fun sendErrored() {
        super.sendErrored()
        builder.clear().setName("onLiveStreamErrored")
        sink.dispatch(builder.build())
    }

    override fun sendStarted() {
        super.sendStarted()
        builder.clear().setName("onLiveStreamStarted")
        sink.dispatch(builder.build())
    }

    override fun sendStarting() {
        super.sendStarting()
        builder.clear().setName("onLiveStreamStarting")
        sink.dispatch(builder.build())
    }

    override fun sendEnded() {
        super.sendEnded()
        builder.clear().setName("onLiveStreamEnded")
        sink.dispatch(builder.build())
    }
}
