/*
 * Serializable DTLS role with a fingerprint list, empty by default; the role is mutable.
 */
package media

import kotlinx.serialization.Serializable

@Serializable
class DtlsParameters (
    var role: DtlsRole2,
    val fingerprints: List<DtlsFingerprint> = emptyList(),
)
