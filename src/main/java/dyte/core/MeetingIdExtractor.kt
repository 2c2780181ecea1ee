/*
 * Pulls meetingId from a dot-separated token by Base64-decoding the second segment as a JSON
 * object, and yields null when the claim is absent or when any step throws.
 */
package dyte.core

import io.ktor.util.decodeBase64String
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

object MeetingIdExtractor {
    fun extractMeetingId(authToken: String): String? {
        var meetingId: String? = null
        try {
            val base64 = authToken.split("\\.".toRegex())
                .toTypedArray()[1]
            val decoded = base64.decodeBase64String()

            val map = Json.parseToJsonElement(decoded).jsonObject.toMap()
            return if (map.containsKey("meetingId")) {
                // JSON toString keeps the quotes, so "m1" becomes m1 after the replace below.
                meetingId = map["meetingId"].toString()
                meetingId.replace("\"", "")
            } else null
        } catch (ex: java.lang.Exception) {
            print("Error: ${ex.message}")
        }

        return meetingId
    }
}
