/*
 * Tracks whether a plugin runs in local mode and, while it does, holds the URL, alias and auth
 * token built for it. enableLocal fetches a token through the API client and sets all four fields
 * together, and disableLocal clears them; both report the outcome as a Result.
 */
package app.plugin

import app.api.ApiClient2
import dyte.core.Result
import io.ktor.http.URLBuilder
import io.ktor.http.set
import observability.DyteLogger

internal class PluginModel(
  // constructor data
  private val id: String,
  private val baseUrl: String,
  private val dyteBaseUrl: String,
  private val pluginsApi: ApiClient2,
  private val pluginSocketServer: String,
) {
  private var authToken: String? = null
  var localUrl: String? = null
    private set

  var localAlias: String? = null
    private set

  var isLocalEnabled: Boolean = false
    private set

  private val logger = DyteLogger

  /**
   * Returns Success even when local mode was already off, so repeated calls are harmless.
   */
  fun disableLocal(): Result<Unit, Exception> {
    if (isLocalEnabled) {
      localAlias = null
      authToken = null
      localUrl = null
      isLocalEnabled = false
    }
    logger.debug("PluginModel::disableLocal::success")
    return Result.Success(Unit)
  }

  suspend fun enableLocal(pluginName: String): Result<Unit, Exception> {
    if (isLocalEnabled) {
      logger.debug("PluginModel::enableLocal::success already active")
      return Result.Success(Unit)
    }
    // Any exception from authorizing or building the URL becomes a Failure before any field is
    // changed, so the existing state stays as it was.
    return try {
      val pluginAuthResponse = pluginsApi.authorizePlugin(id)
      val token = pluginAuthResponse.data.token
      val urlBuilder = URLBuilder(baseUrl)
      urlBuilder.set {
        parameters.set("auth", token)
        parameters.set("pluginId", id)
        parameters.set("backend", dyteBaseUrl)
        // The value goes in through encodedParameters, so it is not percent-encoded like the other
        // parameters.
        encodedParameters.set("parent", "*")
      }
      // Only apply the new state if it was not enabled meanwhile
      if (!isLocalEnabled) {
        authToken = token
        localUrl = urlBuilder.buildString()
        localAlias = pluginName
        isLocalEnabled = true
      }
      logger.debug("PluginModel::enableLocal::success")
      Result.Success(Unit)
    } catch (e: Exception) {
      logger.errorWithException("PluginModel::enableLocal::failure", e)
      Result.Failure(e)
    }
  }

  companion object
}
