/*
 * Implements CallStatsObserver with empty bodies, so errors, IP details and every event callback
 * are ignored. It can be passed wherever an observer is required but no call-stats reactions are
 * needed.
 */
package app.middleware

import callstats.IpDetails
import callstats.events.EventData
import callstats.observer.CallStatsObserver

class NoOpMiddlewareListener : CallStatsObserver {
    /**
     * Reported exceptions are dropped here. They are neither logged nor rethrown.
     */
    override fun onError(ex: Exception) {

    }

    override fun onEventA(data: EventData) {

    }

    override fun onEventB(data: EventData) {

    }

    override fun onEventC(data: EventData) {

    }

    override fun onEventD(data: EventData) {

    }

    override fun onEventE(data: EventData) {

    }

    override fun onEventF(data: EventData) {

    }

    override fun onEventG(data: EventData) {

    }

    override fun onEventH(data: EventData) {

    }

    override fun onEventI(data: EventData) {

    }

    override fun onEventJ(data: EventData) {

    }

    override fun onEventK(data: EventData) {

    }

    override fun onEventL(data: EventData) {

    }

    /**
     * Unlike the EventData callbacks, this one receives a status string and an id. It is still
     * ignored.
     */
    override fun onEventM(status: String, id: Any) {

    }

    override fun onEventN(data: EventData) {

    }

    override fun onEventO(data: EventData) {

    }

    override fun onEventP(data: EventData) {

    }

    override fun onEventQ(data: EventData) {

    }

    override fun onEventR(data: EventData) {

    }

    override fun onEventS(data: EventData) {

    }

    override fun onEventT(data: EventData) {

    }

    override fun onEventU(data: EventData) {

    }

    override fun onEventV(data: EventData) {

    }

    /**
     * Takes the same status and id form as onEventM, and is also ignored.
     */
    override fun onEventW(status: String, id: Any) {

    }

    override fun onEventX(data: EventData) {

    }

    /**
     * IP details are discarded.
     */
    override fun onIpDetails(ipDetails: IpDetails) {

    }

    override fun onEventZ(data: EventData) {

    }

    override fun onEventA2(data: EventData) {

    }

    override fun onEventB2(data: EventData) {

    }
}
