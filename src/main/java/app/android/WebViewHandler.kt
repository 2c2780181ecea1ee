/*
 * Hosts a plugin page in a WebView and carries messages both ways. Native code sends JSON into the
 * page with window.postMessage. Page scripts call window.parent.postMessage, which is routed
 * through a JavaScript interface to the current listener. attachPlugin must run first, because it
 * configures the view, registers the bridge and installs the clients. A file-chooser request from
 * the page stores the WebView's callback and notifies the listener, and setListener and
 * clearListener update this handler and the bridge together.
 */
package app.android

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import chat2.DytePlugin
import dyte.core.PluginWebView
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

@SuppressLint("SetJavaScriptEnabled")
class WebViewHandler(
  private val utilsProvider: PlatformUtilsProvider
): VideoRenderer {
  private val bridge = JavascriptBridge()
  private var listener: PresetInfo? = null
  /**
   * Holds the callback from the latest file-chooser request, replacing any earlier one.
   */
  private var fileChooserCallback: ValueCallback<Array<Uri>>? = null

  override val webView = PluginWebView(
      this.utilsProvider.platformUtils.activity as Context
  )

  override fun clearListener() {
    this.listener = null
    this.bridge.clearListener()
  }

  /**
   * The payload's string form is spliced directly into the script, so the page receives it as an
   * object literal; the null callback discards the result.
   */
  override fun postToPage(payload: JsonObject) {
    this.webView.evaluateJavascript(
        """
        window.postMessage(${payload});
      """.trimIndent(),
        null
    )
  }

  override fun loadUrl(url: String) {
    this.webView.loadUrl(url)
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun attachPlugin(dytePlugin: DytePlugin) {
    webView.setPlugin(dytePlugin)
    this.configureWebView(webView)
  }

  override fun setListener(listener: PresetInfo) {
    this.listener = listener
    this.bridge.setListener(listener)
  }

  private fun configureWebView(view: WebView) {
    view.settings.javaScriptEnabled = true
    view.settings.domStorageEnabled = true
    view.settings.databaseEnabled = true
    view.settings.mediaPlaybackRequiresUserGesture = false
    // Runs on each attach, so a plugin attached again starts without cached resources or back
    // history.
    view.clearCache(true)
    view.clearHistory()
    view.addJavascriptInterface(
        this.bridge,
        "WebViewInterface"
    )
    view.webViewClient = PageStartedClient()
    view.webChromeClient = object : WebChromeClient() {
      override fun onShowFileChooser(
          webView: WebView?,
          filePathCallback: ValueCallback<Array<Uri>>?,
          fileChooserParams: WebChromeClient.FileChooserParams?
      ): Boolean {
        fileChooserCallback = filePathCallback
        listener?.onFileChooserRequested()
        // Returning true tells WebView that the app handles the chooser, so the stored callback
        // has to be completed elsewhere.
        return true
      }
    }
  }

  class PageStartedClient : WebViewClient() {
    private fun ignoreResult(result: String?) {}

    override fun onPageStarted(
      view: WebView?,
      url: String?,
      favicon: Bitmap?
    ) {
      super.onPageStarted(view, url, favicon)
      view?.evaluateJavascript(
          POST_MESSAGE_SCRIPT,
          this::ignoreResult
      )
    }
  }

  /**
   * Kept separate from the handler so that only postMessage, the annotated method, is callable
   * from page scripts.
   */
  private class JavascriptBridge {
    private var listener: PresetInfo? = null

    @JavascriptInterface
    fun postMessage(messageJson: String) {
      // Called on a WebView background thread, not the main thread; malformed JSON or a non-object
      // value throws here.
      listener?.onMessageReceived(Json.parseToJsonElement(messageJson).jsonObject)
    }

    fun clearListener() {
      this.listener = null
    }

    fun setListener(listener: PresetInfo) {
      this.listener = listener
    }
  }

  companion object {
    // Redirects window.parent.postMessage to the native WebViewInterface bridge
    private val POST_MESSAGE_SCRIPT = """
        window.parent = {};
        window.parent.postMessage = function(message) {
          var formattedJSON = JSON.stringify(message);
          WebViewInterface.postMessage(formattedJSON);
        };
        """.trimIndent()
  }
}
