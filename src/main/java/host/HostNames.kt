package host

import media2.MediaKind

// The names the host controllers use for the logger and the media kinds.
internal val MediaKind.Companion.Audio: MediaKind get() = MediaKind.AUDIO
internal val MediaKind.Companion.Video: MediaKind get() = MediaKind.VIDEO
