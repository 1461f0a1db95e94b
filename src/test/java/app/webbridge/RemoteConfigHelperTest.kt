/*
 * Checks that fetchString delivers the webConfig entry of firebase_config_defaults through its
 * callback. awaitMain runs the main looper until the value arrives.
 */
package app.webbridge

import app.http.awaitMain
import com.unity3d.player.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteConfigHelperTest {
    @Test
    fun fetchStringGivesTheXmlDefault() {
        var value: String? = null
        RemoteConfigHelper.fetchString("webConfig", R.xml.firebase_config_defaults) { value = it }
        awaitMain { value != null }
        assertEquals("""{"url":"https://h5.example/index.html","ecpm":0.0}""", value)
    }
}
