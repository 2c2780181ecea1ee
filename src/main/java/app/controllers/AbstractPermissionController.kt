/*
 * Base for meeting permission controllers; holds shared components and an overridable no-op reset.
 */
package app.controllers

import core.CoreController

/**
 * Manages the meeting permissions
 * */
abstract class AbstractPermissionController(
    val controllerContainer: MeetingComponents
) : CoreController() {

	open fun reset() {}
}
