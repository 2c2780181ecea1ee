/*
 * Builds the request body for a recurring transaction from the SDK configuration and the optional
 * values set on the builder. Setters can be chained in any order before build(), and any value
 * left unset goes into the body as null.
 */
package com.payment.paymentsdk.tokenizationpayment.model

import com.payment.paymentsdk.integrationmodels.PaymentSdkConfigurationDetails
import com.payment.paymentsdk.integrationmodels.toCardApproval
import com.payment.paymentsdk.integrationmodels.toCardDiscounts
import com.payment.paymentsdk.sharedclasses.model.request.PtDeviceInfo
import com.payment.paymentsdk.sharedclasses.model.request.TransactionRequestBody

class TransactionRequestBuilder(private val ptConfigData: PaymentSdkConfigurationDetails) {

    private var deviceInfo: PtDeviceInfo? = null
    private var tranRef: String? = null
    private var token: String? = null
    private var paymentTokenPassword: String? = null

    /**
     * Builds a fresh body on each call from the current fields. isTokenized is the string "true"
     * only when a token was set, so setToken("abc") gives "true" and no token gives "false". The
     * transaction class is always "recurring".
     */
    fun build(): TransactionRequestBody{
        return TransactionRequestBody(
            callback = ptConfigData.callback,
            payerAuthenticationResponse = null,
            tranTotalAmount = ptConfigData.amount,
            tranCurrency = ptConfigData.currencyCode,
            tranDescription = ptConfigData.cartDescription,
            cartId = ptConfigData.cartId,
            isTokenized = "${token != null}",
            profileId = ptConfigData.profileId,
            tranClass = "RECURRING".lowercase(),
            tranType = ptConfigData.transactionType,
            token = token,
            tranRef = tranRef,
            paymentTokenPassword = paymentTokenPassword,
            deviceInfo = deviceInfo,
            cardDiscounts = ptConfigData.cardDiscount?.map { it.toCardDiscounts() },
            cardApproval = ptConfigData.cardApproval?.toCardApproval()
        )
    }

    /**
     * Each setter returns this builder through apply, so calls can be chained, and calling one
     * again overwrites the earlier value.
     */
    fun setDeviceInfo(deviceInfo: PtDeviceInfo?) = apply {
        this.deviceInfo = deviceInfo
    }

    fun setTranRef(value: String?) = apply {
        tranRef = value
    }

    fun setToken(value: String?) = apply {
        token = value
    }

    fun setPaymentTokenPassword(value: String?) = apply {
        paymentTokenPassword = value
    }

}
