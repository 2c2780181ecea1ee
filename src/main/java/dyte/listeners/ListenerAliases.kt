package dyte.listeners

typealias ChatListener = listeners.ChatListener
typealias ChatEventListener = listeners.ChatListener
typealias DataUpdateListener = app.listeners.DataUpdateListener
typealias LiveStreamEventListener = app.listeners.LiveStreamEventListener
typealias LiveStreamStateListener = listeners.LiveStreamStateListener
typealias ParticipantEventListener = listeners.ParticipantEventsListener
typealias ParticipantListener = listeners.ParticipantListener
typealias PluginEventListener = listeners.PluginListener
typealias PollEventListener = listeners.PollListener
typealias RecordingListener = listeners.RecordingListener
typealias RoomEventListener = app.listeners.RoomEventListener
typealias StageListener = listeners.StageListener
