package app.signaling

import com.shepeliev.webrtckmp.MediaStream as MediaStream2
import com.shepeliev.webrtckmp.MediaStreamTrack as MediaTrack
import com.shepeliev.webrtckmp.RtpReceiver as Receiver

/**
 * Result of produce; receiver may be null, so callers must check it.
 */
class TrackBinding(val localId: String, val track: MediaTrack, val receiver: Receiver?, val stream: MediaStream2)
