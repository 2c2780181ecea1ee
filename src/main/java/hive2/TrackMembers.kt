package hive2

import com.shepeliev.webrtckmp.MediaStreamTrack
import com.shepeliev.webrtckmp.MediaStreamTrackState
import hive.handlers.HiveHandler
import hive.handlers.PlanResult
import kotlinx.coroutines.flow.Flow
import rtp.Logger2

// The track, logger and handler members by the short names the producer and consumer use.
internal fun MediaStreamTrack.b(): Boolean = enabled
internal fun MediaStreamTrack.c(): String = id
internal fun MediaStreamTrack.e() = kind
internal fun MediaStreamTrack.i(enabled: Boolean) {
    this.enabled = enabled
}
internal fun MediaStreamTrack.k() = stop()
internal fun trackEvents(track: MediaStreamTrack): Flow<Unit> = track.onEnded
internal fun trackState(track: MediaStreamTrack): MediaStreamTrackState = track.readyState

internal object c0_2 {
    fun a(track: MediaStreamTrack): Flow<Unit> = track.onEnded
}

internal fun Logger2.a(message: String) = info(message)
internal fun Logger2.b(message: String) = error(message)

internal suspend fun HiveHandler.e(localId: String) = getSenderStats(localId)
internal suspend fun HiveHandler.f(localId: String, track: MediaStreamTrack?) = replaceTrack(localId, track)
internal suspend fun HiveHandler.g(localId: String) = stopSending(localId)
internal suspend fun HiveHandler.getStats(localId: String) = getReceiverStats(localId)

internal fun PlanResult.a() = func
internal fun PlanResult.b() = offer
