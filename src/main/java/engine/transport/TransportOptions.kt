package engine.transport

import io.socket.engineio.client.Socket
import io.socket.engineio.client.Transport
import io.socket.engineio.client.transports.PollingXHR
import io.socket.engineio.client.transports.WebSocket

/**
 * Options of one engine.io transport. forceJsonp asks for JSONP polling, which is not offered.
 */
class TransportOptions : Transport.Options() {
    var forceJsonp: Boolean? = null

    internal fun forSocket(socket: Socket): TransportOptions = apply { this.socket = socket }
}

/** The websocket transport of [socket]. */
class WebSocketTransport(options: TransportOptions, socket: Socket) : WebSocket(options.forSocket(socket))

/** The XHR long-polling transport of [socket]. */
class PollingTransport(options: TransportOptions, socket: Socket) : PollingXHR(options.forSocket(socket))
