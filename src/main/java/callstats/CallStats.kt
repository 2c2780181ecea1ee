/*
 * Collects WebRTC session statistics and turns call lifecycle changes into timestamped events sent
 * through an EventDispatcher. Construction blocks on an IP-details lookup, reports the result to
 * the observer, and then builds the authenticator and the dispatcher that uses it. Producers and
 * consumers are kept in maps keyed by sessionId and mirrored into StreamManager, while their
 * transports are set separately. startPingStats launches a repeating job that calls
 * sendPingStatsEvent, which reads stream maps from each transport that is set, falls back to
 * per-session data, merges both sides and dispatches the result. stopInterval needs startPingStats
 * to have run first.
 */
package callstats

import app.auth.AuthConnector
import app.auth.Authenticator
import config.AuthPayload
import analytics.Environment
import app.device.DeviceInfo
import callstats.events.EventData
import callstats.events.EventDispatcher
import callstats.events.EventEntry
import callstats.events.PeerMetaData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import logging.LoggerProvider
import callstats.observer.CallStatsObserver
import com.shepeliev.webrtckmp.IceServer
import dyte.stats.SessionReport
import dyte.stats.StatsReader
import dyte.stats.TransportFacade

internal class CallStats(
    isDebug: Boolean,
    private val callStatsObserver: CallStatsObserver,
    private val env: Environment,
    private val coroutineScope: CoroutineScope,
) {
    /**
     * Assigned in init, and the same instance is handed to EventDispatcher, so auth info set
     * through authenticate lands on the object the dispatcher was built with.
     */
    private var authenticator: Authenticator
    /**
     * Stays null until setProducerTransport is called, and unregisterProducerAndClearTransport
     * sets it back to null; while it is null, sendPingStatsEvent skips the producer side entirely.
     */
    private var producerTransport: TransportFacade? = null
    private var consumerTransport: TransportFacade? = null

    private var eventDispatcher: EventDispatcher

    /**
     * Assigned only by setInterval, so calling stopInterval before startPingStats throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var setIntervalHandler: Job

    /**
     * Keyed by sessionId, so registering a second session with the same id replaces the earlier
     * entry; the values are the fallback source when producer stream maps come back without video.
     */
    private val producers: MutableMap<String, SessionReport> = mutableMapOf()
    private val consumers: MutableMap<String, StatsReader> = mutableMapOf()

    private val loggerProvider = LoggerProvider(isDebug)

    private var pendingUpdates: List<IceServer> = emptyList()

    private val streamManager: StreamManager = StreamManager(loggerProvider, callStatsObserver, coroutineScope)

    private val logger = loggerProvider.logger()

    init {
        // runBlocking holds the constructing thread until the lookup finishes; if it throws, a
        // default IpDetails is used, so a failed lookup does not abort construction.
        val callStatsIp = runBlocking {
            try {
                streamManager.getIpDetails()
            } catch (e: Exception) {
                logger.onError("Failed to get callstats IPD")
                IpDetails()
            }
        }
        callStatsObserver.onIpDetails(callStatsIp)
        authenticator = AuthConnector(loggerProvider.logger(), env)
        // Must come after the authenticator assignment because the dispatcher takes that instance.
        eventDispatcher = EventDispatcher(authenticator, callStatsObserver, loggerProvider)
    }

    /**
     * Failures are only logged, so the caller gets no signal that authentication info was
     * rejected.
     */
    fun authenticate(authPayload: AuthPayload) {
        try {
            authenticator.setAuthInfo(authPayload)
        } catch (e: Exception) {
            logger.onError("Exception while authenticating: $e")
        }
    }

    fun unregisterConsumer(consumer: StatsReader) {
        consumers.remove(consumer.sessionId)
        streamManager.removeConsumer(consumer)
    }

    fun unregisterProducer(producer: SessionReport) {
        producers.remove(producer.sessionId)
        streamManager.removeProducer(producer)
    }

    /**
     * The map entry is written before addConsumer, so if addConsumer throws, the consumer stays in
     * the map even though StreamManager may not hold it.
     */
    suspend fun registerConsumer(consumer: StatsReader) {
        try {
            consumers[consumer.sessionId] = consumer
            streamManager.addConsumer(consumer)
            logger.onInfo("Registered Consumer with id: " + consumer.sessionId)
        } catch (e: Exception) {
            logger.onError("Exception while registering consumer: $e")
        }
    }

    /**
     * After this, pings carry no consumer data until setConsumerTransport is called again.
     */
    fun unregisterConsumerAndClearTransport(consumer: StatsReader) {
        unregisterConsumer(consumer)
        consumerTransport = null
    }

    fun setConsumerTransport(transport: TransportFacade) {
        consumerTransport = transport
    }

    suspend fun registerProducer(producer: SessionReport) {
        try {
            producers[producer.sessionId] = producer
            streamManager.addProducer(producer)
            logger.onInfo("Registered Producer with id: " + producer.sessionId)
        } catch (e: Exception) {
            logger.onError("Exception while registering producer: $e")
        }
    }

    fun unregisterProducerAndClearTransport(producer: SessionReport) {
        unregisterProducer(producer)
        producerTransport = null
    }

    fun setProducerTransport(transport: TransportFacade) {
        producerTransport = transport
    }

    /**
     * true yields AudioOnEntry and false yields AudioOffEntry, and one instant stamps both the
     * entry and the dispatch.
     */
    fun sendStatsConfigEvent(audioOnEvent: Boolean) {
        try {
            val scheduler = Clock.System.now()
            val entry = if (audioOnEvent) EventEntry.AudioOnEntry(scheduler, EventData.Empty)
            else EventEntry.AudioOffEntry(scheduler, EventData.Empty)
            eventDispatcher.dispatch(entry, scheduler)
        } catch (e: Exception) {
            callStatsObserver.onError(e)
        }
    }

    fun sendPeerMetaData(peerMetaData: PeerMetaData) {
        // Created outside the try, so an exception from the DeviceInfo constructor reaches the
        // caller instead of the observer.
        val deviceInfo = DeviceInfo()
        try {
            // Mutates the caller's PeerMetaData in place, so the caller sees these device fields
            // afterwards.
            peerMetaData.environmentId = env.environmentId
            peerMetaData.device.active = true
            peerMetaData.device.platformName = deviceInfo.getPlatformName()
            peerMetaData.device.osVersion = deviceInfo.getOsVersion()
            peerMetaData.device.sdkVersion = deviceInfo.getSdkVersionName()
            peerMetaData.device.processorCount = deviceInfo.getProcessorCount()
            peerMetaData.device.totalMemory = deviceInfo.getTotalMemory()

            val scheduler = Clock.System.now()
            val entry =
                EventEntry.CallJoinBeginEntry(scheduler, EventData.CallJoinBeginData(peerMetaData))
            eventDispatcher.dispatch(entry, scheduler)
        } catch (e: Exception) {
            callStatsObserver.onError(e)
        }
    }

    fun sendCallStatsInitEvent() {
        try {
            val scheduler = Clock.System.now()
            // Dispatches a DisconnectEntry with empty data, stamped with the current instant.
            val entry = EventEntry.DisconnectEntry(scheduler, EventData.Empty)
            eventDispatcher.dispatch(entry, scheduler)
        } catch (e: Exception) {
            callStatsObserver.onError(e)
        }

    }

    suspend fun sendPingStatsEvent() {
        try {
            var producerPermissions: VideoPermissions? = null
            var consumerPermissions: VideoPermissions? = null
            var video: List<VideoConfig>? = null
            var audio: List<AudioConfig>? = null

            if (producerTransport != null) {
                // The producer side is read with flags (false, true) and the consumer side below
                // with (true, false).
                producerPermissions = streamManager.fetchStreamMaps(producerTransport!!, false, true)
                // Fallback order is: rebuild video from registered producers, use it if non-empty,
                // otherwise fetch the maps once more and accept whatever comes back.
                if (producerPermissions.video == null) {
                    // Rebuild the maps from the registered producers, then fetch once more if that yields nothing
                    logger.onInfo("Regenerating producer stream maps!")
                    val producerVideo = streamManager.fetchProducerVideo(producers.values.toList())
                    if (producerVideo.isNotEmpty()) {
                        producerPermissions.video = producerVideo
                    } else {
                        producerPermissions =
                            streamManager.fetchStreamMaps(producerTransport!!, false, true)
                        if (producerPermissions.video == null) {
                            logger.onInfo("Producer stream maps invalid despite regenerating!")
                        }
                    }
                }
            }
            if (consumerTransport != null) {
                consumerPermissions = streamManager.fetchStreamMaps(consumerTransport!!, true, false)
                // Mirrors the producer fallback, but the consumer side checks audio rather than
                // video.
                if (consumerPermissions.audio == null) {
                    logger.onInfo("Regenerating consumer stream maps!")
                    val consumerAudio = streamManager.fetchConsumerAudio(consumers.values.toList())
                    if (consumerAudio.isNotEmpty()) {
                        consumerPermissions.audio = consumerAudio
                    } else {
                        consumerPermissions =
                            streamManager.fetchStreamMaps(consumerTransport!!, true, false)
                        if (consumerPermissions.audio == null) {
                            logger.onInfo("Consumer stream maps invalid despite regenerating!")
                        }
                    }
                }
            }

            // Video is merged only when both sides have it, producer entries first; for example,
            // two producer entries plus one consumer entry give three, with the producer entries
            // leading. If only one side has video, video stays null.
            if (consumerPermissions?.video != null && producerPermissions?.video != null) {
                video = consumerPermissions.video?.let { producerPermissions.video?.plus(it) }
            }

            // Audio is merged consumer entries first, then producer entries, and again only when
            // both sides have a list.
            if (producerPermissions?.audio != null && consumerPermissions != null && consumerPermissions.audio != null) {
                audio = consumerPermissions.audio?.plus(producerPermissions.audio!!)
            }

            val scheduler = Clock.System.now()
            // Transport statistics are taken from each side on its own and are null for a side
            // whose transport is unset.
            val eventData = EventData.PingStatsData(
                producerPermissions?.transportStatistics,
                consumerPermissions?.transportStatistics,
                video,
                audio,
            )
            val entry = EventEntry.PingStatsEntry(scheduler, eventData)
            eventDispatcher.dispatch(entry, scheduler)
        } catch (e: java.lang.Exception) {
            // Logged at info level and also passed to the observer, unlike the other send methods,
            // which only notify the observer.
            logger.onInfo("Exception $e")
            callStatsObserver.onError(e)
        }
    }

    fun sendPingModeEvent(videoOnEvent: Boolean) {
        try {
            val scheduler = Clock.System.now()
            // true yields VideoOnEntry and false yields VideoOffEntry.
            val entry = if (videoOnEvent) EventEntry.VideoOnEntry(
                scheduler,
                EventData.Empty
            )
            else EventEntry.VideoOffEntry(scheduler, EventData.Empty)
            eventDispatcher.dispatch(entry, scheduler)
        } catch (e: Exception) {
            callStatsObserver.onError(e)
        }
    }

    // Waits timeMs first, then runs the task every timeMs until cancelled
    private fun setInterval(timeMs: Long, task: suspend () -> Unit) {
        // Runs in GlobalScope rather than the constructor's coroutineScope, so the job stops only
        // through stopInterval; calling setInterval again overwrites this reference.
        setIntervalHandler = GlobalScope.launch {
            delay(timeMs)
            while (true) {
                task.invoke()
                // The delay comes after the task, so the real period is timeMs plus the task's run
                // time; with 5000 ms and a 200 ms ping, pings arrive about every 5.2 s.
                delay(timeMs)
            }
        }
    }

    fun startPingStats(interval: Long) {
        setInterval(interval) { sendPingStatsEvent() }
    }

    fun stopInterval() {
        // Cancels only the job most recently stored by setInterval.
        setIntervalHandler.cancel()
    }
}
