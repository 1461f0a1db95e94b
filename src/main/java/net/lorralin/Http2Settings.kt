/*
 * Stores HTTP/2 settings in an array indexed by setting id, with a bitmask of which ids are set,
 * so an unset entry is told apart from one set to 0. set records a value together with its bit,
 * the getters fall back to defaults when the bit is clear, and merge overlays the set values of
 * another instance.
 */
package net.lorralin

/**
 * Settings stored by id, with one bit in [presentFlags] for every setting that has a value.
 */
class Http2Settings {
    /**
     * Bit n set means id n has a value. get ignores this mask, so an unset id reads 0, and an id
     * outside 0..9 throws.
     */
    private var presentFlags = 0
    /**
     * Values are indexed directly by id, so valid ids run from 0 to COUNT - 1 (0..9).
     */
    private val values = IntArray(Http2Settings.COUNT)

    /** Returns a single setting value. */
    operator fun get(id: Int): Int = values[id]

    /** Returns the header table size setting, or -1 if it is unset. */
    val headerTableSize: Int
        get() =
            when {
                // HEADER_TABLE_SIZE is 1, so its flag is bit 1 (mask 2).
                presentFlags and (1 shl Http2Settings.HEADER_TABLE_SIZE) != 0 -> values[Http2Settings.HEADER_TABLE_SIZE]
                else -> -1
            }

    /**
     * Returns the max frame size setting.
     *
     * @param defaultValue the value to return if the max frame size is unset.
     */
    fun getMaxFrameSize(defaultValue: Int): Int =
        when {
            // MAX_FRAME_SIZE is 5, giving mask 32: when only that bit is set, presentFlags is 32
            // and the stored value is returned.
            presentFlags and (1 shl Http2Settings.MAX_FRAME_SIZE) != 0 -> values[Http2Settings.MAX_FRAME_SIZE]
            else -> defaultValue
        }

    /**
     * Returns the max concurrent streams setting, or [Int.MAX_VALUE] if it is unset.
     */
    fun getMaxConcurrentStreams(): Int =
        when {
            // Unset means no limit, which is expressed as Int.MAX_VALUE.
            presentFlags and (1 shl Http2Settings.MAX_CONCURRENT_STREAMS) != 0 -> values[Http2Settings.MAX_CONCURRENT_STREAMS]
            else -> Int.MAX_VALUE
        }

    /** Returns the initial window size setting, or 65535 if it is unset. */
    fun getInitialWindowSize(): Int =
        when {
            // Unset gives 0xffff, which is 65535.
            presentFlags and (1 shl Http2Settings.INITIAL_WINDOW_SIZE) != 0 -> values[Http2Settings.INITIAL_WINDOW_SIZE]
            else -> 0xffff
        }

    /** Returns the number of settings that have a value. */
    fun size(): Int = Integer.bitCount(presentFlags)

    /** Returns true if a value has been set for [id].  */
    fun isSet(id: Int): Boolean {
        // No range check here: Kotlin's shl uses only the low five bits of the shift, so id 33
        // tests bit 1.
        val bit = 1 shl id
        return presentFlags and bit != 0
    }

    /** Sets the value for [id], returning this.  */
    operator fun set(
        id: Int,
        value: Int,
    ): Http2Settings {
        // Out-of-range ids are ignored without error, so the flag shift stays within the ten
        // tracked bits.
        if (id < 0 || id >= values.size) {
            return this
        }

        val bit = 1 shl id
        // One bit per id, so size counts ids 1, 4 and 7 as 3, and setting the same id twice still
        // counts once.
        presentFlags = presentFlags or bit
        values[id] = value
        return this
    }

    /** Copies every value that is set in [other] into this.  */
    fun merge(other: Http2Settings) {
        // Goes through set, so the other instance's flags are added to these and nothing already
        // set here is cleared.
        for (i in 0 until Http2Settings.COUNT) {
            // Only values set in other are copied. Settings unset there keep their current value
            // here.
            if (other.isSet(i)) set(i, other[i])
        }
    }

    companion object {
        const val HEADER_TABLE_SIZE = 1
        const val MAX_CONCURRENT_STREAMS = 4
        const val MAX_FRAME_SIZE = 5
        const val INITIAL_WINDOW_SIZE = 7
        /**
         * Bounds both the values array and merge, so ids above 9 cannot be stored.
         */
        const val COUNT = 10
    }
}
