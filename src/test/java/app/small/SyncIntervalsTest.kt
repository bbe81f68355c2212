/*
 * Tests the top-level sync helpers over a map of named instances. Interval lookups take the
 * largest value across all instances and return zero for an empty map. The valid and enabled
 * checks require every instance to pass, so they are true for an empty map. Instance "a" is valid
 * and enabled and "b" is neither, so the two-entry map fails both checks.
 */
package app.small

import app.sync.SdkInstance
import app.sync.SyncConfig
import app.sync.areInstancesEnabled
import app.sync.areInstancesValid
import app.sync.getBackgroundSyncInterval
import app.sync.getPeriodicSyncInterval
import kotlinx.coroutines.test.runTest
import lanlanix.bridge.LanlaNixListenerAdapter
import com.zoho.livechat.android.listeners.SalesIQListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncIntervalsTest {
    private val instances = mapOf(
        "a" to SdkInstance(SyncConfig(periodicSyncInterval = 900, backgroundSyncInterval = 60, isValid = true, isEnabled = true)),
        "b" to SdkInstance(SyncConfig(periodicSyncInterval = 300, backgroundSyncInterval = 120, isValid = false, isEnabled = false))
    )

    @Test
    fun largestIntervalAcrossInstancesAndZeroForNone() {
        // Periodic background mode takes the largest periodic interval (900 over 300). Plain
        // background mode takes the largest background interval (120 over 60).
        assertEquals(900L, getBackgroundSyncInterval(instances, "SYNC_TYPE_BACKGROUND_MODE_PERIODIC_SYNC"))
        assertEquals(120L, getBackgroundSyncInterval(instances, "SYNC_TYPE_BACKGROUND_MODE"))
        assertEquals(900L, getPeriodicSyncInterval(instances))
        assertEquals(0L, getPeriodicSyncInterval(emptyMap()))
    }

    @Test
    fun allInstancesValidAndEnabled() {
        assertFalse(areInstancesValid(instances))
        assertFalse(areInstancesEnabled(instances))
        assertTrue(areInstancesValid(mapOf("a" to instances.getValue("a"))))
        assertTrue(areInstancesEnabled(emptyMap()))
    }

    @Test
    fun listenerAdapterAwaitsInitWithoutSuspending() = runTest {
        // A bare listener object with no overrides is expected to give null.
        assertNull(LanlaNixListenerAdapter.awaitInitDelegate(object : SalesIQListener {}))
    }
}
