package com.payment.paymentsdk.d3s.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.payment.paymentsdk.sharedclasses.base.BaseFragment

/**
 * The 3DS screen: shows the card issuer's page at the gateway's redirect URL.
 */
internal class D3sFragment : BaseFragment() {
    companion object {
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
        WebView(requireContext()).apply { arguments?.getString("redirectUrl")?.let { loadUrl(it) } }
}
