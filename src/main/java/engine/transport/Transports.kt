/*
 * Builds the transport named "websocket" or "polling" for the given options and socket, and throws
 * for forced JSONP or any other name.
 */
package engine.transport

import io.socket.engineio.client.Socket
import io.socket.engineio.client.Transport

class Transports {

    companion object TransportFactory {

        fun createTransport(name: String, options: TransportOptions, socket: Socket): Transport {
            if ("websocket" == name) {
                return WebSocketTransport(options, socket)
            }
            if ("polling" == name) {
                // A null forceJsonp compares unequal to true and yields plain polling.
                if (options.forceJsonp == true) {
                    throw IllegalStateException("JSONP disabled")
                } else {
                    return PollingTransport(options, socket)
                }
            } else {
                // Names match exactly and case-sensitively, so "WebSocket" lands here.
                throw Exception("Unknown transport $name")
            }
        }
    }
}
