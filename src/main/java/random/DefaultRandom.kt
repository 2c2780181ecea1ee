/*
 * Backs AbstractRandom with a java.util.Random created on first use in each thread, so each thread
 * draws from its own generator.
 */
package random

internal class DefaultRandom  : AbstractRandom() {

    private val holder = RandomThreadLocal()

    override val javaRandom: java.util.Random
        get() = holder.get()

    // Keeps one generator per thread.
    private class RandomThreadLocal : ThreadLocal<java.util.Random>() {
        override fun initialValue(): java.util.Random = java.util.Random()
    }
}
