/*
 * Shows the card issuer's 3DS page in a WebView and reports the transaction outcome once the page
 * navigates to the return URL. newInstance stores the four values as fragment arguments, which
 * onCreateView and reportOutcome read back later. When a navigation starts at the return URL,
 * loading stops, the gateway is queried off the main thread, and the reply goes to handleSuccess
 * or handleError.
 */
package com.payment.paymentsdk.d3s.view

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.payment.paymentsdk.helper.KeyProvider
import com.payment.paymentsdk.integrationmodels.PaymentSdkError
import com.payment.paymentsdk.sharedclasses.base.BaseFragment
import com.payment.paymentsdk.sharedclasses.utils.Encryptor
import com.payment.paymentsdk.tokenizationpayment.model.repo.TokenizationRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The 3DS screen: shows the card issuer's page at the gateway's redirect URL. When the page hands
 * back to the return URL, the transaction's outcome is asked of the gateway and reported.
 */
internal class D3sFragment : BaseFragment() {
    companion object {
        /**
         * Any value may be null. A null redirect URL leaves the view blank, and a null return URL
         * means the outcome is never queried.
         */
        fun newInstance(profileId: String?, redirectUrl: String?, returnUrl: String?, tranRef: String?) =
            D3sFragment().apply {
                arguments = Bundle().apply {
                    putString("profileId", profileId)
                    putString("redirectUrl", redirectUrl)
                    putString("returnUrl", returnUrl)
                    putString("tranRef", tranRef)
                }
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(requireContext()).apply {
            settings.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    val returnUrl = arguments?.getString("returnUrl") ?: return
                    // This is a prefix match, so a return URL with a query string added, such as
                    // returnUrl + "?x=1", still counts.
                    if (!url.startsWith(returnUrl)) return
                    view.stopLoading()
                    reportOutcome()
                }
            }
            arguments?.getString("redirectUrl")?.let { loadUrl(it) }
        }

    private fun reportOutcome() {
        val repository = TokenizationRepository(Encryptor(KeyProvider.getKey()))
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    repository.queryTransaction(arguments?.getString("profileId"), arguments?.getString("tranRef"))
                }
                val result = response.paymentResult
                // Only status "A" counts as success. Anything else, including a missing result, is
                // reported with the response code parsed to an int, or null when it is not
                // numeric.
                if (result?.responseStatus == "A") handleSuccess(response)
                else handleError(PaymentSdkError(result?.responseCode?.toIntOrNull(), result?.responseMessage))
            } catch (e: Exception) {
                // A thrown query error is reported with no code, only its message.
                handleError(PaymentSdkError(null, e.message))
            }
        }
    }
}
