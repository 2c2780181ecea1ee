package chat2

import app.controllers.LiveStreamState
import app.controllers.MeetingComponents
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LiveStreamFeature internal constructor(private val controller: MeetingComponents) {
    /**
     * A serial view of the shared IO pool runs start and stop requests one at a time, in call order.
     */
    private val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))

    /**
     * These getters query the controller on every read; nothing is cached.
     */
    val liveStreamId: String?
        get() = controller.liveStreamController.snapshot().id

    val localUserId: String?
        get() = controller.metaController.getUserId()

    val liveStreamState: LiveStreamState
        get() = controller.liveStreamController.snapshot().state

    /**
     * Returns before the request runs, so liveStreamState may not have changed yet.
     */
    fun start() {
        scope.launch { controller.liveStreamController.start() }
    }

    fun stop() {
        scope.launch { controller.liveStreamController.stop() }
    }
}
