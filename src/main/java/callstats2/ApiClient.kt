/*
 * Base for API clients: each instance owns an HTTP client; all share one JSON codec.
 */
package callstats2

import io.ktor.client.HttpClient
import kotlinx.serialization.json.Json

open class ApiClient {
  val httpClient = HttpClient()

  companion object {
    val json = Json {
      isLenient = true
      ignoreUnknownKeys = true
      encodeDefaults = true
    }
  }
}
