package chat

import app.android.PlatformFileProvider
import app.android.PlatformUtilsProvider
import observability.DyteLogger

// Platform, limiter and logger members in the call form the chat code uses.
internal val PlatformUtilsProvider.fileProvider: PlatformFileProvider get() = platformUtils
internal fun PlatformUtilsProvider.getPlatformFileProvider(): PlatformFileProvider = platformUtils
internal fun MessageRateLimiter.getRateLimitConfig() = rateLimitConfig
internal fun MessageRateLimiter.getCooldownFlow() = cooldownFlow
internal fun DyteLogger.warnMessage(message: String) = warn(message)
internal fun DyteLogger.infoMessage(message: String) = info(message)

// The socket-service chat controller names the shared base by this name.
internal typealias BaseChatController = BaseController
