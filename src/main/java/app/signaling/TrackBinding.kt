package app.signaling

import rtc.MediaStream2
import rtc.MediaTrack
import rtc.Receiver

/**
 * Result of produce; receiver may be null, so callers must check it.
 */
class TrackBinding(val localId: String, val track: MediaTrack, val receiver: Receiver?, val stream: MediaStream2)
