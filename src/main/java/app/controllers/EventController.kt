/*
 * Fans meeting events out to three lists of room, live-stream and data-update listeners, and keeps
 * a separate emitter of room-node listeners. onEvent takes each MeetingEvent and launches a
 * coroutine in the inherited scope. That coroutine runs dispatch on the main dispatcher, where an
 * if-else chain matches the event and calls the listeners for it. Several branches read current
 * values from the participant, self, live-stream and meta controllers of the shared container
 * rather than from the event. Room-left notifies listeners first and then calls dispose, which
 * empties the room and data-update lists.
 */
package app.controllers

import app.listeners.DataUpdateListener
import app.listeners.LiveStreamEventListener
import app.listeners.RoomEventListener
import app.listeners.RoomNodeEventListener
import events.EventEmitter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EventController(controllerContainer: MeetingComponents) :
    AbstractPermissionController(controllerContainer), MeetingListener {
    /**
     * The lists keep insertion order and allow duplicates, so a listener added twice is called
     * twice per event; each remove takes out only the first matching entry.
     */
    private val roomEventsListeners: ArrayList<RoomEventListener> = ArrayList()
    private val liveStreamEventsListeners: ArrayList<LiveStreamEventListener> = ArrayList()
    private val dataUpdateListeners: ArrayList<DataUpdateListener> = ArrayList()

    /**
     * Kept apart from the three lists: dispose does not clear it, and dispatch never notifies it;
     * only notifyListeners does.
     */
    private val roomNodeEventListeners = EventEmitter<RoomNodeEventListener>()

    /**
     * Listeners of the room join as the room session reports it.
     */
    fun addListener(listener: RoomNodeEventListener) = roomNodeEventListeners.addListener(listener)

    /**
     * Runs the given callback on each registered room-node listener through the emitter; the
     * caller chooses which listener method to invoke.
     */
    fun notifyListeners(event: (RoomNodeEventListener) -> Unit) = roomNodeEventListeners.emitEvent(event)

    /**
     * Empties the room-event and data-update lists. dispatch calls it only after the room-left
     * callbacks have run, so those callbacks still reach every listener.
     */
    override fun dispose() {
        roomEventsListeners.clear()
        dataUpdateListeners.clear()
    }

    // Listeners are notified on the main thread
    override fun onEvent(eventType: MeetingEvent) {
        // Each event gets its own coroutine, so onEvent returns at once and the callbacks run
        // later on the main dispatcher.
        scope.launch {
            withContext(Dispatchers.Main) {
                dispatch(eventType)
            }
        }
    }

    override fun addRoomEventListener(roomEventsListener: RoomEventListener) {
        roomEventsListeners.add(roomEventsListener)
    }

    override fun removeRoomEventListener(roomEventsListener: RoomEventListener) {
        if (roomEventsListeners.contains(roomEventsListener)) {
            roomEventsListeners.remove(roomEventsListener)
        }
    }

    override fun addLiveStreamEventListener(liveStreamEventsListener: LiveStreamEventListener) {
        liveStreamEventsListeners.add(liveStreamEventsListener)
    }

    override fun removeLiveStreamEventListener(liveStreamEventsListener: LiveStreamEventListener) {
        if (liveStreamEventsListeners.contains(liveStreamEventsListener)) {
            liveStreamEventsListeners.remove(liveStreamEventsListener)
        }
    }

    override fun addDataUpdateListener(dataUpdateListener: DataUpdateListener) {
        dataUpdateListeners.add(dataUpdateListener)
    }

    override fun removeDataUpdateListener(dataUpdateListener: DataUpdateListener) {
        dataUpdateListeners.remove(dataUpdateListener)
    }

    /**
     * Each branch loops over a fresh ArrayList copy of its list. A listener that adds or removes
     * listeners inside its callback changes the real list without disturbing the loop in progress,
     * and the change takes effect from the next event.
     */
    private fun dispatch(event: MeetingEvent) {
        // Events without data are matched with ==, and events that carry data are matched with is,
        // so fields such as exception, status or data can be read through smart casts.
        if (event == MeetingEvent.RoomInitStarted) {
            for (listener in ArrayList(roomEventsListeners)) {
                listener.sendInitStarted()
            }
        } else if (event == MeetingEvent.RoomInitCompleted) {
            // Data listeners get the joined participants and then the self participant before any
            // room listener hears init completed, so that data has already been pushed when
            // completion arrives. A new snapshot is taken for each listener.
            for (listener in ArrayList(dataUpdateListeners)) {
                listener.onParticipantsUpdated(controllerContainer.participantController.joinedParticipants.snapshot())
            }
            for (listener in ArrayList(dataUpdateListeners)) {
                listener.onSelfUpdated(controllerContainer.selfController.selfParticipant)
            }

            for (listener in ArrayList(roomEventsListeners)) {
                listener.sendInitCompleted()
            }
        } else if (event is MeetingEvent.RoomInitFailed) {
            for (listener in ArrayList(roomEventsListeners)) {
                listener.sendInitFailed(event.exception)
            }
        } else if (event == MeetingEvent.RoomJoinStarted) {
            for (listener in ArrayList(roomEventsListeners)) {
                listener.sendRoomJoinStarted()
            }
        } else if (event == MeetingEvent.RoomJoined) {
            for (listener in ArrayList(roomEventsListeners)) {
                listener.sendRoomJoinCompleted()
            }
        } else if (event == MeetingEvent.RoomLeft) {
            for (listener in ArrayList(roomEventsListeners)) {
                listener.sendRoomLeaveCompleted()
            }
            // Runs after every room-left callback. From here on the room and data-update lists
            // stay empty until listeners are added again.
            dispose()
        } else if (event is MeetingEvent.RoomStatusChanged) {
            for (listener in ArrayList(roomEventsListeners)) {
                listener.onRoomStatusChanged(event.status)
            }
        } else if (event == MeetingEvent.RoomLeaveStarted) {
            for (listener in ArrayList(roomEventsListeners)) {
                listener.sendRoomLeaveStarted()
            }
        } else if (event is MeetingEvent.RoomReconnected) {
            // Room listeners learn of the reconnect first; after that, data listeners get a fresh
            // participant snapshot.
            for (listener in ArrayList(roomEventsListeners)) {
                listener.sendReconnected()
            }
            for (listener in ArrayList(dataUpdateListeners)) {
                listener.onParticipantsUpdated(controllerContainer.participantController.joinedParticipants.snapshot())
            }
        } else if (event is MeetingEvent.RoomJoinFailed) {
            for (listener in ArrayList(roomEventsListeners)) {
                listener.sendRoomJoinFailed(event.exception)
            }
        } else if (event == MeetingEvent.LiveStreamStarting) {
            for (listener in ArrayList(liveStreamEventsListeners)) {
                listener.sendStarting()
            }
        } else if (event == MeetingEvent.LiveStreamStarted) {
            // The state change goes out before sendStarted. The state is read again for
            // each listener.
            for (listener in ArrayList(liveStreamEventsListeners)) {
                listener.sendStateUpdate(controllerContainer.liveStreamController.state)
            }
            for (listener in ArrayList(liveStreamEventsListeners)) {
                listener.sendStarted()
            }
        } else if (event == MeetingEvent.LiveStreamEnding) {
            for (listener in ArrayList(liveStreamEventsListeners)) {
                listener.sendEnding()
            }
        } else if (event == MeetingEvent.LiveStreamEnded) {
            // Same order as for start: each listener gets the live-stream controller's current
            // state before sendEnded.
            for (listener in ArrayList(liveStreamEventsListeners)) {
                listener.sendStateUpdate(controllerContainer.liveStreamController.state)
            }
            for (listener in ArrayList(liveStreamEventsListeners)) {
                listener.sendEnded()
            }
        } else if (event == MeetingEvent.LiveStreamErrored) {
            for (listener in ArrayList(liveStreamEventsListeners)) {
                listener.sendStateUpdate(controllerContainer.liveStreamController.state)
            }
            for (listener in ArrayList(liveStreamEventsListeners)) {
                listener.sendErrored()
            }
        } else if (event is MeetingEvent.LiveStreamUpdated) {
            for (listener in ArrayList(liveStreamEventsListeners)) {
                listener.sendViewerCount(event.data)
            }
        } else if (event == MeetingEvent.MetaUpdated) {
            for (listener in ArrayList(dataUpdateListeners)) {
                // Every value is read from the meta controller at dispatch time, not from the
                // event; the meeting type goes out as its enum constant name.
                listener.onMetaUpdated(
                    controllerContainer.metaController.getMeetingTitle(),
                    controllerContainer.metaController.getRoomName(),
                    controllerContainer.metaController.getMeetingStartedTimestamp(),
                    controllerContainer.metaController.getMeetingType().name,
                    controllerContainer.metaController.getMeetingId()
                )
            }
        } else if (event is MeetingEvent.RoomDataUpdated) {
            for (listener in ArrayList(dataUpdateListeners)) {
                listener.onRoomDataUpdated(event.data)
            }
        } else if (event is MeetingEvent.SelfUpdated) {
            for (listener in ArrayList(dataUpdateListeners)) {
                listener.onSelfUpdated(event.self)
            }
        } else if (event is MeetingEvent.ScreenSharesUpdated) {
            for (listener in ArrayList(dataUpdateListeners)) {
                listener.pushScreenShares(event.screenShares)
            }
        } else if (event is MeetingEvent.ActivePluginsUpdated) {
            for (listener in ArrayList(dataUpdateListeners)) {
                listener.pushPlugins(event.plugins)
            }
        } else if (event == MeetingEvent.ParticipantsRefreshed) {
            // This event does not go to the lists here; the refresh is passed on to the
            // participant controller's own listeners.
            controllerContainer.participantController.emitEvent {
                it.onParticipantsRefreshed()
            }
        }
    }
}
