package io.evbenor.webrtc

import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.PeerConnectionFactory
import org.webrtc.SoftwareVideoDecoderFactory
import org.webrtc.SoftwareVideoEncoderFactory
import org.webrtc.VideoDecoderFactory
import org.webrtc.VideoEncoderFactory

/**
 * Holds one process-wide PeerConnectionFactory and EglBase. Both stay null until initialize runs,
 * and the getters below throw until then.
 */
internal object WebRtc {
  private var _peerConnectionFactory: PeerConnectionFactory? = null
  private var _eglBase: EglBase? = null

  private fun createBuilder(
      useSoftwareEncoder: Boolean,
      useSoftwareDecoder: Boolean,
  ): PeerConnectionFactory.Builder {
    // The non-software branch reads eglBase, which throws unless _eglBase is already set. This is
    // why initialize creates EglBase before calling this.
    val videoEncoderFactory: VideoEncoderFactory =
        if (useSoftwareEncoder) SoftwareVideoEncoderFactory()
        else DefaultVideoEncoderFactory(eglBase.eglBaseContext, true, false)

    val videoDecoderFactory: VideoDecoderFactory =
        if (useSoftwareDecoder) SoftwareVideoDecoderFactory()
        else DefaultVideoDecoderFactory(eglBase.eglBaseContext)

    return PeerConnectionFactory.builder()
        .setVideoEncoderFactory(videoEncoderFactory)
        .setVideoDecoderFactory(videoDecoderFactory)
  }

  private fun initializeFieldTrials() {

    // Each entry becomes "key/value" and entries are joined by "/", so {A=B, C=D} gives "A/B/C/D".
    // The map is empty, so no trials are passed.
    val fieldTrials = emptyMap<String, String>().entries.joinToString("/") { "${it.key}/${it.value}" }
    // PeerConnectionFactory.initialize must run before the builder creates a factory.
    PeerConnectionFactory.initialize(
        PeerConnectionFactory.InitializationOptions.builder(
                ApplicationContextHolder.context,
            )
            .setFieldTrials(fieldTrials)
            .setEnableInternalTracer(false)
            .createInitializationOptions(),
    )
  }

  /**
   * Access the [PeerConnectionFactory] initialized by calling [initialize]. See doc comment in
   * [initialize] for important details.
   *
   * @return PeerConnectionFactory instance initialized by calling [initialize].
   * @throws IllegalStateException when accessed before calling [initialize].
   */
  internal val peerConnectionFactory: PeerConnectionFactory
    get() =
        _peerConnectionFactory
            ?: throw IllegalStateException(
                "Ensure WebRtc.initialize() is called before accessing this field!",
            )

  /**
   * Access the [EglBase] instance created by [initialize].
   *
   * @return [EglBase] instance created by [initialize].
   * @throws IllegalStateException when accessed before calling [initialize].
   */
  internal val eglBase: EglBase
    get() = _eglBase ?: throw IllegalStateException(
        "Ensure WebRtc.initialize() is called before accessing this field!",
    )

  /**
   * Initialise the classes exposed and managed by WebRtc. This method must be called, and that too
   * before accessing either of [peerConnectionFactory] or [eglBase].
   *
   * @throws IllegalStateException Thrown if this is called twice.
   */
  internal fun initialize(
      useSoftwareEncoder: Boolean,
      useSoftwareDecoder: Boolean,
  ) {
    // The check uses the factory, which is assigned last, so only a call that fully completed
    // blocks a later one.
    if (_peerConnectionFactory != null) {
      throw IllegalStateException("WebRtc already initialized.")
    }

    _eglBase = EglBase.create()
    initializeFieldTrials()
    val peerConnectionFactoryBuilder = createBuilder(useSoftwareEncoder, useSoftwareDecoder)
    // Assigned last, so peerConnectionFactory is readable only after every earlier step succeeded.
    _peerConnectionFactory = peerConnectionFactoryBuilder.createPeerConnectionFactory()
  }
}
