/*
 * A single voter's id and name, with a map form that matches the votes nested in DytePollOption,
 * and value equality over both fields so vote lists compare by content.
 */
package chat2

class DytePollVote(val id: String, val name: String) {
    companion object {
        /**
         * Both keys must hold Strings; a missing or non-String value throws instead of giving a
         * default.
         */
        fun fromMap(vote: Map<String, Any>): DytePollVote {
            val id = vote["id"] as String
            val name = vote["name"] as String
            return DytePollVote(id, name)
        }
    }

    fun toMap(): Map<String, Any> {
        val resultMap = HashMap<String, Any>()
        resultMap.apply {
            put("id", id)
            put("name", name)
        }
        return resultMap
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DytePollVote) return false

        if (id != other.id) return false
        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }

    override fun toString(): String {
        return "DytePollVote(id=$id, name=$name)"
    }
}
