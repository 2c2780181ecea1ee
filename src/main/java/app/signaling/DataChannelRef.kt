package app.signaling

import com.shepeliev.webrtckmp.RtpEncodingParameters

/**
 * Argument of setRtpEncodingParameters, pairing a local ID with its data parameters.
 */
class DataChannelRef(val localId: String, val params: RtpEncodingParameters)
