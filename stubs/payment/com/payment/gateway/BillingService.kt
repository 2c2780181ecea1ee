// Stand-in of the payment gateway, a billing service that can't be had here. It takes no key and
// charges nothing: every transaction is answered as declined, unpaid.
package com.payment.gateway

object BillingService {
    fun post(path: String, profileId: String?, body: String): String =
        """{"payment_result":{"response_status":"D","response_code":"402","response_message":"Declined: unpaid"}}"""
}
