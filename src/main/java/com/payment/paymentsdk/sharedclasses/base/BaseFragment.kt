package com.payment.paymentsdk.sharedclasses.base

import androidx.fragment.app.Fragment
import com.payment.paymentsdk.integrationmodels.CallbackPaymentInterface
import com.payment.paymentsdk.integrationmodels.PaymentSdkError
import com.payment.paymentsdk.sharedclasses.model.response.TransactionResponseBody

/**
 * The payment screens hand their outcome to the host activity, when it listens.
 */
internal open class BaseFragment : Fragment() {
    fun getPluginInfoFactory() = PluginInfoFactory

    fun handleSuccess(result: TransactionResponseBody) {
        (requireActivity() as? CallbackPaymentInterface)?.onPaymentFinish(result)
    }

    fun handleError(error: PaymentSdkError) {
        (requireActivity() as? CallbackPaymentInterface)?.onError(error)
    }
}

data class PluginInfo(val name: String, val version: String)

object PluginInfoFactory {
    fun create(name: String, version: String) = PluginInfo(name, version)
}
