package hive

// Names the media code uses for the hive2 classes.
typealias ConsumerParams = hive2.ProducerInfo
typealias TransportOptions = hive2.HiveEvent2
typealias ConsumerInfo = hive2.HiveConsumerStateObject
typealias DCMessage = hive2.DCMessage
typealias HiveConnectionState = hive2.HiveConnectionState
