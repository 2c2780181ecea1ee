package listener

typealias StageListener = listeners.StageListener
typealias ParticipantListener = listeners.ParticipantListener
typealias LiveStreamStateListener = listeners.LiveStreamStateListener
