/*
 * Keeps events in a list and guards every method with the instance monitor. getEvents returns the
 * backing list itself rather than a copy.
 */
package analytics

class AppEventStore(
    private val appEvents: MutableList<AppEvent> = mutableListOf(),
) {

    @Synchronized
    fun addAll(appEvents: List<AppEvent>) {
        this.appEvents.addAll(appEvents)
    }

    @Synchronized
    fun add(appEvent: AppEvent) {
        appEvents.add(appEvent)
    }

    @Synchronized
    fun size() = appEvents.size

    @Synchronized
    fun getEvents(): List<AppEvent> = appEvents

}
