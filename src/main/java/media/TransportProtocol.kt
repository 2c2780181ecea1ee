/*
 * Two-way mapping between transport protocol enum values and their lowercase names.
 */
package media

enum class TransportProtocol {
  udp,
  tcp;

  companion object {
    val protocolsByName: Map<String, TransportProtocol >  = mapOf(
      ("tcp" to tcp) ,
      ("udp" to udp)
    )

    /**
     * Unknown or differently cased names throw IllegalArgumentException.
     */
    fun parse(name: String): TransportProtocol {
      return requireNotNull(protocolsByName[name])
    }

    val namesByProtocol: Map<TransportProtocol, String>  = mapOf(
      tcp to "tcp",
      udp to "udp"
    )
  }


}
