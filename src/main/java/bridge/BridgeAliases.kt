package bridge

// The forwarders name the sink and the bridge by these older names.
typealias EventSink = app.bridge.EventSink
typealias MeetingBridge = app.bridge.DyteMeetingBridge
