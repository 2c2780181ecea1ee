package chat2

// Names under which callers use the poll and plugin modules, the plugin and the participant.
typealias MeetingPoll = DytePoll
typealias MeetingPlugins = DytePlugins
typealias MeetingPlugin = DytePlugin
typealias Plugin = DytePlugin
typealias Participant = MeetingParticipant
