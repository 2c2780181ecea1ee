package com.payment.paymentsdk.helper

/**
 * The merchant's key comes from the setting `payment.key`; none is built in.
 */
object KeyProvider {
    fun getKey(): String = System.getProperty("payment.key") ?: ""
}
