/*
 * A two-case outcome type holding either a success value or a failure value; both cases compare,
 * hash and print by their wrapped value.
 */
package dyte.core

/**
 * Covariant parameters plus Nothing let Success<R> stand in for any Result<R, F> and Failure<R>
 * for any Result<S, R>.
 */
sealed class Result<out SuccessType, out FailureType> {
    class Success<R> constructor(val value: R): Result<R, Nothing>() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // A Success never equals a Failure, even when both wrap equal values.
            if (other==null || other !is Success<*>) return false

            if (value != other.value) return false

            return true
        }

        override fun hashCode(): Int {
            return value.hashCode()
        }

        override fun toString(): String {
            return "Success(value=$value)"
        }
    }

    class Failure<R> constructor(val value: R): Result<Nothing, R>() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other==null || other !is Failure<*>) return false

            if (value != other.value) return false

            return true
        }

        override fun hashCode(): Int {
            return value.hashCode()
        }

        override fun toString(): String {
            return "Failure(value=$value)"
        }
    }
}
