/*
 * Holds optional ICE servers, an ICE transport policy and loosely typed maps and payload, all
 * defaulting to null.
 */
package hive2

import com.shepeliev.webrtckmp.IceServer
import com.shepeliev.webrtckmp.IceTransportPolicy

/**
 * Every property is open, so subclasses may override any of them.
 */
open class HiveEvent2(
    open val iceServers: List<IceServer>? = null,
    open val source: IceTransportPolicy? = null,
    open val items: Map<String, Any?>? = null,
    open val data: Any? = null,
    open val extras: Map<String, Any?>? = null
)
