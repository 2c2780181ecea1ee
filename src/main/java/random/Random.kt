package random

import kotlin.random.Random

internal fun checkRange(from: Int, until: Int) {
    require(until > from) { rangeMessage(from, until) }
}

internal fun checkRange(from: Long, until: Long) {
    require(until > from) { rangeMessage(from, until) }
}


fun rangeMessage(from: Any, until: Any): String = "Random range is empty: [$from, $until)."


// Keeps the upper bitCount bits of value; a bitCount of 0 gives 0.
fun takeUpperBits(value: Int, bitCount: Int): Int {
    // Shift counts are masked to 5 bits, so ushr 32 returns value unchanged. The mask (-bitCount
    // shr 31) is -1 for 1..32 and 0 for 0.
    return (value ushr (32 - bitCount)) and (-bitCount shr 31)
}

// Index of the highest set bit of value.
fun floorLog2(value: Int): Int = 31 - value.countLeadingZeroBits()

/**
 * The high word is 0 or -1 by sign, so seededRandom(-1) and seededRandom(-1L) build the same
 * state.
 */
fun seededRandom(seed: Int): Random = XorShiftRandom(seed, seed shr 31)

fun seededRandom(seed: Long): Random = XorShiftRandom(seed.toInt(), (seed ushr 32).toInt())
