package com.payment.paymentsdk.sharedclasses.model.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The gateway's answer: a redirect when the card needs 3DS, else the payment's outcome.
 */
@Serializable
data class TransactionResponseBody(
    @SerialName("tran_ref") val tranRef: String? = null,
    @SerialName("redirect_url") val redirectUrl: String? = null,
    @SerialName("return") val returnX: String? = null,
    @SerialName("payment_result") val paymentResult: PaymentResult? = null,
)

@Serializable
data class PaymentResult(
    @SerialName("response_status") val responseStatus: String? = null,
    @SerialName("response_code") val responseCode: String? = null,
    @SerialName("response_message") val responseMessage: String? = null,
)
