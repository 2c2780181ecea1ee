package chat

import app.android.PlatformFileProvider

// File provider members in the call form the chat code uses.
internal fun PlatformFileProvider.formatTimestamp(timeMs: Long): String = formatTime(timeMs)
internal fun PlatformFileProvider.readFile(path: String) = getPlatformFile(path)
