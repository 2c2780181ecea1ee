package app.signaling

import rtc.MediaTrack

/**
 * Argument of closeProducer, pairing a local ID with its track.
 */
class TrackRef(val localId: String, val track: MediaTrack)
