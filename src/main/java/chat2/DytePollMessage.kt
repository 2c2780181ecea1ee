/*
 * An immutable poll snapshot whose toMap turns it into a string-keyed map, with each option turned
 * into a nested map.
 */
package chat2

data class DytePollMessage(
    val id: String,
    val question: String,
    val anonymous: Boolean,
    val hideVotes: Boolean,
    val createdBy: String,
    val options: List<DytePollOption>,
    val voted: List<String>
) {
    fun toMap(): Map<String, Any> {
        val resultMap = HashMap<String, Any>()
        resultMap.apply {
            put("id", id)
            put("question", question)
            put("anonymous", anonymous)
            put("hideVotes", hideVotes)
            put("createdBy", createdBy)
            // The voted list is put in as the same list reference.
            put("options", options.map {it.toMap()})
            put("voted", voted)
        }
        return resultMap
    }
}
