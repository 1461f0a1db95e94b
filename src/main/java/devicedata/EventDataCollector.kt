/*
 * Builds a JSONObject by passing the session keys, now only "asid", to c_2's a method; the key
 * list is copied once at construction.
 */
package devicedata

import com.ironsource.environment.globaldata.c_2
import org.json.JSONException
import org.json.JSONObject

class EventDataCollector {
    private val eventKeys : ArrayList<String>
    private val globalDataReader: c_2

    init {
        val sessionKeys = SessionKeys()
        eventKeys = ArrayList(sessionKeys.sessionKeys)
        globalDataReader = c_2()
    }

    @Throws(JSONException::class)
    fun collectEventData () : JSONObject {
        return globalDataReader.a(eventKeys)
    }
}
