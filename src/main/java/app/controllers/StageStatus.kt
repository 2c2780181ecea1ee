/*
 * Stage position of a participant, with camelCase string forms and a mapping from the socket's
 * stage status.
 */
package app.controllers

import socket.inbound.WebSocketStageStatus

enum class StageStatus {
	OFF_STAGE,
	REQUESTED_TO_JOIN_STAGE,
	ACCEPTED_TO_JOIN_STAGE,
	REJECTED_TO_JOIN_STAGE,
	ON_STAGE;

	/**
	 * toString gives the camelCase form, while name stays the constant's name, and HiveController
	 * relies on name for valueOf.
	 */
	override fun toString(): String {
	    return when (this) {
	        OFF_STAGE -> "offStage"
	        REQUESTED_TO_JOIN_STAGE -> "requestedToJoinStage"
	        ACCEPTED_TO_JOIN_STAGE -> "acceptedToJoinStage"
	        REJECTED_TO_JOIN_STAGE -> "rejectedToJoinStage"
	        ON_STAGE -> "onStage"
	    }
	}

	companion object {
	    /**
	     * Null and any unlisted value map to OFF_STAGE. REJECTED_TO_JOIN_STAGE is never produced
	     * here.
	     */
	    fun fromStageStatus(stageStatus: WebSocketStageStatus?): StageStatus {
	        return when(stageStatus) {
	            null -> OFF_STAGE
	            WebSocketStageStatus.ON_STAGE -> ON_STAGE
	            WebSocketStageStatus.REQUESTED_TO_JOIN_STAGE -> REQUESTED_TO_JOIN_STAGE
	            WebSocketStageStatus.ACCEPTED_TO_JOIN_STAGE -> ACCEPTED_TO_JOIN_STAGE
	            else -> OFF_STAGE
	        }
	    }
	}
}
