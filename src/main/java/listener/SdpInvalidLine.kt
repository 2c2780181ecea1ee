package listener

/**
 * Marker of every listener type that an events.EventEmitter can hold.
 */
interface SdpInvalidLine
