package rtp

/**
 * The event a transport is created for; the hive path passes none.
 */
class RtpDataEvent
