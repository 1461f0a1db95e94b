package com.unity3d.player

import android.view.LayoutInflater
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test
    fun generatedResourcesLoad() {
        val view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.dialog_rate, null)
        assertNotNull(view.findViewById(R.id.cb_star5))
        assertEquals(R.id.g, com.lambda.adlib.R.id.g)
    }
}
