/*
 * Persists undelivered AppEvents as one Java-serialized list in the private app file
 * persistedEvents. Public methods are synchronized on the object and work read-modify-write: they
 * read the whole list, which also empties the file, then write back the merged list.
 */
package analytics

import android.content.Context
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

internal object EventStore {

    // Reading the persisted events also clears them on disk
    @Synchronized
    fun readEventsFromDisk(): MutableList<AppEvent> {
        // A missing file, a failed read or a stored null all yield an empty list; exceptions are
        // printed, not thrown.
        var events: MutableList<AppEvent> = ArrayList()
        try {
            ObjectInputStream(BufferedInputStream(Utils.getApp().openFileInput("persistedEvents"))).use {
                val readEvents = it.readObject() as MutableList<AppEvent>?
                events = readEvents ?: ArrayList()
                writeEventsToDisk(ArrayList())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return events
    }

    @Synchronized
    fun appendEvents(appEvents: List<AppEvent>) {
        val events = readEventsFromDisk()
        events.addAll(appEvents)
        writeEventsToDisk(events)
    }

    @Synchronized
    fun saveBatch(eventsToPersist: AppEventStore) {
        val events = readEventsFromDisk()
        events.addAll(eventsToPersist.getEvents())
        writeEventsToDisk(events)
    }

    private fun writeEventsToDisk(events: List<AppEvent>) {
        LogUtils.i(AdAnalytics::class.java.simpleName, "saveEventsToDisk: $events")
        try {
            // Overwrites the whole file; write errors are printed and not rethrown.
            ObjectOutputStream(BufferedOutputStream(Utils.getApp().openFileOutput("persistedEvents", Context.MODE_PRIVATE))).use {
                it.writeObject(events)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
