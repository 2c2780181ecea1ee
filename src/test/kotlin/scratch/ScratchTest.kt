package scratch
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test
class ScratchTest {
    @Test fun codec() {
        val json = """{"kind":"video","mimeType":"video/H264","clockRate":90000,"rtcpFeedback":[{"type":"nack","parameter":"pli"}],"parameters":{"packetization-mode":1,"profile-level-id":"42e01f"},"preferredPayloadType":102}"""
        val c = Json.decodeFromString(ra.Codec.serializer(), json)
        val back = Json.encodeToString(ra.Codec.serializer(), c)
        println(back)
        assertEquals(c, Json.decodeFromString(ra.Codec.serializer(), back))
        assertEquals("pli", c.rtcpFeedback!![0].parameter)
        assertEquals("42e01f", c.parameters!!.profileLevelId)
    }
}
