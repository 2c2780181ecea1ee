package features

// A feature module keeps its listeners like any other emitter.
typealias BaseFeature<T> = events.EventEmitter<T>
