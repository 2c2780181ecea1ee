/*
 * Adapts Kotlin's Random so that each value is delegated to a java.util.Random supplied by the
 * subclass.
 */
package random

import kotlin.random.Random

internal abstract class AbstractRandom: Random() {

    /**
     * The underlying [java.util.Random] generator used to generate random values.
     */
    abstract val javaRandom: java.util.Random

    /**
     * Takes a full 32-bit int and keeps its top bitCount bits; a bitCount of 8 gives value ushr
     * 24, and a bitCount of 0 gives 0.
     */
    override fun nextBits(bitCount: Int): Int {
        return takeUpperBits(javaRandom.nextInt(), bitCount)
    }

    override fun nextInt(): Int = javaRandom.nextInt()

    override fun nextInt(until: Int): Int = javaRandom.nextInt(until)

    override fun nextLong(): Long =  javaRandom.nextLong()

    override fun nextDouble(): Double = javaRandom.nextDouble()

    override fun nextFloat(): Float = javaRandom.nextFloat()

    override fun nextBytes(array: ByteArray): ByteArray {
        javaRandom.nextBytes(array)
        return array
    }
}
