package app.controllers

import socket.inbound.ConsumerModel

/**
 * Callbacks of the room-node media transports: producing, transport connection, new consumers and
 * closed producers.
 */
interface ControllerInterface2 {
    fun getVideoProducerId(): String?
    suspend fun onProduce(
        transportId: String,
        kindOverride: String?,
        rtpParameters: String,
        appData: String,
        isScreenshare: Boolean,
    ): String
    suspend fun onSendTransportConnected(transportId: String, dtlsParameters: String)
    suspend fun onReceiveTransportConnected(transportId: String, dtlsParameters: String)
    fun onNewConsumer(webSocketConsumerModel: ConsumerModel)
    fun onProducerClose(producerId: String)
}
