package dyte.core

import events.EventEmitter
import listener.SdpInvalidLine

// The client registers its listeners through these names.
internal fun <T : SdpInvalidLine> EventEmitter<T>.add(listener: T) = addMainThreadListener(listener)

internal fun <T : SdpInvalidLine> EventEmitter<T>.remove(listener: T) = removeMainThreadListener(listener)
