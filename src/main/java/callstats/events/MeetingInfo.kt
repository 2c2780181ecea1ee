package callstats.events

import kotlinx.serialization.Serializable

/**
 * The events of one batch, in the order they were dispatched.
 */
@Serializable
data class MeetingInfo(val entries: List<EventEntry>)
