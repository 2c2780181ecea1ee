package app.bridge

import java.util.HashMap

import spotlight.ActiveTab

fun ActiveTab.toMap(): HashMap<String, Any?> {
    // type is sent as its lowercased name, so "Foo" becomes "foo".
    return hashMapOf(
        "id" to id,
        "type" to type.name.lowercase(),
        "userId" to userId,
    )
}

/**
 * The same map through the name the event bridges call.
 */
object ParticipantMapper {
    fun toMap(activeTab: ActiveTab): HashMap<String, Any?> = activeTab.toMap()
}
