/*
 * Holds the spotlight logic shared by both transports. Subclasses supply the two send methods and
 * feed incoming bodies to handleSpotlightAssertion, which parses them and publishes the result to
 * activeTabState. spotlightActiveTab and spotlightActiveTabToPeer check spotlight permission on
 * every call, and they log failures instead of throwing. The companion maps ActiveTabType to and
 * from the wire strings, so what is sent and what is parsed agree.
 */
package spotlight

import app.controllers.MeetingComponents
import app.media.ActiveTabType
import app.media.SelfParticipant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import observability.DyteLogger

abstract class SpotlightController(
    protected val controllerContainer: MeetingComponents,
    private val scope: CoroutineScope,
) {
    /**
     * Read through the container on each access, so it always reflects the current self
     * participant.
     */
    protected val meeting: SelfParticipant
        get() = controllerContainer.selfController.selfParticipant

    protected val logger = DyteLogger

    /**
     * handleSpotlightAssertion and the setter's own send write this. It stays null until the first
     * tab and is never reset to null afterwards.
     */
    private val _activeTabState = MutableStateFlow<ActiveTab?>(null)
    val activeTabState: StateFlow<ActiveTab?>
        get() = _activeTabState

    /**
     * Checked on every send, unlike listener registration, which reads it once in onStart.
     */
    protected fun isUserAuthorised(): Boolean = meeting.permissions.miscellaneous.canSpotLight

    open fun onStart() {}

    internal suspend fun spotlightActiveTab(id: String, type: ActiveTabType) {
        if (!isUserAuthorised()) {
            logger.info("Spotlight::spotlightActiveTab::user not authorised")
            return
        }

        try {
            // The state is set only after the send returns, so a throwing send leaves the previous
            // tab in place. On success the state becomes ActiveTab(id, type, meeting.userId),
            // which is the value the join handlers test against.
            sendActiveTab(id, type)
            // The setter records its tab as the others do, and tells it to each late joiner.
            _activeTabState.value = ActiveTab(id, type, meeting.userId)
        } catch (e: Exception) {
            logger.info("Spotlight::spotlightActiveTab::failed ${e.message}")
        }
    }

    protected abstract suspend fun sendActiveTab(id: String, type: ActiveTabType)

    /**
     * Leaves activeTabState untouched and is used only to answer late joiners.
     */
    protected suspend fun spotlightActiveTabToPeer(peerId: String, id: String, type: ActiveTabType) {
        if (!isUserAuthorised()) {
            logger.info("Spotlight::spotlightActiveTabToPeer::user not authorised")
            return
        }

        try {
            sendActiveTabToPeer(peerId, id, type)
        } catch (e: Exception) {
            logger.info("Spotlight::spotlightActiveTabToPeer::failed ${e.message}")
        }
    }

    protected abstract suspend fun sendActiveTabToPeer(peerId: String, id: String, type: ActiveTabType)

    protected fun handleSpotlightAssertion(spotlightAssertion: JsonObject) {
        try {
            // A missing userId is logged but does not reject the assertion.
            val userId = spotlightAssertion["userId"]?.jsonPrimitive?.content ?: run {
                logger.warn("SpotlightController::handle spotlight assertion::userId not found")
                ""
            }

            // A currentTab that is not an object makes jsonObject throw IllegalArgumentException,
            // which is caught below like the other failures.
            val currentTabObject = (spotlightAssertion["currentTab"]?.jsonObject
                ?: throw IllegalStateException("key currentTab not found"))

            val id = (currentTabObject["id"]?.jsonPrimitive?.content
                ?: throw IllegalStateException("key id not found in currentTab object"))

            val type = (currentTabObject["type"]?.jsonPrimitive?.content
                ?: throw IllegalStateException("key type not found in currentTab object"))

            // For example, {"id":"t1","type":"screenshare"} yields ActiveTab("t1", SCREENSHARE,
            // userId), while a type of "video" throws and keeps the old state.
            val tabType = parseTabType(type)
                ?: throw IllegalStateException("invalid active tab type $type")

            val activeTab = ActiveTab(id, tabType, userId)

            logger.info("Spotlight::assertion received", mapOf("spotlight" to activeTab.toString()))

            // ActiveTab is a data class and StateFlow skips equal values, so a repeated identical
            // assertion does not re-notify collectors.
            _activeTabState.value = activeTab
        } catch (e: Exception) {
            // Any failure leaves activeTabState as it was.
            logger.warn(
                "SpotlightController::handle spotlight assertion failed::${e.message}",
                mapOf("assertion" to spotlightAssertion.toString()),
            )
        }
    }

    protected companion object {
        fun parseTabType(value: String): ActiveTabType? = when (value) {
            "screenshare" -> ActiveTabType.SCREENSHARE
            "plugin" -> ActiveTabType.PLUGIN
            else -> null
        }

        fun buildActiveTabMap(id: String, type: ActiveTabType): JsonObject = buildJsonObject {
            put("id", id)
            put("type", tabTypeToString(type))
        }

        /**
         * This when is exhaustive, so a new ActiveTabType will not compile until it is mapped
         * here. parseTabType must also be given the new string, or tabs of that type would be sent
         * but rejected on receipt.
         */
        fun tabTypeToString(type: ActiveTabType): String = when (type) {
            ActiveTabType.SCREENSHARE -> "screenshare"
            ActiveTabType.PLUGIN -> "plugin"
        }
    }
}
