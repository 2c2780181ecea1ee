package hive2

// Names HiveTransport uses: a consume request, producer options, a data channel message chunk.
typealias HiveConsumerInfo = ProducerInfo
typealias HiveProducerOptions = TrackInfo
typealias EncodingState = DCMessageChunked?
