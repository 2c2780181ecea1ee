/*
 * Serializable crypto entry carrying an id, suite and config string; sessionConfig is optional,
 * defaults to null and stays writable after decoding.
 */
package app.sdp

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@OptIn(ExperimentalSerializationApi::class)
@Serializable
class Crypto(
        @JsonNames("id") val id: Int,
        @JsonNames("suite") val suite: String,
        @JsonNames("config") val config: String,
        @JsonNames("sessionConfig") var sessionConfig: String? = null
)
