package observability

import app.api.HttpClientHolder
import app.config.BuildInfo
import app.controllers.MeetingController
import io.ktor.utils.io.core.toByteArray
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import java.util.concurrent.atomic.AtomicInteger

/**
 * Buffers log entries in memory and uploads them in batches; Error entries trigger an immediate
 * upload of the whole queue.
 */
object DyteLogger {
    private var client: MeetingController? = null
    private lateinit var meetingMetaData: MeetingMetaData
    private val pendingLogs = arrayListOf<LogEntry>()
    private val logCounter = AtomicInteger(0)

    internal fun init(
        c: MeetingController
    ) {
        client = c

        val platformFileProvider = c.platformUtilsProvider.platformUtils
        val metaController = c.metaController

        // The metadata is built inside the coroutine, so the periodic upload is started only after
        // it has been assigned.
        c.scope.launch {
            meetingMetaData = MeetingMetaData(
                metaController.getPeerId(),
                metaController.getRoomName(),
                metaController.getOrganizationId(),
                BuildInfo.getSdkVersion(),
                true,
                platformFileProvider.platformName,
                platformFileProvider.osName,
                platformFileProvider.osVersion,
                platformFileProvider.deviceModel,
                platformFileProvider.deviceInfo,
                platformFileProvider.sdkName
            )


            // Uploads one batch, then waits 7000 ms; the time spent uploading adds to the gap
            // between batches.
            startTimerContinuous(7000L )
        }
    }

    fun setPostInitInfo(organizationId: String, roomName: String) {
        client?.scope?.launch {
            meetingMetaData = meetingMetaData.copy(
                roomName = roomName,
                organizationId = organizationId
            )
        }
    }

    fun debug(message: String, props: Map<String, String?>? = null) {
        dispatchLog(message, LogLevel.Debug, props)
    }

    fun verbose(message: String, props: Map<String, String?>? = null) {
        dispatchLog(message, LogLevel.Debug, props)
    }

    fun trace(message: String, props: Map<String, String?>? = null) {
        dispatchLog(message, LogLevel.Debug, props)
    }

    fun debugWithException(message: String, cause: Throwable) {
        val props = mapOf(
            "error.message" to cause.message,
            "error.stack" to cause.stackTraceToString(),
            "error.isException" to "true"
        )
        debug(message, props)
    }

    /**
     * Logs an informational message with the specified message and optional properties.
     * 
     * @param message The message to be logged
     * @param props Optional properties to include with the log
     */
    fun info(message: String, props: Map<String, String?>? = null) {
        dispatchLog(message, LogLevel.Info, props)
    }

    /**
     * Logs an error message with the specified message and optional properties.
     * 
     * @param message The message to be logged
     * @param props Optional properties to include with the log
     */
    fun error(message: String, props: Map<String, String?>? = null) {
        dispatchLog(message, LogLevel.Error, props)
    }

    /**
     * Logs an error message with the specified message and exception.
     * 
     * @param message The message to be logged
     * @param cause The exception to be logged
     */
    fun errorWithException(message: String, cause: Throwable) {
        val props = mapOf(
            "error.message" to cause.message,
            "error.stack" to cause.stackTraceToString(),
            "error.isException" to "true"
        )
        error(message, props)
    }

    /**
     * Logs a warning message with the specified message and optional properties.
     * 
     * @param message The message to be logged
     * @param props Optional properties to include with the log
     */
    fun warn(message: String, props: Map<String, String?>? = null) {
        dispatchLog(message, LogLevel.Warn, props)
    }

    /**
     * Logs a warning message with the specified message and exception.
     * 
     * @param message The message to be logged
     * @param cause The exception to be logged
     */
    fun warnWithException(message: String, cause: Throwable) {
        val props = mapOf(
            "error.message" to cause.message,
            "error.stack" to cause.stackTraceToString(),
            "error.isException" to "true"
        )
        warn(message, props)
    }

    /**
     * Before init there is no controller, so entries are printed in debug builds but never queued.
     */
    private fun dispatchLog(
        message: String,
        level: LogLevel,
        additionalProps: Map<String, String?>?
    ) {
        if(BuildInfo.isDebug()) {
            println("sdklog:: $level $message")
        }
        val meetingController = client ?: return
        meetingController.scope.launch {

            withContext(meetingController.scope.coroutineContext) {
                pendingLogs.add(
                    LogEntry(
                        logCounter.incrementAndGet(),
                        message,
                        meetingController.platformUtilsProvider.platformUtils.utcTimestamp,
                        level,
                        additionalProps
                    )
                )
                // Error entries flush the whole queue instead of waiting for the next timer tick.
                if(level == LogLevel.Error) {
                    pushAllNow()
                }
            }

        }
    }

    private fun pushAllNow() {
        client?.scope?.launch {
            try {
                processLogs(true)
            } catch (e: Exception) {
                // Upload failures are ignored; the logs stay queued
            }
        }
    }

    private suspend fun processLogs(isFlush: Boolean = false) {
        try {
            // Timer runs send at most the 500 oldest entries; a flush sends everything queued.
            val logsToProcess = pendingLogs.take(if (isFlush) Int.MAX_VALUE else 500)

            // Early exit if there is nothing to process
            if (logsToProcess.isEmpty()) {
                return
            }

            // Prepare the payload
            val payload = LogsPayload(
                meetingMetaData,
                logsToProcess.map { it.toPayload() },
                "mobile-core"
            )

            // Convert to string and validate size
            val encodedPayload = HttpClientHolder.jsonFormat.encodeToString(payload)
            // Integer division rounds down, so 154,623 bytes counts as 150 KB and is not trimmed.
            val payloadSizeKb = encodedPayload.toByteArray().size / 1024

            // Handle payload size condition
            if (payloadSizeKb > 150) {
                // Over the limit only Warn and Error entries are sent; the batch's Debug and Info
                // entries are removed with them without being sent.
                val reducedLogsToProcess = logsToProcess
                    .filter { it.level == LogLevel.Warn || it.level == LogLevel.Error }

                // Create a new payload if the logs were trimmed
                val reducedPayload = LogsPayload(
                    meetingMetaData,
                    reducedLogsToProcess.map { it.toPayload() },
                    "mobile-core"
                )

                // Send the trimmed payload
                client?.apiClient?.sendLogs(reducedPayload)
            } else {
                // Send the original payload if size is within limits
                client?.apiClient?.sendLogs(payload)
            }

            // Safely remove processed logs
            try {
                // Reached only after postLogs returns, so a failed post leaves every entry queued.
                pendingLogs.removeAll(logsToProcess)
            }catch (e:Exception) {
                // Removal failures are ignored
            }
        } catch (e:Exception) {
            // Failed uploads keep the logs queued for the next run
        }
    }


    /**
     * Loops until the controller scope is cancelled.
     */
    private suspend fun startTimerContinuous(interval: Long) {
        while(true) {
            processLogs()
            delay(interval)
        }
    }
}
