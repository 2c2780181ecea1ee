/*
 * Fetches IpDetails from a primary location service, then a fallback, returning a default
 * IpDetails when neither yields a decodable OK response.
 */
package callstats2

import app.api.ServerSetting
import callstats.IpDetails
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

class IpApiService : ApiClient() {
  suspend fun getIpDetails(): IpDetails {
    // Try first API
    val response = httpClient.get(ServerSetting.http("https://location.geo.example", "/location"))
    // A non-OK status or an undecodable body falls through to the fallback; exceptions thrown by
    // the request itself propagate.
    if (response.status == HttpStatusCode.OK) {
      try {
        return json.decodeFromString<IpDetails>(response.bodyAsText())
      } catch (e: Exception) {
        // Continue to fallback API
      }
    }
    // Try fallback API if first one fails
    val fallbackResponse = httpClient.post(ServerSetting.http("https://location-legacy.geo.example", "/location-legacy") + "/?token=<TOKEN>")
    if (fallbackResponse.status == HttpStatusCode.OK) {
      try {
        return json.decodeFromString<IpDetails>(fallbackResponse.bodyAsText())
      } catch (e: Exception) {
        // Both APIs failed
      }
    }
    // Reached when both services fail.
    return IpDetails()
  }

  companion object
}
