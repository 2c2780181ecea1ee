package listeners

// The room and livestream listeners stand in app.listeners, where the Java MeetingListener sees
// them.
typealias RoomEventListener = app.listeners.RoomEventListener
typealias LiveStreamEventListener = app.listeners.LiveStreamEventListener
