package com.payment.paymentsdk.integrationmodels

import android.os.Parcel
import android.os.Parcelable
import com.payment.paymentsdk.sharedclasses.model.request.CardApproval
import com.payment.paymentsdk.sharedclasses.model.request.CardDiscounts
import com.payment.paymentsdk.sharedclasses.model.response.TransactionResponseBody
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * What the host app sets for one payment. It crosses a Bundle as its JSON text.
 */
@Serializable
data class PaymentSdkConfigurationDetails(
    val profileId: String? = null,
    val amount: Double? = null,
    val currencyCode: String? = null,
    val cartId: String? = null,
    val cartDescription: String? = null,
    val transactionType: String? = null,
    val callback: String? = null,
    val locale: String? = null,
    val token: String? = null,
    val transactionReference: String? = null,
    val cardDiscount: List<PaymentSdkCardDiscount>? = null,
    val cardApproval: PaymentSdkCardApproval? = null,
    val pluginName: String? = null,
    val pluginVersion: String? = null,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(Json.encodeToString(serializer(), this))

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PaymentSdkConfigurationDetails> {
            override fun createFromParcel(source: Parcel) = Json.decodeFromString(serializer(), source.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<PaymentSdkConfigurationDetails>(size)
        }
    }
}

@Serializable
data class PaymentSdkCardDiscount(
    val discountCards: List<String>,
    val discountValue: Double,
    val discountTitle: String,
    val isPercentage: Boolean,
)

@Serializable
data class PaymentSdkCardApproval(val validationUrl: String, val binLength: Int, val blockIfNoResponse: Boolean)

fun PaymentSdkCardDiscount.toCardDiscounts() =
    CardDiscounts(discountCards.joinToString(","), discountValue, discountTitle, isPercentage)

fun PaymentSdkCardApproval.toCardApproval() = CardApproval(validationUrl, binLength, blockIfNoResponse)

/**
 * A declined or failed payment as the host app is told of it.
 */
data class PaymentSdkError(val code: Int?, val msg: String?)

/**
 * Implemented by the host activity to learn how the payment ended.
 */
interface CallbackPaymentInterface {
    fun onPaymentFinish(transactionDetails: TransactionResponseBody)

    fun onError(error: PaymentSdkError)
}
