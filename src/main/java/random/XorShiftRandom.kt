/*
 * Produces pseudo-random ints from five words of xorshift state plus a counter, and exposes them
 * through kotlin.random.Random.
 */
package random

import java.io.Serializable
import kotlin.random.Random

internal class XorShiftRandom(seed1: Int, seed2: Int, seed3: Int, seed4: Int, seed5: Int, private var addend: Int) : Random(), Serializable {

     private var x = seed1
     private var y = seed2
     private var z = seed3
     private var w = seed4
     private var v = seed5

     /**
      * Because x is seed1 and v is seed1.inv(), x or v is always -1, so the non-zero check passes
      * for any pair of seeds.
      */
     constructor(seed1: Int, seed2: Int) : this(
         seed1, seed2, 0, 0, seed1.inv(), (seed1 shl 10) xor (seed2 ushr 4)
     )

     /**
      * x through v are declared above this block, so they already hold the seeds when the check
      * and the 64 warm-up calls run.
      */
     init {
         require(x or y or z or w or v != 0) { "Initial state must have at least one non-zero element." }

         // Run the generator 64 times to mix the initial state.
         repeat(64) { nextInt() }
    }

    override fun nextBits(bitCount: Int): Int {
        return takeUpperBits(nextInt(), bitCount)
    }

    override fun nextInt(): Int {
        // Each call moves every word down one place and stores the new word in v; the sums wrap on
        // overflow.
        var t = x
        t = t xor (t ushr 2)
        x = y
        y = z
        z = w
        val v0 = v
        w = v0
        t = t xor (t shl 1) xor v0 xor (v0 shl 4)
        v = t
        // Counter that advances by a fixed step on every call.
        addend += 362437
        return t + addend
    }

    private companion object

}
