/*
 * Serializable header-extension entry whose fields are all optional and null by default; the JSON
 * key "encrypt-uri" fills encryptUri, which SdpConverter checks to leave such extensions out.
 */
package app.sdp

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@OptIn(ExperimentalSerializationApi::class)
@Serializable
class Ext(
        @JsonNames("value") val value: Int? = null,
        @JsonNames("direction") val direction: String? = null,
        @JsonNames("uri") val uri: String? = null,
        @JsonNames("config") val config: String? = null,
        @JsonNames("encrypt-uri") val encryptUri: String? = null
)
