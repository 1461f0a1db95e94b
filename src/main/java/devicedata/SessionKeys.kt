/*
 * Holds the fixed key list, only "asid", that EventDataCollector requests.
 */
package devicedata

class SessionKeys {
    val sessionKeys  = listOf("asid")
}
