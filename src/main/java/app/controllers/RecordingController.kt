/*
 * Moves one recording's state among IDLE, STARTING, RECORDING, STOPPING and PAUSED, and reports
 * every change to RecordingListener subscribers. startRecording and stopRecording drive the state
 * through API calls. The protected peer callbacks, which a subclass wires up in setupEvents, move
 * it on socket events. Every change goes through updateState, which emits a state update before
 * any start, end or error event.
 */
package app.controllers

import app.api.ApiClient
import events.EventEmitter
import listeners.RecordingListener
import app.model.RecordingInfo
import dyte.core.MeetingError
import dyte.core.RecordingErrorType
import dyte.core.Result
import kotlinx.coroutines.CoroutineScope
import observability.DyteLogger

/**
 * Holds the state of one recording and tells listeners of every change. Subclasses supply the socket
 * events that call the peer callbacks.
 */
internal abstract class RecordingController(
    private val apiClient: ApiClient,
    private val permitted: Boolean,
    protected val scope: CoroutineScope
) : EventEmitter<RecordingListener>() {
    /**
     * Set by a successful startRecording, or looked up by stopRecording when still unset; reading
     * it before either has run would throw.
     */
    private lateinit var recordingInfo: RecordingInfo

    private var recordingState: RecordingState = RecordingState.IDLE

    open val state: RecordingState
        get() = recordingState

    open fun onRelease() {}
    fun release() = onRelease()

    /**
     * Registers the handlers that move the state on socket events.
     */
    abstract fun setupEvents()

    /**
     * The state is set before the event goes out, so a listener that reads state already sees
     * PAUSED. Listeners learn of the pause through sendRecordingEnded.
     */
    protected fun onRecordingPaused() {
        DyteLogger.info("DyteRecording::onRecordingPaused::")

        updateState(RecordingState.PAUSED)
        emitEvent {
            it.sendRecordingEnded()
        }
    }

    protected fun onRecordingPeerJoined() {
        DyteLogger.info("DyteRecording::onRecordingPeerJoined::")

        // Listeners get sendRecordingStateUpdate with RECORDING first, then sendRecordingStarted.
        updateState(RecordingState.RECORDING)
        emitEvent {
            it.sendRecordingStarted()
        }
    }

    protected fun onRecordingPeerLeft() {
        DyteLogger.info("DyteRecording::onRecordingPeerLeft::")
        updateState(RecordingState.IDLE)
        emitEvent {
             it.sendRecordingEnded()
        }
    }

    open suspend fun startRecording(): Result<Unit, MeetingError> {
        DyteLogger.debug("DyteRecording::start::")

        // Without permission the call fails at once and the state is left as it was.
        if (!permitted) {
            DyteLogger.info("DyteRecording::start::not_permitted")
            return Result.Failure(MeetingError(RecordingErrorType.Record_Permission_Not_Given))
        }

        try {
            // STARTING is set before the API call. On success the state stays STARTING, and only
            // onRecordingPeerJoined moves it on: IDLE, then STARTING here, then RECORDING when the
            // peer joins.
            updateState(RecordingState.STARTING)
            recordingInfo = apiClient.startRecording()
        } catch (exception: Exception) {
            DyteLogger.errorWithException("RecordingController::start", exception)

            // On failure the state returns to IDLE and listeners get the exception before the
            // Failure is returned. The Failure's message falls back to fixed text when the
            // exception has none.
            updateState(RecordingState.IDLE)
            emitEvent {
                it.sendRecordingStopError(exception)
            }
            return Result.Failure(MeetingError(RecordingErrorType.Recording_Start_Exception, exception.message ?: "Unknown exception occurs"))
        }
        return Result.Success(Unit)
    }

    open suspend fun stopRecording(): Result<Unit, MeetingError> {
        DyteLogger.debug("DyteRecording::stop::")
        if (!permitted) {
            DyteLogger.info("DyteRecording::stop::not_permitted")
            return Result.Failure(MeetingError(RecordingErrorType.Record_Permission_Not_Given))
        }

        // Only a RECORDING state can be stopped; STARTING, PAUSED or IDLE fail here without any
        // API call.
        if (recordingState != RecordingState.RECORDING) {
            return Result.Failure(MeetingError(RecordingErrorType.No_Active_Recording_Found))
        }

        try {
            // A recording started elsewhere is looked up before it can be stopped
            if (!::recordingInfo.isInitialized) {
                recordingInfo = apiClient.getActiveRecording()
            }

            // The lookup suspends, so a peer callback may have changed the state in the meantime;
            // the check is repeated before stopping.
            if (recordingState != RecordingState.RECORDING) {
                return Result.Failure(MeetingError(RecordingErrorType.No_Active_Recording_Found))
            }

            // Goes to STOPPING, then to IDLE once the API call returns; each step emits a state
            // update.
            updateState(RecordingState.STOPPING)
            apiClient.stopRecording(recordingInfo)
            updateState(RecordingState.IDLE)
        } catch (exception: Exception) {
            DyteLogger.errorWithException("DyteRecording::stop", exception)
            // A failed stop puts the state back to RECORDING, so a later stopRecording passes the
            // state check and can try again.
            updateState(RecordingState.RECORDING)
            emitEvent {
                it.sendRecordingStopError(exception)
            }
            return Result.Failure(MeetingError(RecordingErrorType.Recording_Stop_Exception, exception.message ?: "Unknown exception occurs"))
        }
        return Result.Success(Unit)
    }

    private fun updateState(newState: RecordingState) {
        // The field is written before the emit, so a listener that reads state inside its callback
        // sees the new value.
        recordingState = newState
        emitEvent {
            it.sendRecordingStateUpdate(recordingState)
        }
    }
}
