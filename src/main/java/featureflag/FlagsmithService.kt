/*
 * Fetches feature flags for one user identity from a remote flag service and serves their values
 * from memory. initializeWithUserContext turns the traits map into an identity JSON body and posts
 * it with the environment key header and the configured timeout. On a 200 reply it hands the body
 * to parseFlags, which fills flagCache. getFlagValue only reads that cache, so it returns an empty
 * string for every name until an initialization has succeeded. Network and parse errors are
 * logged, not rethrown.
 */
package featureflag

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.timeout
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import kotlinx.serialization.json.*
import observability.DyteLogger
import app.api.ServerSetting

/**
 * timeoutMillis is used as the request timeout of the identity call.
 */
class FlagsmithService(
    private val environmentKey: String,
    private val httpClient: HttpClient,
    private var timeoutMillis: Long = 5000L,
): FeatureFlagProvider {

    /**
     * value holds the flag value as text, and is null when the reply omits it or sends a JSON
     * null.
     */
    private data class FeatureFlag(val name: String, val enabled: Boolean, private val value: String?){
        fun getValue(): String? {
            return value
        }
    }

    /**
     * Entries are added or overwritten by name and never removed, so a later initialization keeps
     * any flags that are missing from its reply.
     */
    private val flagCache: MutableMap<String, FeatureFlag> = mutableMapOf()

    override suspend fun initializeWithUserContext(identifier: String, traits: Map<String, Any>) {
        // The body is built before the try, so a missing required trait or a wrongly typed one
        // throws to the caller instead of being logged.
        var jsonBody = buildIdentityBody(identifier, traits)
        try{
            val response: HttpResponse = httpClient.request {
                method = HttpMethod.Post
                url(ServerSetting.http("https://edge.api.flagsmith.com", "/flags") + "/api/v1/identities/")
                timeout {
                    requestTimeoutMillis = timeoutMillis
                }
                contentType(ContentType.Application.Json)
                header("X-Environment-Key", environmentKey)
                setBody(jsonBody)
            }
            val httpStatusCode = response.status.value
            // Any other status leaves the cache as it was, and the debug line below still runs.
            if(httpStatusCode == 200){
                parseFlags(flagCache, response.body<JsonElement>())
            }
            DyteLogger.debug("flagsmith::allFlags::" + flagCache.toString())
        }catch(exception: Exception){
            DyteLogger.errorWithException("flagsmith::init::error", exception)
        }
    }

    /**
     * There are two levels of try. A missing flags array drops the whole reply, while a bad entry
     * is logged and skipped so the other entries still load. For example, of three entries where
     * the second lacks enabled, the first and third land in the cache.
     */
    private fun parseFlags(flagCache: MutableMap<String, FeatureFlag>, json: JsonElement) {
        try{
            (json.jsonObject["flags"]?.jsonArray?:throw  IllegalStateException("flags array must be present")).forEach { flag ->
                try{
                    val name = flag.jsonObject["feature"]?.jsonObject?.get("name")?.jsonPrimitive?.content ?: throw  IllegalStateException("flag name must not be null")
                    val enabled = flag.jsonObject["enabled"]?.jsonPrimitive?.boolean ?: throw IllegalStateException("flag enable status must be present")
                    // A number or boolean value is stored as its text, so 5 becomes "5".
                    val value = flag.jsonObject["feature_state_value"]?.jsonPrimitive?.contentOrNull
                    flagCache[name] = FeatureFlag(name, enabled, value)
                }catch (e: Exception) {
                    DyteLogger.errorWithException("FlagsmithRepository: failed to parse the flagsmith flag", e)
                }
            }

        }catch (e: Exception) {
            DyteLogger.errorWithException("FlagsmithRepository: failed to parse the flagsmithJson", e)
        }
    }

    override fun getFlagValue(configName: String): String {
        // Unknown names and flags without a value both give "", and the enabled field is not
        // consulted.
        return flagCache[configName]?.getValue() ?: ""
    }

    /**
     * entity, roomName, sdkVersion, osName and osVersionName are required. getValue throws
     * NoSuchElementException if one of them is absent, and the cast throws if its value is not a
     * String.
     */
    private fun buildIdentityBody(
        identifier: String,
        traits: Map<String, Any?>
    ) = buildJsonObject {
        put("identifier", identifier)

        putJsonArray("traits") {
            addJsonObject {
                put("trait_key", "entity")
                put("trait_value", traits.getValue("entity") as String)
            }
            addJsonObject {
                put("trait_key", "clientId")
                put("trait_value", traits["clientId"] as String?)
            }
            addJsonObject {
                put("trait_key", "roomName")
                put("trait_value", traits.getValue("roomName") as String)
            }
            addJsonObject {
                put("trait_key", "isAnonUser")
                // A missing isAnonUser is sent as false, while a missing isMobile is sent as true.
                // clientId may be sent as null.
                put("trait_value", traits["isAnonUser"] as Boolean? ?: false)
            }
            addJsonObject {
                put("trait_key", "sdkVersion")
                put("trait_value", traits.getValue("sdkVersion") as String)
            }
            addJsonObject {
                put("trait_key", "isMobile")
                put("trait_value", traits["isMobile"] as Boolean? ?: true)
            }
            addJsonObject {
                put("trait_key", "osName")
                put("trait_value", traits.getValue("osName") as String)
            }
            addJsonObject {
                put("trait_key", "osVersionName")
                put("trait_value", traits.getValue("osVersionName") as String)
            }
        }
    }

}
