package app.android

import android.content.Context
import app.controllers.MeetingComponents

// The call forms the view code uses for the provider's members.
internal fun PlatformUtilsProvider.getControllerContainer(): MeetingComponents = controllerContainer

internal fun PlatformUtilsProvider.getContextProvider(): PlatformFileProvider = platformUtils

internal fun PlatformFileProvider.getContext(): Context = activity

internal fun PlatformUtilsProvider.getPlatformFileProvider(): PlatformFileProvider = platformUtils
