/*
 * Describes one screen view and links it to the previous view by id, name, title and URI. Each
 * instance draws a fresh random id.
 */
package analytics

import java.util.UUID

/** The screen (activity) on show, with the one shown before it. */
class ScreenInfo(
    val screenName: String? = null,
    val screenTitle: String? = null,
    val screenUri: String? = null,
    val prevScreenId: UUID? = null,
    val prevScreenName: String? = null,
    val prevScreenTitle: String? = null,
    val prevScreenUri: String? = null
) {
    val screenId: UUID = UUID.randomUUID()
    /**
     * Taken at construction, so durationMs counts from the moment this object is built; read 2,500
     * ms later, it gives 2500.
     */
    private val startTime = System.currentTimeMillis()

    /** How long the screen has been on show. */
    val durationMs get() = System.currentTimeMillis() - startTime
}
