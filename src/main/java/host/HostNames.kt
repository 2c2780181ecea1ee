package host

import media2.MediaKind
import observability.DyteLogger

// The names the host controllers use for the logger and the media kinds.
internal val DyteLogger.instance: DyteLogger get() = this
internal val MediaKind.Companion.Audio: MediaKind get() = MediaKind.AUDIO
internal val MediaKind.Companion.Video: MediaKind get() = MediaKind.VIDEO
