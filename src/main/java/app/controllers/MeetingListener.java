/*
 * Registry for live-stream, room and data-update listeners with matching add and remove calls,
 * plus onEvent for delivering a MeetingEvent and dispose.
 */
package app.controllers;

import app.listeners.DataUpdateListener;
import app.listeners.LiveStreamEventListener;
import app.listeners.RoomEventListener;

public interface MeetingListener {

    void addLiveStreamEventListener(LiveStreamEventListener listener);

    void onEvent(MeetingEvent eventType);

    void removeLiveStreamEventListener(LiveStreamEventListener listener);

    /**
     * The public client's names for the live stream listener pair.
     */
    default void addLiveStreamListener(LiveStreamEventListener listener) {
        // Only the EventListener variants are abstract, so implementers define registration once
        // and both names reach it.
        addLiveStreamEventListener(listener);
    }

    default void removeLiveStreamListener(LiveStreamEventListener listener) {
        // Removal delegates the same way.
        removeLiveStreamEventListener(listener);
    }

    void addRoomEventListener(RoomEventListener roomEventListener);

    void dispose();

    void removeRoomEventListener(RoomEventListener roomEventListener);

    void addDataUpdateListener(DataUpdateListener dataUpdateListener);

    void removeDataUpdateListener(DataUpdateListener dataUpdateListener);
}
