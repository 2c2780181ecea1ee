package com.payment.paymentsdk.tokenizationpayment.viewmodel

import android.os.Build
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.integrationmodels.PaymentSdkError
import com.payment.paymentsdk.sharedclasses.base.PluginInfo
import com.payment.paymentsdk.sharedclasses.model.request.PtDeviceInfo
import com.payment.paymentsdk.sharedclasses.model.response.TransactionResponseBody
import com.payment.paymentsdk.tokenizationpayment.model.TransactionRequestBuilder
import com.payment.paymentsdk.tokenizationpayment.model.repo.TokenizationRepository
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs the transaction off the main thread and tells the screen its outcome: paid, 3DS needed,
 * declined, or failed.
 */
class TokenizationViewModel(private val repository: TokenizationRepository) : ViewModel() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var pluginInfo: PluginInfo? = null

    val loading = MutableLiveData<Boolean>()
    val transactionResult = MutableLiveData<TransactionResponseBody>()
    val threeDsResult = MutableLiveData<TransactionResponseBody>()
    val errorResult = MutableLiveData<PaymentSdkError>()
    val genericError = MutableLiveData<Unit>()
    val networkError = MutableLiveData<Unit>()

    fun setPluginInfo(info: PluginInfo) {
        pluginInfo = info
    }

    fun createRequestBuilder(config: PaymentSdkConfigurationDetails) = TransactionRequestBuilder(config)
        .setDeviceInfo(PtDeviceInfo(Build.MODEL, "Android ${Build.VERSION.RELEASE}", pluginInfo?.name, pluginInfo?.version))
        .setToken(config.token)
        .setTranRef(config.transactionReference)

    fun startTransaction(builder: TransactionRequestBuilder) {
        scope.launch {
            loading.value = true
            try {
                val response = withContext(Dispatchers.IO) { repository.performTransaction(builder.build()) }
                val result = response.paymentResult
                when {
                    response.redirectUrl != null -> threeDsResult.value = response
                    result?.responseStatus == "A" -> transactionResult.value = response
                    else -> errorResult.value = PaymentSdkError(result?.responseCode?.toIntOrNull(), result?.responseMessage)
                }
            } catch (e: IOException) {
                networkError.value = Unit
            } catch (e: Exception) {
                genericError.value = Unit
            }
            loading.value = false
        }
    }

    override fun onCleared() {
        scope.cancel()
        super.onCleared()
    }
}
