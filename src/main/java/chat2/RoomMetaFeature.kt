/*
 * Exposes room metadata by reading the meta controller on every property access, with no caching,
 * and can turn it into a map.
 */
package chat2

import app.controllers.MetaController
import app.media.ActiveTabType
import app.media.ViewType
import kotlinx.coroutines.runBlocking
import spotlight.ActiveTab

class RoomMetaFeature internal constructor(private val metaController: MetaController) {
    val roomName: String
        get() = metaController.getRoomName()

    val meetingTitle: String
        get() = metaController.getMeetingTitle()

    val meetingType: ViewType
        get() = metaController.getMeetingType()

    val meetingStartedTimestamp: String
        get() = metaController.getMeetingStartedTimestamp()

    val tabs: ActiveTab?
        get() = metaController.getActiveTab()

    /**
     * Blocks the caller until the controller has sent the new tab.
     */
    fun setActiveTab(id: String, tabType: ActiveTabType) = runBlocking { metaController.setActiveTab(id, tabType) }

    /**
     * Each entry comes from its own controller call; the active tab is not included, and the
     * meeting type is stored as its enum name.
     */
    fun toMap(): Map<String, Any?> {
        val map = HashMap<String, Any?>()
        map["roomName"] = roomName
        map["meetingTitle"] = meetingTitle
        map["meetingStartedTimestamp"] = meetingStartedTimestamp
        map["meetingType"] = meetingType.name
        return map
    }
}
