package app.signaling

import com.shepeliev.webrtckmp.MediaStreamTrack

/**
 * Argument of replaceTrack, pairing a local ID with its track.
 */
class TrackRef(val localId: String, val track: MediaStreamTrack)
