package bridge

// The meeting forwarder names the bridge by this older name.
typealias MeetingBridge = app.bridge.DyteMeetingBridge
