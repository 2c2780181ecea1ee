package com.payment.paymentsdk.sharedclasses.base

import com.payment.gateway.BillingService
import com.payment.paymentsdk.sharedclasses.model.request.TransactionRequestBody
import com.payment.paymentsdk.sharedclasses.model.response.TransactionResponseBody
import com.payment.paymentsdk.sharedclasses.utils.Encryptor
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Sends requests to the gateway encrypted, and reads its answers.
 */
open class BaseRepository(private val encryptor: Encryptor) {
    private val json = Json { ignoreUnknownKeys = true }

    fun performTransaction(body: TransactionRequestBody): TransactionResponseBody {
        val payload = encryptor.encrypt(json.encodeToString(TransactionRequestBody.serializer(), body))
        val answer = BillingService.post("payment/request", body.profileId, payload)
        return json.decodeFromString(TransactionResponseBody.serializer(), answer)
    }

    /** The outcome of a transaction that has already been sent, such as one that went through 3DS. */
    fun queryTransaction(profileId: String?, tranRef: String?): TransactionResponseBody {
        val body = buildJsonObject { put("profile_id", profileId); put("tran_ref", tranRef) }
        val answer = BillingService.post("payment/query", profileId, encryptor.encrypt(body.toString()))
        return json.decodeFromString(TransactionResponseBody.serializer(), answer)
    }
}
