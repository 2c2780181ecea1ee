/*
 * Tokenization repository that only passes the given Encryptor on to BaseRepository.
 */
package com.payment.paymentsdk.tokenizationpayment.model.repo

import com.payment.paymentsdk.sharedclasses.base.BaseRepository
import com.payment.paymentsdk.sharedclasses.utils.Encryptor

class TokenizationRepository(encryptor: Encryptor) : BaseRepository(encryptor)
