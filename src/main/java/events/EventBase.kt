package events

// The feature modules name the emitter by this older name.
typealias EventBase<T> = EventEmitter<T>
