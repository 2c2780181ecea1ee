/*
 * Result of receive: the local ID, the received track and stream, and an optional RtpReceiver.
 */
package app.signaling

import com.shepeliev.webrtckmp.MediaStream
import com.shepeliev.webrtckmp.MediaStreamTrack
import com.shepeliev.webrtckmp.RtpReceiver

class TrackBinding(val localId: String, val track: MediaStreamTrack, val receiver: RtpReceiver?, val stream: MediaStream)
