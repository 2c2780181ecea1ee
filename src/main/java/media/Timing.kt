/*
 * Serializable start and stop pair, with both fields required when decoding.
 */
package media

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
class Timing(
    @JsonNames("start")
    val start: Int,
    @JsonNames("stop")
    val stop: Int
) {
}
