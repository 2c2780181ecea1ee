package app.media

// Names under which callers use the joined participant and the tab kind.
typealias JoinedMeetingParticipant = DyteJoinedMeetingParticipant
typealias TabType = ActiveTabType
typealias PluginTab = ActiveTabType
typealias StageStatus = app.controllers.StageStatus
