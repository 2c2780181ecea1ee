/*
 * Declares the media operations for screen sharing and for local camera and microphone streams.
 * Its companion implements the same interface by forwarding every call to one delegate made by
 * UserMediaFactory. Callers can therefore invoke UserMedia.start(...) and the other methods
 * directly, without holding an instance.
 */
package io.evbenor.core.media

import app.controllers.SelfController
import kotlinx.coroutines.flow.MutableSharedFlow
import com.shepeliev.webrtckmp.AudioPermissionException
import com.shepeliev.webrtckmp.CameraPermissionException
import com.shepeliev.webrtckmp.MediaStream
import com.shepeliev.webrtckmp.MediaStreamConstraintsBuilder

interface UserMedia {
    fun start(selfController: SelfController)
    /**
     * The default does nothing, so an implementation overrides it only when it has something to
     * release.
     */
    fun release() {}
    suspend fun stopByUser(selfController: SelfController)
    fun stopService2()
    fun createScreenStream(): MediaStream?
    @Throws(CameraPermissionException::class, AudioPermissionException::class)
    suspend fun createMediaStream(block: MediaStreamConstraintsBuilder.() -> Unit): MediaStream?

    companion object : UserMedia {
        private val messages = MutableSharedFlow<String>()
        // Created once, when the companion is first initialised; every forwarded call goes to this
        // one instance.
        private val delegate: UserMedia = UserMediaFactory.create()

        override fun start(selfController: SelfController) {
            delegate.start(selfController)
        }

        override fun release() {
            delegate.release()
        }

        override suspend fun stopByUser(selfController: SelfController) {
            delegate.stopByUser(selfController)
        }

        override fun stopService2() {
            delegate.stopService2()
        }

        override fun createScreenStream(): MediaStream? {
            return delegate.createScreenStream()
        }

        @Throws(CameraPermissionException::class, AudioPermissionException::class)
        override suspend fun createMediaStream(block: MediaStreamConstraintsBuilder.() -> Unit): MediaStream? {
            return delegate.createMediaStream(block)
        }
    }
}
