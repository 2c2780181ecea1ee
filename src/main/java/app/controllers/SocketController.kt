/*
 * Turns connection changes from two sockets, a room socket and a media room client, into lifecycle
 * events for RoomController listeners (start, pause, resume, rejoin, stop, resetConnected) and
 * into internal room events. init must run before any event arrives. It binds both sockets from
 * the MeetingController and chooses which one drives the lifecycle: the media client for hive
 * meetings, the room socket otherwise. It also gives each socket a second listener that handles
 * rejoins and the waitlist join. Every callback is launched on one serial scope. A rejoin that
 * fails starts a periodic task, which repeats the rejoin until a connected event stops it.
 */
package app.controllers

import events.EventEmitter
import events.RoomEventListener
import app.media.WaitListStatus
import app.net.ClientState
import app.room.RoomController
import app.socket.EventListener
import app.socket.MediaConstants
import app.socket.MediaRoomClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import observability.DyteLogger
import socket.ConnectionEvent
import socket.RoomNodeSocket
import socket.SocketIoListener
import socket.room.JoinRoomRequest
import socket.room.Peer

internal class SocketController(
  private val controllerContainer: MeetingController
) : EventEmitter<RoomController>() {
  private lateinit var oldSocket: RoomNodeSocket
  private lateinit var newSocket: MediaRoomClient
  private lateinit var internalEmitter: EventEmitter<RoomEventListener>
  private var reconnecting = false
  private var isHiveMeeting = false
  /**
   * Stays false until the first connected event, and decides between start and resume and between
   * pause and stop.
   */
  private var initialized = false
  /**
   * Makes maybeNotifyConnected emit resetConnected at most once per connection; notifyConnected
   * clears it.
   */
  private var connectedNotified = false
  private lateinit var periodicTask: PeriodicTask

  /**
   * Starts at -1; hasSession rejects only 0L, so this start value counts as a session.
   */
  private var sessionId = -1L

  /**
   * Every handler and rejoin is launched on this serial scope, so launched coroutines never run in
   * parallel with each other.
   */
  private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))

  /**
   * Reached from notifyConnecting once initialized: the first Connecting after a Connected emits
   * resetConnected, and later ones do nothing until the next Connected clears the flag.
   */
  private fun maybeNotifyConnected() {
    if (!initialized) return
    if (!hasSession()) return
    if (!connectedNotified) {
      connectedNotified = true
      emitEvent { it.resetConnected() }
    }
  }

  private fun hasSession(): Boolean {
    return sessionId != 0L
  }

  /**
   * A Closing state before any connection stops the listeners; once initialized it is ignored and
   * recovery is left to the Disconnected path.
   */
  private fun notifyConnectFailed() {
    if (!initialized) {
      emitEvent { it.stop() }
    }
  }

  /**
   * Clearing reconnecting and stopping the periodic task ends any retry loop; initialized is set
   * only after the emit, so the first call still sees it false and emits start.
   */
  private fun notifyConnected() {
    reconnecting = false
    if (::periodicTask.isInitialized) periodicTask.stop()
    connectedNotified = false
    // the first connection starts, any later one resumes
    if (!initialized) emitEvent { it.start() } else emitEvent { it.resume() }
    initialized = true
  }

  private fun notifyConnecting() {
    if (!initialized) {
      emitEvent { it.pause() }
    } else {
      maybeNotifyConnected()
    }
  }

  /**
   * Only asks listeners to rejoin; the peer-id rejoin itself runs from the async handlers.
   */
  private fun notifyDisconnected() {
    emitEvent { it.rejoin() }
  }

  /**
   * Lifecycle handler, registered in init only for hive meetings; states other than these four are
   * ignored.
   */
  private fun handleSocketServiceState(state: ClientState) {
    DyteLogger.info("SocketController::${state::class.simpleName}")

    when (state) {
      is ClientState.Connected -> {
        DyteLogger.info("SocketController Connection::SocketService Connected")
        notifyConnected()
      }
      is ClientState.Connecting -> {
        DyteLogger.info("SocketController Connection::SocketService Connecting")
        notifyConnecting()
      }
      is ClientState.Closing -> {
        DyteLogger.warn("SocketController Connection::SocketService ConnectFailed")
        notifyConnectFailed()
      }
      is ClientState.Disconnected -> {
        DyteLogger.error("SocketController Connection::SocketService Disconnected")
        notifyDisconnected()
      }
      else -> {}
    }
  }

  /**
   * Registered for every meeting and runs next to the lifecycle handler.
   */
  private suspend fun handleNewSocketStateAsync(state: ClientState) {
    DyteLogger.info("SocketController::New::${state::class.simpleName}")

    when (state) {
      is ClientState.Connected -> {
        // On connect, hive meetings raise onError, while room-node meetings send a join request
        // only when the self participant is waitlisted or waiting.
        if (isHiveMeeting)
          internalEmitter.emitEvent { it.onError() }
        else if (controllerContainer.selfController.isWaitlisted() || controllerContainer.selfController.selfParticipant.waitListStatus == WaitListStatus.WAITING) {
          joinRoomSockratesSocketService()
        }
      }
      is ClientState.Disconnected -> {
        // 1000 is a normal close; anything else triggers a rejoin
        if (state.code != 1000) {
          reconnectSocketsWithNewPeerId()
        }
      }
      else -> {}
    }
  }

  /**
   * Lifecycle handler, registered in init only for room-node meetings.
   */
  private fun handleOldSocketEvent(event: ConnectionEvent) {
    when (event) {
      is ConnectionEvent.Connected -> {
        DyteLogger.info("SocketController Connection::SocketIO Connected")
        notifyConnected()
      }
      is ConnectionEvent.Disconnected -> {
        DyteLogger.error("SocketController Connection::SocketIO Disconnected")
        if (!isAskedFor(event)) notifyDisconnected()
      }
      else -> {}
    }
  }

  // A disconnect the client (a leave) or the server (a kick) asked for is no lost connection: it is
  // neither reported as one nor retried.
  private fun isAskedFor(event: ConnectionEvent.Disconnected) =
    event.reason == "io client disconnect" || event.reason == "io server disconnect"

  /**
   * Counterpart of handleNewSocketStateAsync: here a Connected event raises onError only for
   * room-node meetings.
   */
  private suspend fun handleOldSocketEventAsync(event: ConnectionEvent) {
    DyteLogger.info("SocketController::Old::${event::class.simpleName}")

    when (event) {
      is ConnectionEvent.Connected -> {
        if (!isHiveMeeting)
          internalEmitter.emitEvent { it.onError() }
      }
      is ConnectionEvent.Disconnected -> {
        if (!isAskedFor(event)) {
          reconnectSocketsWithNewPeerId()
        }
      }
      else -> {}
    }
  }

  /**
   * Rejoins under a fresh peer id. It announces the room ended and drops the room socket, logging
   * any error so the rejoin goes on. Then it waits on the media client, renews the peer id, points
   * both sockets at it, remaps the participant entry and reconnects the room socket.
   */
  private suspend fun reconnectSocketsWithNewPeerId() {
    DyteLogger.debug("SocketController: reconnectSocketsWithNewPeerId $reconnecting")
    // A disconnect on either socket or a periodic tick can all start a rejoin; this guard lets
    // only one run. The flag is cleared by notifyConnected, or by a failed rejoin, which leaves
    // the periodic task to retry.
    if (reconnecting) {
      DyteLogger.debug("SocketController::reconnectSocketsWithNewPeerId::already in reconnection")
      return
    }
    reconnecting = true
    internalEmitter.emitEvent { it.onRoomEnded() }
    if (!isHiveMeeting) {
      try {
        // Skipped in hive meetings, where the room socket is never used.
        oldSocket.disconnect()
      } catch (ex: Exception) {
        DyteLogger.warnWithException("SocketController: reconnectSocketsWithNewPeerId::error while disconnecting oldSocket", ex)
      }
    }
    newSocket.awaitMessage()

    // Read before renewPeerId so replacePeerId can map the old entry to the new id.
    val oldPeerId = controllerContainer.selfController.selfParticipant.id
    val newPeerId = controllerContainer.metaController.renewPeerId()

    DyteLogger.debug("SocketController::reconnectSocketsWithNewPeerId::rejoining with new peerId $newPeerId")

    if (!isHiveMeeting)
      oldSocket.connectToRoom(newPeerId)
    newSocket.close(newPeerId)

    controllerContainer.participantController.replacePeerId(oldPeerId, newPeerId)

    if (!isHiveMeeting) {
      oldSocket.connect()
      emitEvent { it.resetConnected() }
    }

    // getStatus returning without an exception counts as success; reconnecting then stays true
    // until notifyConnected clears it.
    try {
      newSocket.getStatus()
      return
    } catch (ex: Exception) {}

    DyteLogger.error("SocketController::reconnectSocketsWithNewPeerId::could not reconnect with SocketService")
    // Only hive meetings report reconnectFailed; room-node meetings retry quietly through the
    // periodic task.
    if (isHiveMeeting)
      emitEvent { it.reconnectFailed() }
    // The periodic task retries the rejoin until a connected event stops it.
    reconnecting = false
    periodicTask.start()
  }

  /**
   * Resets initialized, so the next connected event emits start again.
   */
  fun init(isHiveMeeting: Boolean) {
    oldSocket = controllerContainer.roomNodeSocketService
    newSocket = controllerContainer.sockratesSocketService
    internalEmitter = controllerContainer.internalEmitter
    this.isHiveMeeting = isHiveMeeting
    initialized = false

    // The socket chosen here feeds the lifecycle handler. Both sockets also get the async
    // listeners below, so each event on the chosen socket reaches two handlers, launched as
    // separate coroutines in arrival order.
    if (isHiveMeeting) {
      DyteLogger.info("SocketController::init::its a hive meeting, we're gonna use socket service to detect connections/disconnections")
      newSocket.setEventListener(
        object : EventListener {
          override fun onEvent(newState: ClientState) {
            // Launching instead of calling directly keeps the flags off the socket's callback
            // thread.
            scope.launch { handleSocketServiceState(newState) }
          }
        }
      )
    } else {
      DyteLogger.info("SocketController::init::its a room-node meeting, we're gonna use room-node socket to detect connections/disconnections")
      oldSocket.addConnectionListener(
        object : SocketIoListener {
          override fun onEvent(event: ConnectionEvent) {
            scope.launch { handleOldSocketEvent(event) }
          }
        }
      )
    }

    newSocket.setEventListener(
      object : EventListener {
        override fun onEvent(newState: ClientState) {
          scope.launch { handleNewSocketStateAsync(newState) }
        }
      }
    )

    oldSocket.addConnectionListener(
      object : SocketIoListener {
        override fun onEvent(event: ConnectionEvent) {
          scope.launch { handleOldSocketEventAsync(event) }
        }
      }
    )

    // Started when a rejoin fails; each tick starts a rejoin, which the reconnecting guard turns
    // into a no-op while one is already running.
    periodicTask = PeriodicTask {
      scope.launch { reconnectSocketsWithNewPeerId() }
    }
  }

  /**
   * Sends JOIN_ROOM over the media client. Failures, including the room lookup, are only logged,
   * and the caller gets no signal.
   */
  suspend fun joinRoomSockratesSocketService() {
    val userId = controllerContainer.metaController.getUserId()
    val displayName = controllerContainer.selfController.selfParticipant.name
    val presetId = controllerContainer.selfController.selfParticipant.presetName
    try {
      // Hive meetings skip getRoomUuid.
      val roomUUId = if (isHiveMeeting) "" else controllerContainer.getRoomUuid()
      controllerContainer.metaController.setRoomUuid(roomUUId)
      // The room uuid is read back from metaController after setRoomUuid, so the request carries
      // the value just stored.
      val request = JoinRoomRequest(
        Peer(
          peer_id = controllerContainer.metaController.getPeerId(),
          user_id = userId,
          presetId = presetId,
          display_name = displayName,
        ),
        controllerContainer.metaController.getRoomUuid()
      )
      // The request is encoded with its generated ADAPTER, and the request type's code goes with
      // it as the message type.
      newSocket.send(
        MediaConstants.RoomRequestType.JOIN_ROOM.code,
        JoinRoomRequest.Companion.ADAPTER.encode(request)
      )
    } catch (ex: Exception) {
      DyteLogger.errorWithException("Controller::sendJoinRoomSocketService::failed", ex)
    }
  }
}
