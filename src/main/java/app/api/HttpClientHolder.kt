/*
 * Creates a Ktor HttpClient per instance, with logging silenced and JSON content negotiation, that
 * subclasses inherit to send requests and decode bodies.
 */
package app.api

import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.SIMPLE
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

open class HttpClientHolder {
    val client = HttpClient {
        install(Logging){
            logger = Logger.SIMPLE
            // NONE keeps request and response details out of the logs.
            level = LogLevel.NONE
        }

        install(ContentNegotiation) {
            json(Json {
                encodeDefaults = true
                // Lenient parsing and ignoring unknown keys let replies with extra fields or loose
                // JSON still decode, and encodeDefaults sends default-valued fields too.
                isLenient = true
                ignoreUnknownKeys = true
            })
        }
    }

    companion object {
        val jsonFormat = Json {
            ignoreUnknownKeys = true
        }
    }
}
