package listeners

// The room, data and livestream listeners stand in app.listeners, where the Java MeetingListener
// sees them.
typealias RoomEventListener = app.listeners.RoomEventListener
typealias DataUpdateListener = app.listeners.DataUpdateListener
typealias LiveStreamEventListener = app.listeners.LiveStreamEventListener
