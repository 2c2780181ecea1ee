package client

/**
 * The codec a sender is pinned to, by name, with fmtp parameters to add to it.
 */
class CodecSettings(val name: String, val parameters: List<String>?)
