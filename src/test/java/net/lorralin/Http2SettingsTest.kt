/*
 * Checks Http2Settings. Unset values answer with defaults, set ignores ids outside its range, and
 * merge copies only the values that are set in the other instance.
 */
package net.lorralin

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class Http2SettingsTest {
    @Test
    fun unsetSettingsGiveTheirDefaults() {
        val settings = Http2Settings()
        // An unset header table size reads as -1, while getMaxFrameSize returns whatever default
        // it is given.
        assertEquals(-1, settings.headerTableSize)
        assertEquals(16384, settings.getMaxFrameSize(16384))
        assertEquals(Int.MAX_VALUE, settings.getMaxConcurrentStreams())
        assertEquals(65535, settings.getInitialWindowSize())
        assertEquals(0, settings.size())
    }

    @Test
    fun setIgnoresIdsOutOfRangeAndMergeCopiesOnlySetValues() {
        // Ids 10 and -1 are dropped, so only HEADER_TABLE_SIZE is stored and size is 1.
        val settings = Http2Settings().set(Http2Settings.HEADER_TABLE_SIZE, 4096).set(10, 1).set(-1, 1)
        assertEquals(1, settings.size())
        assertFalse(settings.isSet(Http2Settings.INITIAL_WINDOW_SIZE))

        // merge adds the other's initial window size and keeps the existing header table size,
        // giving two set values.
        settings.merge(Http2Settings().set(Http2Settings.INITIAL_WINDOW_SIZE, 100))
        assertEquals(4096, settings.headerTableSize)
        assertEquals(100, settings.getInitialWindowSize())
        assertEquals(2, settings.size())
    }

    @Test
    fun resetMessageNamesTheErrorCode() {
        assertEquals("stream was reset: CANCEL", StreamResetException(ErrorCode.CANCEL).message)
    }
}
