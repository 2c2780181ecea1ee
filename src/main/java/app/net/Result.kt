package app.net

/**
 * Holds the result of an operation.
 *
 * @param SuccessT Type parameter for the result if the operation was successful.
 * @param FailureT Type parameter for the failure reason if it was unsuccessful.
 *
 */
sealed class Result<out SuccessT, out FailureT: AppError> {
    /**
     * With Nothing and out variance, a Success fits any Result sharing its success type.
     */
    data class Success<out SuccessT>(
            @Suppress("MemberVisibilityCanPrivate")
            val value: SuccessT): Result<SuccessT, Nothing>()

    data class Failure<out FailureT: AppError>(
            @Suppress("MemberVisibilityCanPrivate")
            val reason: FailureT): Result<Nothing, FailureT>()
}
