/*
 * Holds a code, a message and optional details, which the secondary constructors fill from chat,
 * general or recording error enums.
 */
package dyte.core


class MeetingError(
    private val code: Int,
    private val message: String,
    private val details: Map<String, Any>? = null,
) {
    /**
     * A null message falls back to the enum's own, so MeetingError(Rate_Limit_Breached) holds 5005
     * and "Message rate limit breached"; every secondary constructor leaves details null.
     */
    constructor(errorCode: ChatErrorCode, message: String? = null) : this(
        code = errorCode.code,
        message = message ?: errorCode.message,
    )

    constructor(errorCode: ErrorCode) : this(
        code = errorCode.code,
        message = errorCode.message,
    )

    constructor(errorCode: ErrorCode, message: String) : this(
        code = errorCode.code,
        message = message,
    )

    constructor(errorCode: RecordingErrorType) : this(
        code = errorCode.code,
        message = errorCode.message,
    )

    constructor(errorCode: RecordingErrorType, message: String) : this(
        code = errorCode.code,
        message = message,
    )
}
