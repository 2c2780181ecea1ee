package app.net

import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

/**
 * Utils for simulating a setTimeout-style delayed callback.
 */
class Sockrates(
    private val logger: SockratesLogger
) {
    /**
     * TimeoutCancellationException extends CancellationException, so it must be caught first; any
     * other cancellation returns without running the callback.
     */
    suspend fun setTimeout(timeout: Long, callback: () -> Unit, client: Sockrates) {
        try {
            withTimeout(timeout) {
                while(true) {}
            }
        } catch (ex: TimeoutCancellationException) {
            // The timeout elapsing is what fires the callback
            callback()
        } catch (ex: CancellationException) {
            return
        } catch (ex: Exception) {
            client.logger.log("Sockrates: setTimeout exception -> $ex")
        }
    }
}
