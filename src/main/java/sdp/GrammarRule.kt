package sdp

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonBuilder

/**
 * One rule of the SDP grammar. A rule without a regex stores the raw line value under key. Otherwise
 * the capture groups fill params: into one new element of the arrayKey list, into the nested object
 * key, or into the section itself.
 */
@Serializable
data class GrammarRule(
    val key: String? = null,
    val arrayKey: String? = null,
    val regex: String? = null,
    val params: List<GrammarParam> = emptyList(),
)

/**
 * A named capture; type is "String", "Int" or "Long".
 */
@Serializable
data class GrammarParam(val name: String, val type: String = "String")

/**
 * The matches of one rule on one line, written into section.
 */
class SdpAttributeContext(
    val matches: Sequence<MatchResult>,
    var section: kotlinx.serialization.json.JsonObject,
    val key: String?,
    val params: List<GrammarParam>?,
)

/**
 * One line value with the rule that matched it and the section it is applied to.
 */
class SdpProcessContext(
    val rule: GrammarRule,
    var section: kotlinx.serialization.json.JsonObject,
    var value: String,
)

/** The decoder setting the SDP parser asks for: keys the records do not know are skipped. */
internal fun JsonBuilder.f(ignoreUnknown: Boolean) {
    ignoreUnknownKeys = ignoreUnknown
}
