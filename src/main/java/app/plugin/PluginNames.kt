package app.plugin

import app.controllers.MeetingEvent
import app.controllers.MeetingListener

/** The name the plugins controller tells the meeting listener of an event under. */
internal fun MeetingListener.notifyEvent(event: MeetingEvent) = onEvent(event)
