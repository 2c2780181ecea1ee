/*
 * Posts analytics event batches to a collector endpoint chosen by environment. sendBatch
 * serializes the batch, reparses it as a JSON tree, rewrites each event under payload.entries,
 * then rebuilds the tree upward and posts it as the request body.
 */
package callstats2

import analytics.Environment
import analytics.EventBatch
import app.api.ServerSetting
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.encodeToJsonElement

class EventCollector(environment: Environment) : ApiClient() {
  /**
   * Only PRODUCTION selects the production host; every other environment goes to the
   * non-production host.
   */
  private val url =
    if (environment == Environment.PRODUCTION) {
      ServerSetting.http("https://collector.prod.analytics.example", "/collector") + "/api/v1/message"
    } else {
      ServerSetting.http("https://collector.non-prod.analytics.example", "/collector") + "/api/v1/message"
    }

  suspend fun sendBatch(batch: EventBatch) {
    val batchJson = json.encodeToString(EventBatch.serializer(), batch)
    // These casts expect a batch object whose payload object holds an entries array; any other
    // shape throws before anything is sent.
    val batchElement = json.parseToJsonElement(batchJson) as JsonObject
    val mutableBatch = batchElement.toMutableMap()
    val payload = batchElement["payload"] as JsonObject
    val mutablePayload = payload.toMutableMap()
    val events = mutablePayload["entries"] as JsonArray
    val mutableEvents = events.toMutableList()
    // Strip the type discriminators and rename "call_join_begin" before sending.
    mutableEvents.forEachIndexed { index, event ->
      val mutableEvent = (event as JsonObject).toMutableMap()
      mutableEvent.remove("type")
      val metaData = event["metaData"] as JsonObject
      val mutableMetaData = metaData.toMutableMap()
      // metaData is written back only when it held a type key; otherwise the event keeps its
      // original metaData.
      if (mutableMetaData.containsKey("type")) {
        mutableMetaData.remove("type")
        mutableEvent["metaData"] =
          json.encodeToJsonElement<Map<String, JsonElement>>(mutableMetaData)
      }
      val eventName = (event["event"] as? JsonPrimitive)?.content
      // For example, an event named call_join_begin is sent as call_join; other names pass through
      // unchanged.
      if (eventName != null && eventName == "call_join_begin") {
        mutableEvent["event"] = json.encodeToJsonElement<String>("call_join")
      }
      mutableEvents[index] = json.encodeToJsonElement<Map<String, JsonElement>>(mutableEvent)
    }
    // JSON elements are immutable, so each edited level replaces its entry in the parent, from
    // entries up to the batch.
    mutablePayload["entries"] = json.encodeToJsonElement<List<JsonElement>>(mutableEvents)
    mutableBatch["payload"] = json.encodeToJsonElement<Map<String, JsonElement>>(mutablePayload)
    httpClient.post(url) {
      setBody(
        json.encodeToString<Map<String, JsonElement>>(
          mutableBatch,
        ),
      )
    }
  }

  companion object
}
