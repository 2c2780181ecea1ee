package io.evbenor.core.media

import app.screenshare.ScreenShareNotifier

internal val ScreenShareNotifier.instance: ScreenShareNotifier get() = this
