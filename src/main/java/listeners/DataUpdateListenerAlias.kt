package listeners

// The data update listener stands in app.listeners too.
typealias DataUpdateListener = app.listeners.DataUpdateListener
