/*
 * Lists the DTLS roles, with lookups between each role and its lowercase name.
 */
package media

enum class DtlsRole2 {
    auto, client, server;

    companion object {
        private val roleByName: Map<String, DtlsRole2> = mapOf(
            "auto" to DtlsRole2.auto,
            "client" to DtlsRole2.client,
            "server" to DtlsRole2.server,
        )

        val nameByRole: Map<DtlsRole2, String> = mapOf(
            DtlsRole2.auto to "auto",
            DtlsRole2.client to "client",
            DtlsRole2.server to "server",
        )

        /**
         * An unknown name, including one that differs only in case, makes requireNotNull throw
         * IllegalArgumentException.
         */
        fun fromName(i: String): DtlsRole2 = requireNotNull(roleByName[i])

        /**
         * A null role has no entry in the map, so it throws instead of returning a name.
         */
        fun toName(role: DtlsRole2?): String = requireNotNull(nameByRole[role])
    }
}
