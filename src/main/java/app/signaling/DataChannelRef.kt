package app.signaling

import rtc.DataParams

/**
 * Argument of closeConsumer, pairing a local ID with its data parameters.
 */
class DataChannelRef(val localId: String, val params: DataParams)
