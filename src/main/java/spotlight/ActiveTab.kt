/*
 * Records a spotlighted tab's id and kind with the user id that asserted it.
 */
package spotlight

import app.media.ActiveTabType

data class ActiveTab(val id: String, val type: ActiveTabType, val userId: String)
