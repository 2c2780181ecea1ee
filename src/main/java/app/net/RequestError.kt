/*
 * Errors tied to a request's url; only RequestCauseError keeps an exception, while the other four
 * subclasses carry just the url.
 */
package app.net

sealed class RequestError(val url: String) : AppError(){
    class RequestCauseError(url: String, val cause: Exception) : RequestError(url)
    class BlockedRequestError(url: String) : RequestError(url)
    class TimedRequestError(url: String) : RequestError(url)
    class DeniedRequestError(url: String) : RequestError(url)
    class RetriedRequestError(url: String) : RequestError(url)
}
