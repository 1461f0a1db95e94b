/*
 * Checks that the topic subscription happens only once. With install time 1_234_567 the topic is
 * all7, and a second call after success prints nothing more.
 */
package com.unity3d.player

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppFirebaseMessagingServiceTest {
    @Test
    fun subscribesToTheTopicOfTheInstallTimesLastDigitOnceItSucceeds() {
        val app = RuntimeEnvironment.getApplication()
        // The expected topic all7 ends in 7, the last digit of this install time.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).firstInstallTime = 1_234_567L
        val calls = printed("FirebaseMessaging subscribeToTopic ") {
            repeat(2) {
                AppFirebaseMessagingService.subscribeToTopic(app)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        // Two calls yield a single subscribeToTopic line.
        assertEquals(listOf("all7 subscribed"), calls)
    }
}
