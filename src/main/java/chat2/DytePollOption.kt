/*
 * One poll answer with its voters and vote count, converted to and from the string-keyed map form
 * that DytePollMessage.toMap nests; fromMap reverses toMap, and equality covers all three fields.
 */
package chat2

class DytePollOption(val text: String, val votes: List<DytePollVote>, val count: Int) {

    companion object {
        /**
         * The casts are not checked: a missing key or a value of another type throws, so a count
         * stored as the Long 3L fails the Int cast.
         */
        fun fromMap(pollOption: Map<String, Any>): DytePollOption {
            val text = pollOption["text"] as String
            val votes = (pollOption["votes"] as List<Map<String, Any>>).map {
                DytePollVote.fromMap(it)
            }
            val count = pollOption["count"] as Int
            return  DytePollOption(text, votes, count)
        }
    }

    fun toMap(): Map<String, Any> {
        val resultMap = HashMap<String, Any>()
        resultMap.apply {
            put("text", text)
            put("votes", votes.map { it.toMap() })
            put("count", count)
        }
        return resultMap
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DytePollOption) return false

        if (text != other.text) return false
        // Votes are compared element by element through DytePollVote.equals, so the same voters in
        // a different order are not equal.
        if (votes != other.votes) return false
        if (count != other.count) return false

        return true
    }

    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + votes.hashCode()
        result = 31 * result + count.hashCode()
        return result
    }

    override fun toString(): String {
        return "DytePollOption(text=$text, votes=$votes, count=$count)"
    }
}
