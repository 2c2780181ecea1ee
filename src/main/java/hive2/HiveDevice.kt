/*
 * Creates send or receive HiveTransports from transport info and announces each one as a
 * "newtransport" event. Each transport gets a freshly generated id, the device's handler factory,
 * and the shared scope and logger. Both public methods copy the info into TransportOptions that
 * differ only in direction. The private helper then rebuilds those options to add the id and the
 * factory.
 */
package hive2

import hive.handlers.HiveHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import rtp.IdGenerator
import rtp.Logger2
import com.shepeliev.webrtckmp.RtpTransceiverDirection

class HiveDevice(
    private val options: DeviceOptions,
    private val coroutineScope: CoroutineScope,
    private val logger: Logger2
) {

    private val handlerFactory: () -> HiveHandler = options.handlerFactory
    private val events = MutableSharedFlow<HiveEvent>()
    /**
     * The factory is called once at construction only to read planName, and that handler instance
     * is not kept.
     */
    private var deviceName = handlerFactory().planName

    suspend fun createRecvTransport(transportInfo: HiveEvent2): HiveTransport {
        logger.info("OrbitRtc: Hive: createRecvTransport()")
        // iceServers!! throws NullPointerException when the info carries no ICE servers.
        return _createTransport(
            TransportOptions(
                direction = RtpTransceiverDirection.RecvOnly,
                iceServers = transportInfo.iceServers!!,
                source = transportInfo.source,
                items = transportInfo.items,
                data = transportInfo.data,
                extras = transportInfo.extras
            )
        )
    }

    suspend fun createSendTransport(transportInfo: HiveEvent2): HiveTransport {
        logger.info("OrbitRtc: Hive: createSendTransport()")
        return _createTransport(
            TransportOptions(
                direction = RtpTransceiverDirection.SendOnly,
                iceServers = transportInfo.iceServers!!,
                source = transportInfo.source,
                items = transportInfo.items,
                data = transportInfo.data,
                extras = transportInfo.extras
            )
        )
    }

    private suspend fun _createTransport(options: TransportOptions): HiveTransport {
        // Copies every field, then supplies the id and handler factory that the incoming options
        // leave null.
        val transport = HiveTransport(
            TransportOptions(
                IdGenerator.generateId(),
                options.direction,
                handlerFactory,
                options.iceServers,
                options.source,
                options.items,
                options.data,
                options.extras
            ), coroutineScope, logger
        )

        events.emit(
            HiveEvent(
                "newtransport",
                transport
            )
        )
        return transport
    }
}
