package devicedata

import zf.p_2

class SessionKeys {
    /**
     * EventDataCollector copies this collection into its own list.
     */
    val sessionKeys  = p_2.d("asid")
}
