/*
 * Serializable pair of a DTLS fingerprint's algorithm and value.
 */
package media

import kotlinx.serialization.Serializable

@Serializable
class DtlsFingerprint (
    val algorithm: String,
    val value: String,
)
