package app.util

import android.icu.text.BreakIterator

/**
 * Utility class to count graphemes in a string.
 *
 * Graphemes are the smallest units of writing in a writing system, distinct from
 * characters and the smallest distinct units of writing that can be represented
 * by a mark or marks, that is, by a glyph with its appropriate quantifiers.
 */
object GraphemeCounter {
    /**
     * Counts the number of graphemes in a string.
     *
     * @return The number of graphemes.
     */
    fun String.countGraphemes(): Int {
        // The character break iterator treats a user-perceived character, such as a letter with a
        // combining accent, as one unit.
        val iterator = BreakIterator.getCharacterInstance()
        this.let { iterator.setText(it) }
        var count = 0
        // The start boundary at 0 is never counted, so "" gives 0 and "ab" gives 2 (boundaries 1
        // and 2).
        while (iterator.next() != BreakIterator.DONE) {
            count++
        }
        return count
    }
}
