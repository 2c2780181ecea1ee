package app.waitlist

import dyte.core.Result

/** The name the waitlist controller reads a failure's cause under. */
internal val <T> Result.Failure<T>.error: T get() = value
