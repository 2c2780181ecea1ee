// Stand-in of the WebRTC engine (org.webrtc, Android libwebrtc): the factory and its options as plain
// objects; it makes tracks and sources that carry no media.
package org.webrtc

import android.content.Context

interface VideoEncoderFactory

interface VideoDecoderFactory

class DefaultVideoEncoderFactory(val eglContext: EglBase.Context?, val enableIntelVp8Encoder: Boolean, val enableH264HighProfile: Boolean) : VideoEncoderFactory

class DefaultVideoDecoderFactory(val eglContext: EglBase.Context?) : VideoDecoderFactory

class SoftwareVideoEncoderFactory : VideoEncoderFactory

class SoftwareVideoDecoderFactory : VideoDecoderFactory

interface EglBase {
    interface Context

    val eglBaseContext: Context

    fun release() {}

    companion object {
        fun create(): EglBase = object : EglBase {
            override val eglBaseContext: Context = object : Context {}
        }
    }
}

class MediaConstraints {
    class KeyValuePair(val key: String, val value: String) {
        override fun toString() = "$key: $value"
    }

    val mandatory: MutableList<KeyValuePair> = mutableListOf()
    val optional: MutableList<KeyValuePair> = mutableListOf()
}

class PeerConnectionFactory private constructor(
    val videoEncoderFactory: VideoEncoderFactory?,
    val videoDecoderFactory: VideoDecoderFactory?,
) {
    class InitializationOptions private constructor(val context: Context, val fieldTrials: String, val enableInternalTracer: Boolean) {
        class Builder internal constructor(private val context: Context) {
            private var fieldTrials = ""
            private var enableInternalTracer = false

            fun setFieldTrials(fieldTrials: String) = apply { this.fieldTrials = fieldTrials }
            fun setEnableInternalTracer(enable: Boolean) = apply { enableInternalTracer = enable }
            fun createInitializationOptions() = InitializationOptions(context, fieldTrials, enableInternalTracer)
        }

        companion object {
            @JvmStatic
            fun builder(context: Context) = Builder(context)
        }
    }

    class Builder internal constructor() {
        private var encoderFactory: VideoEncoderFactory? = null
        private var decoderFactory: VideoDecoderFactory? = null

        fun setVideoEncoderFactory(factory: VideoEncoderFactory?) = apply { encoderFactory = factory }
        fun setVideoDecoderFactory(factory: VideoDecoderFactory?) = apply { decoderFactory = factory }
        fun createPeerConnectionFactory(): PeerConnectionFactory {
            check(initialized) { "PeerConnectionFactory.initialize was not called" }
            return PeerConnectionFactory(encoderFactory, decoderFactory)
        }
    }

    fun createLocalMediaStream(label: String) = MediaStream(label)

    fun createVideoSource(isScreencast: Boolean) = VideoSource(isScreencast)

    fun createVideoTrack(id: String, source: VideoSource) = VideoTrack(id, source)

    fun createAudioSource(constraints: MediaConstraints) = AudioSource(constraints)

    fun createAudioTrack(id: String, source: AudioSource) = AudioTrack(id, source)

    /**
     * Does nothing, unlike libwebrtc, which frees the native factory, after which it must not be
     * used.
     */
    fun dispose() {}

    companion object {
        private var initialized = false

        @JvmStatic
        fun initialize(options: InitializationOptions) {
            // Only sets the flag and ignores the options, unlike libwebrtc, which loads the native
            // library and applies the field trials and tracer setting here.
            initialized = true
        }

        @JvmStatic
        fun builder() = Builder()
    }
}
