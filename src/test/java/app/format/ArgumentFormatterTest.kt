/*
 * Checks that formatArguments quotes strings, leaves numbers bare and brackets one nested list,
 * and that it returns an empty string for no arguments.
 */
package app.format

import org.junit.Assert.assertEquals
import org.junit.Test

class ArgumentFormatterTest {
    @Test
    fun formatsStringsNumbersAndOneLevelOfLists() {
        val args = ArgumentFormatter.listOf("a", 1, ArgumentFormatter.listOf("x", 2), emptyList<Any>())
        assertEquals("'a',1,['x',2],[]", ArgumentFormatter.formatArguments(args))
        assertEquals("", ArgumentFormatter.formatArguments(emptyList()))
    }
}
