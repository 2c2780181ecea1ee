/*
 * Receives the call stats callbacks. onError gets exceptions, such as a failed send in
 * EventDispatcher, onIpDetails gets the location lookup, and the onEvent methods get an EventData
 * payload.
 */
package callstats.observer

import callstats.IpDetails
import callstats.events.EventData

/**
 * Told of the call stats' location lookup, errors and events.
 */
interface CallStatsObserver {
    fun onError(ex: Exception)
    fun onEventA(data: EventData)
    fun onEventB(data: EventData)
    fun onEventC(data: EventData)
    fun onEventD(data: EventData)
    fun onEventE(data: EventData)
    fun onEventF(data: EventData)
    fun onEventG(data: EventData)
    fun onEventH(data: EventData)
    fun onEventI(data: EventData)
    fun onEventJ(data: EventData)
    fun onEventK(data: EventData)
    fun onEventL(data: EventData)
    /**
     * onEventM and onEventW differ from the other event callbacks: they take a status string and
     * an id of any type instead of EventData.
     */
    fun onEventM(status: String, id: Any)
    fun onEventN(data: EventData)
    fun onEventO(data: EventData)
    fun onEventP(data: EventData)
    fun onEventQ(data: EventData)
    fun onEventR(data: EventData)
    fun onEventS(data: EventData)
    fun onEventT(data: EventData)
    fun onEventU(data: EventData)
    fun onEventV(data: EventData)
    fun onEventW(status: String, id: Any)
    fun onEventX(data: EventData)
    fun onIpDetails(ipDetails: IpDetails)
    fun onEventZ(data: EventData)
    fun onEventA2(data: EventData)
    fun onEventB2(data: EventData)
}
