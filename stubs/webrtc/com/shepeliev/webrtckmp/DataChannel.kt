// Stand-in of the WebRTC engine (com.shepeliev:webrtc-kmp): a data channel as a plain object. It opens when
// its peer connection has both descriptions set. What is sent goes, when the other end is a peer
// connection of this process, to its channel of the same label; `receive` hands it a message as if the
// remote side had sent one.
package com.shepeliev.webrtckmp

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

enum class DataChannelState { Connecting, Open, Closing, Closed }

class DataChannel internal constructor(val label: String, val id: Int) {
    private val open = MutableSharedFlow<Unit>(replay = 1)
    private val closed = MutableSharedFlow<Unit>(replay = 1)
    private val errors = MutableSharedFlow<String>(extraBufferCapacity = 16)
    private val messages = MutableSharedFlow<ByteArray>(extraBufferCapacity = 256)
    private var remote: DataChannel? = null

    var readyState: DataChannelState = DataChannelState.Connecting
        private set

    val onOpen: Flow<Unit> get() = open
    val onClose: Flow<Unit> get() = closed
    val onError: Flow<String> get() = errors
    val onMessage: Flow<ByteArray> get() = messages

    internal fun markOpen() {
        if (readyState != DataChannelState.Connecting) return
        readyState = DataChannelState.Open
        open.tryEmit(Unit)
    }

    internal fun pair(other: DataChannel) {
        remote = other
        other.remote = this
    }

    fun send(data: ByteArray): Boolean {
        if (readyState != DataChannelState.Open) return false
        remote?.receive(data)
        return true
    }

    fun receive(data: ByteArray) {
        messages.tryEmit(data)
    }

    fun close() {
        if (readyState == DataChannelState.Closed) return
        readyState = DataChannelState.Closed
        closed.tryEmit(Unit)
        remote?.close()
    }
}
