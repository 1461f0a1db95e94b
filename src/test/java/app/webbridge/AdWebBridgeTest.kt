/*
 * Checks how AdWebBridge routes ad statuses to an attached LambdaWebView. show, showfail and close
 * go to mShowCallback, while load, loadfail and fill go to mLoadCallback, each with a Bundle of
 * details. A call made before attach reaches neither callback.
 */
package app.webbridge

import android.os.Bundle
import com.lambda.web.model.Status
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import web.config.H5URL
import web.view.LambdaWebView

@RunWith(RobolectricTestRunner::class)
class AdWebBridgeTest {
    @Test
    fun adStatusesGoToTheShowOrLoadCallbackWithRevenueFromEcpm() {
        val shown = mutableListOf<Pair<Status, Bundle>>()
        val loaded = mutableListOf<Pair<Status, Bundle>>()
        val view = LambdaWebView(RuntimeEnvironment.getApplication()).apply {
            mShowCallback = { s, b -> shown += s to b }
            mLoadCallback = { s, b -> loaded += s to b }
            // With ecpm 2.5, each Bundle's revenue is 2.5 / 1000 = 0.0025.
            mH5URL = H5URL("https://h5.example/", 2.5)
        }
        val bridge = AdWebBridge()
        bridge.show("admob", "reward", "s1", 0, null, "max") // nothing attached yet
        bridge.attach(view)
        bridge.show("admob", "reward", "s1", 0, null, "max")
        bridge.showfail("admob", "reward", "s1", 3, "no fill", "max")
        bridge.close("admob", "reward", "s1", 0, null, "max")
        bridge.load("admob", "reward", "s1", 0, null, "max")
        bridge.loadfail("admob", "reward", "s1", 3, "no fill", "max")
        bridge.fill("admob", "reward", "s1", 0, null, "max")

        // The call made before attach left nothing, so each list holds three statuses in call
        // order.
        assertEquals(listOf(Status.AdShow, Status.AdShowFail, Status.AdClose), shown.map { it.first })
        assertEquals(listOf(Status.AdLoad, Status.AdLoadFail, Status.AdFill), loaded.map { it.first })
        // The loadfail Bundle carries the scene, the code and the message passed to the bridge.
        val fail = loaded[1].second
        assertEquals(0.0025, fail.getDouble("revenue"), 1e-9)
        assertEquals("s1", fail.getString("scene_alias"))
        assertEquals(3, fail.getInt("code"))
        assertEquals("no fill", fail.getString("err_msg"))
    }
}
