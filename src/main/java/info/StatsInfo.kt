package info

import dyte.stats.StatsReader
import dyte.stats.TransportFacade
import hive2.HiveConsumer
import hive2.HiveTransport

// What call stats are given for a consumer and a transport of the hive path.

internal fun ConsumerInfo(status: Boolean, consumer: HiveConsumer) = StatsReader(status, remoteSource = consumer)

internal fun TransportInfo(status: Boolean, transport: HiveTransport) = TransportFacade(status, remoteTransport = transport)
