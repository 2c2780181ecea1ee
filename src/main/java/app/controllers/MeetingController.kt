package app.controllers

import app.livestream.LiveStreamStateListener
import app.net.ClientState
import app.socket.EventListener
import dyte.core.DyteException
import dyte.core.ErrorCode
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import observability.DyteLogger

class MeetingController {
    class DoInitFailureNotifier(
        private val onFailure: ((DyteException) -> Unit)?,
        private val result: Pair<Exception, DyteException>
    ) {
        /**
         * Unlike the join handlers, these notifiers call back straight away on the caller's thread
         * and do nothing when the callback is null.
         */
        fun notify() {
            onFailure?.invoke(result.second)
        }
    }

    class DoInitCompletedNotifier(
        private val onSuccess: (() -> Unit)?
    ) {
        fun notify() {
            onSuccess?.invoke()
        }
    }

    class DoInitUnknownErrorNotifier(
        private val onFailure: ((DyteException) -> Unit)?
    ) {
        fun notify() {
            onFailure?.invoke(DyteException(ErrorCode.Unknown_Error))
        }
    }

    class JoinRoomStateCheck {
        // True while the client has not yet reached the connected state.
        fun check(
            state: ClientState
        ): Boolean {
            return state != ClientState.Connected
        }
    }

    class InitInvalidTokenNotifier(
        private val onFailure: ((DyteException) -> Unit)?
    ) {
        fun notify() {
            onFailure?.invoke(DyteException(ErrorCode.Invalid_Auth_Token))
        }
    }

    class InitMeetingFailedNotifier(
        private val onFailure: ((DyteException) -> Unit)?
    ) {
        fun notify() {
            onFailure?.invoke(DyteException(ErrorCode.Meeting_Init_Failed))
        }
    }

    class JoinRoomErrorHandler(
        private val onFailure: ((DyteException) -> Unit)?
    ) : (DyteException) -> Unit {
        /**
         * The failure callback is posted to the main thread through a fresh MainScope, so it runs
         * later rather than inside this call. When no callback is set, nothing is launched.
         */
        override fun invoke(dyteError: DyteException) {
            onFailure?.let {
                MainScope().launch {
                    it.invoke(dyteError)
                }
            }
        }
    }

    class RoomJoinedCallback(
        private val onRoomJoined: (() -> Unit)?,
        private val controller: MeetingController
    ) : () -> Unit {
        /**
         * The joined callback is posted to the main thread, but initCallStats below runs right
         * away on the calling thread, even when no callback is set.
         */
        override fun invoke() {
            onRoomJoined?.let {
                MainScope().launch {
                    it.invoke()
                }
            }

            controller.initCallStats()
        }
    }

    class DoInitMeetingFailedNotifier(
        private val onFailure: ((DyteException) -> Unit)?
    ) {
        fun notify() {
            onFailure?.invoke(DyteException(ErrorCode.Meeting_Init_Failed))
        }
    }

    class MeetingOptionsConfigurer(
        private val controller: MeetingController
    ) : (LiveStreamStateListener) -> Unit {
        override fun invoke(
            listener: LiveStreamStateListener
        ) {
            // The socket service is read from selfController each time this runs, not captured
            // when the configurer is built.
            listener.setSocketService(controller.selfController.roomNodeSocketService)
        }
    }

    class ConnectionStateForwarder(
        private val controller: MeetingController
    ) : EventListener {
        /**
         * emit is a suspend call, so it is launched in the controller's scope rather than run
         * inside this listener method.
         */
        override fun onConnectionStateChanged(newState: ClientState) {
            controller.coroutineScope.launch {
                controller.connectionStateFlow.emit(newState)
            }
        }
    }

    object NoPermissionsLogger : () -> Unit {
        override fun invoke() {
            DyteLogger.info("we do not have access to audio/video permissions")
        }
    }

    object BothPermissionsGrantedLogger : () -> Unit {
        override fun invoke() {
            DyteLogger.info("both audio and video platform permissions are granted")
        }
    }

    class JoinChatRoomErrorNotifier(
        private val onFailure: (DyteException) -> Unit
    ) {
        fun notify() {
            onFailure(DyteException(ErrorCode.Meeting_Init_Failed))
        }
    }


    class JoinChatRoomNotifier(
        private val onSuccess: () -> Unit
    ) {
        fun notify() {
            onSuccess()
        }
    }
}
