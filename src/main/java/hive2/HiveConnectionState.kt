package hive2

/**
 * Connection state of a hive transport, as its peer connection's ICE state maps to it.
 */
enum class HiveConnectionState { New, Connecting, Connected, Disconnected, Failed, Closed }
