package app.controllers

import app.listeners.DataUpdateListener
import app.listeners.LiveStreamEventListener
import app.listeners.RoomEventListener
import app.listeners.RoomNodeEventListener
import events.EventEmitter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Fans meeting events out to three listener lists. Every callback runs on the main thread.
 */
class EventController(controllerContainer: MeetingComponents) :
    AbstractPermissionController(controllerContainer), MeetingListener {
    private val roomEventsListeners: ArrayList<RoomEventListener> = ArrayList()
    private val liveStreamEventsListeners: ArrayList<LiveStreamEventListener> = ArrayList()
    private val dataUpdateListeners: ArrayList<DataUpdateListener> = ArrayList()

    private val roomNodeEventListeners = EventEmitter<RoomNodeEventListener>()

    /**
     * Listeners of the room join as the room session reports it.
     */
    fun addListener(listener: RoomNodeEventListener) = roomNodeEventListeners.addListener(listener)

    fun notifyListeners(event: (RoomNodeEventListener) -> Unit) = roomNodeEventListeners.emitEvent(event)

    /**
     * This runs after the RoomLeft listeners have been told. liveStreamEventsListeners is not
     * cleared here.
     */
    override fun dispose() {
        roomEventsListeners.clear()
        dataUpdateListeners.clear()
    }

    // Listeners are notified on the main thread
    override fun onEvent(eventType: MeetingEvent) {
        // The call returns at once and dispatch happens later on Dispatchers.Main, so the caller
        // never waits on listener code.
        scope.launch {
            withContext(Dispatchers.Main) {
                dispatch(eventType)
            }
        }
    }

    /**
     * Duplicates are not filtered, so a listener added twice is called twice for each event.
     */
    override fun addRoomEventListener(roomEventsListener: RoomEventListener) {
        roomEventsListeners.add(roomEventsListener)
    }

    override fun removeRoomEventListener(roomEventsListener: RoomEventListener) {
        // remove drops only the first match, so a listener added twice needs two removals.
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
     * Most loops walk a copy of their list. A listener may then add or remove listeners during its
     * callback without a ConcurrentModificationException, and the change takes effect from the
     * next loop.
     */
    private fun dispatch(event: MeetingEvent) {
        if (event == MeetingEvent.RoomInitStarted) {
            val t0 = ArrayList(roomEventsListeners)
            for (listener in t0) {
                listener.sendInitStarted()
            }
        } else if (event == MeetingEvent.RoomInitCompleted) {
            // Data listeners get participants and self before room listeners hear
            // onRoomInitCompleted. Those values are therefore in place when init is reported
            // complete.
            var t1 = ArrayList(dataUpdateListeners)
            for (listener in t1) {
                listener.onParticipantsUpdated(controllerContainer.participantController.joinedParticipants.snapshot())
            }
            // The list is copied again, so listeners added during the participants loop also get
            // onSelfUpdated.
            t1 = ArrayList(dataUpdateListeners)

            for (listener in t1) {
                listener.onSelfUpdated(controllerContainer.selfController.selfParticipant)
            }

            val t0 = ArrayList(roomEventsListeners)
            for (listener in t0) {
                listener.sendInitCompleted()
            }
        } else if (event is MeetingEvent.RoomInitFailed) {
            val t0 = ArrayList(roomEventsListeners)
            for (listener in t0) {
                listener.sendInitFailed(event.exception)
            }
        } else if (event == MeetingEvent.RoomJoinStarted) {
            val t0 = ArrayList(roomEventsListeners)
            for (listener in t0) {
                listener.sendRoomJoinStarted()
            }
        } else if (event == MeetingEvent.RoomJoined) {
            val t0 = ArrayList(roomEventsListeners)
            for (listener in t0) {
                listener.sendRoomJoinCompleted()
            }
        } else if (event == MeetingEvent.RoomLeft) {
            val t0 = ArrayList(roomEventsListeners)
            for (listener in t0) {
                listener.sendRoomLeaveCompleted()
            }
            // Room listeners hear onRoomLeft first. dispose then clears the room and data lists.
            dispose()
        } else if (event is MeetingEvent.RoomStatusChanged) {
            val t0 = ArrayList(roomEventsListeners)
            for (listener in t0) {
                listener.onRoomStatusChanged(event.status)
            }
        } else if (event == MeetingEvent.RoomLeaveStarted) {
            val t0 = ArrayList(roomEventsListeners)
            for (listener in t0) {
                listener.sendRoomLeaveStarted()
            }
        } else if (event is MeetingEvent.RoomReconnected) {
            val t0 = ArrayList(roomEventsListeners)
            for (listener in t0) {
                listener.sendReconnected()
            }
            // After a reconnect, data listeners get the joined participants read at this moment.
            val t1 = ArrayList(dataUpdateListeners)
            for (listener in t1) {
                listener.onParticipantsUpdated(controllerContainer.participantController.joinedParticipants.snapshot())
            }
        } else if (event is MeetingEvent.RoomJoinFailed) {
            val t0 = ArrayList(roomEventsListeners)
            for (listener in t0) {
                listener.sendRoomJoinFailed(event.exception)
            }
        } else if (event == MeetingEvent.LiveStreamStarting) {
            val t0 = ArrayList(liveStreamEventsListeners)
            for (listener in t0) {
                listener.sendStarting()
            }
        } else if (event == MeetingEvent.LiveStreamStarted) {
            // The state change goes out before sendStarted. The state is read again for
            // each listener.
            var t0 = ArrayList(liveStreamEventsListeners)
            for (listener in t0) {
                listener.sendStateUpdate(controllerContainer.liveStreamController.state)
            }
            t0 = ArrayList(liveStreamEventsListeners)
            for (listener in t0) {
                listener.sendStarted()
            }
        } else if (event == MeetingEvent.LiveStreamEnding) {
            val t0 = ArrayList(liveStreamEventsListeners)
            for (listener in t0) {
                listener.sendEnding()
            }
        } else if (event == MeetingEvent.LiveStreamEnded) {
            var t0 = ArrayList(liveStreamEventsListeners)
            for (listener in t0) {
                listener.sendStateUpdate(controllerContainer.liveStreamController.state)
            }
            t0 = ArrayList(liveStreamEventsListeners)
            for (listener in t0) {
                listener.sendEnded()
            }
        } else if (event == MeetingEvent.LiveStreamErrored) {
            var t0 = ArrayList(liveStreamEventsListeners)
            for (listener in t0) {
                listener.sendStateUpdate(controllerContainer.liveStreamController.state)
            }
            t0 = ArrayList(liveStreamEventsListeners)
            for (listener in t0) {
                listener.sendErrored()
            }
        } else if (event is MeetingEvent.LiveStreamUpdated) {
            val t0 = ArrayList(liveStreamEventsListeners)
            for (listener in t0) {
                listener.sendViewerCount(event.data)
            }
        } else if (event == MeetingEvent.MetaUpdated) {
            val t0 = ArrayList(dataUpdateListeners)
            for (listener in t0) {
                // meetingType is passed as its name string.
                listener.onMetaUpdated(
                    controllerContainer.metaController.getMeetingTitle(),
                    controllerContainer.metaController.getRoomName(),
                    controllerContainer.metaController.getMeetingStartedTimestamp(),
                    controllerContainer.metaController.getMeetingType().name,
                    controllerContainer.metaController.getMeetingId()
                )
            }
        } else if (event is MeetingEvent.RoomDataUpdated) {
            val t0 = ArrayList(dataUpdateListeners)
            for (listener in t0) {
                listener.onRoomDataUpdated(event.data)
            }
        } else if (event is MeetingEvent.SelfUpdated) {
            val t0 = ArrayList(dataUpdateListeners)
            for (listener in t0) {
                listener.onSelfUpdated(event.self)
            }
        } else if (event is MeetingEvent.ScreenSharesUpdated) {
            val t0 = ArrayList(dataUpdateListeners)
            for (listener in t0) {
                listener.pushScreenShares(event.screenShares)
            }
        } else if (event is MeetingEvent.ActivePluginsUpdated) {
            val t0 = ArrayList(dataUpdateListeners)
            for (listener in t0) {
                listener.pushPlugins(event.plugins)
            }
        } else if (event == MeetingEvent.ParticipantsRefreshed) {
            // This event goes through participantController's own listeners, not the lists kept
            // here.
            controllerContainer.participantController.emitEvent {
                it.onParticipantsRefreshed()
            }
        }
    }
}
