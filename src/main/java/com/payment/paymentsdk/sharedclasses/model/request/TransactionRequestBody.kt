package com.payment.paymentsdk.sharedclasses.model.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The body of one transaction request to the gateway.
 */
@Serializable
data class TransactionRequestBody(
    val callback: String?,
    @SerialName("payer_authentication_response") val payerAuthenticationResponse: String?,
    @SerialName("tran_total_amount") val tranTotalAmount: Double?,
    @SerialName("tran_currency") val tranCurrency: String?,
    @SerialName("tran_description") val tranDescription: String?,
    @SerialName("cart_id") val cartId: String?,
    @SerialName("is_tokenized") val isTokenized: String?,
    @SerialName("profile_id") val profileId: String?,
    @SerialName("tran_class") val tranClass: String?,
    @SerialName("tran_type") val tranType: String?,
    val token: String?,
    @SerialName("tran_ref") val tranRef: String?,
    @SerialName("payment_token_password") val paymentTokenPassword: String?,
    @SerialName("device_info") val deviceInfo: PtDeviceInfo?,
    @SerialName("card_discounts") val cardDiscounts: List<CardDiscounts>?,
    @SerialName("card_approval") val cardApproval: CardApproval?,
)

@Serializable
data class PtDeviceInfo(val model: String?, val os: String?, val pluginName: String?, val pluginVersion: String?)

@Serializable
data class CardDiscounts(val cards: String, val value: Double, val title: String, val isPercentage: Boolean)

@Serializable
data class CardApproval(val validationUrl: String, val binLength: Int, val blockIfNoResponse: Boolean)
