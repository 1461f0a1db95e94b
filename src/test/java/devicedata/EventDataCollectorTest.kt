/*
 * Checks that collectEventData copies only the recognised session key from c_2.values into its
 * JSON: "asid" is kept and "other" is left out.
 */
package devicedata

import com.ironsource.environment.globaldata.c_2
import org.junit.Assert.assertEquals
import org.junit.Test

class EventDataCollectorTest {
    @Test
    fun collectsOnlyTheSessionKeys() {
        c_2.values["asid"] = "session-1"
        c_2.values["other"] = "ignored"
        assertEquals("{\"asid\":\"session-1\"}", EventDataCollector().collectEventData().toString())
    }
}
