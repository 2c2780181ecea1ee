package bridge

// The forwarders name the sink by this older name.
typealias EventSink = app.bridge.EventSink
