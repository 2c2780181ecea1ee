/*
 * Names the DTLS roles; fromString matches the exact, case-sensitive name and throws
 * IllegalArgumentException on any other input.
 */
package media

enum class DtlsRole {
    active,
    passive,
    so;

    companion object {
        private val byName = values().associateBy(DtlsRole::name)
        private val byValue = values().associateWith(DtlsRole::name)

        fun fromString(i:String):DtlsRole{
            return requireNotNull(byName[i])
        }
    }
}
