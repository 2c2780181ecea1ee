package chat2

import controllers.stage.BaseController
import kotlinx.coroutines.launch

/**
 * The stage of a webinar. Self asks to join it, withdraws the request, joins once accepted and
 * leaves; a host grants or denies requests and removes peers. Every call returns at once and runs
 * in call order, on the stage controller's own thread, after the stage events that came before it;
 * listeners hear the outcome.
 */
class MeetingStage internal constructor(private val stageController: BaseController) {
    private val scope = stageController.scope

    fun requestAccess() {
        scope.launch { stageController.requestAccess() }
    }

    fun cancelRequestAccess() {
        scope.launch { stageController.cancelRequestAccess() }
    }

    fun grantAccess(peerId: String) {
        scope.launch { stageController.grantAccess(peerId) }
    }

    fun grantAccessAll() {
        scope.launch { stageController.grantAccessAll() }
    }

    fun denyAccess(peerId: String) {
        scope.launch { stageController.denyAccess(peerId) }
    }

    fun denyAccessAll() {
        scope.launch { stageController.denyAccessAll() }
    }

    fun join() {
        scope.launch { stageController.join() }
    }

    fun leave() {
        scope.launch { stageController.leave() }
    }

    fun kick(peerId: String) {
        scope.launch { stageController.kick(peerId) }
    }

    fun kickAll() {
        scope.launch { stageController.kickAll() }
    }
}
