package app.util

import app.util.GraphemeCounter.countGraphemes
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class GraphemeCounterTest {
    @Test
    fun countsUserPerceivedCharactersNotChars() {
        // "e" + combining acute, a family joined by zero-width joiners, a flag from two regional
        // indicators: three graphemes in 14 chars.
        val text = "e\u0301" + "\uD83D\uDC68\u200D\uD83D\uDC69\u200D\uD83D\uDC67" + "\uD83C\uDDE9\uD83C\uDDEA"
        assertEquals(3, text.countGraphemes())
    }

    @Test
    fun eachEmojiOfTwoCharsCountsOnce() {
        val text = "\uD83D\uDE00".repeat(2000)
        assertEquals(4000, text.length)
        assertEquals(2000, text.countGraphemes())
    }
}
