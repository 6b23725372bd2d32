/*
 * Robolectric tests of NetworkMonitor.subscribe, driven by network(). That helper sets the shadow
 * ConnectivityManager's active network, may send the connectivity broadcast, and then drains the
 * main looper. The tests check that subscribers hear the state on subscribe and then its changes,
 * that disposal stops delivery, and that the receiver stays registered until the last subscription
 * goes.
 */
package com.kakao.adfit.common.support

import android.net.ConnectivityManager
import android.net.NetworkInfo.DetailedState
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class NetworkMonitorTest {

    private val app = RuntimeEnvironment.getApplication()

    /** Sets the connectivity and, with [broadcast], tells the app of it. */
    private fun network(connected: Boolean, broadcast: Boolean = true) {
        // Null as the active network means offline to the shadow, and online is a connected Wi-Fi
        // NetworkInfo.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(if (connected)
            ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true) else null)
        if (broadcast) app.sendBroadcast(@Suppress("DEPRECATION") android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Receivers run on the main looper, so it is drained before any assertion reads the lists.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun subscriberHearsConnectivityChangesUntilDisposed() {
        network(true, broadcast = false)
        val seen = mutableListOf<Boolean>()
        val subscription = NetworkMonitor.subscribe(app) { seen += it }
        // The state is already true, so this broadcast adds nothing: seen expects the true read on
        // subscribe, then false.
        network(true)
        network(false)
        subscription.dispose()
        network(true)

        assertEquals(listOf(true, false), seen)
        assertTrue(shadowOf(app).registeredReceivers.isEmpty())
    }

    @Test
    fun receiverStaysForTheLastSubscriberAndANewFirstOneReadsTheCurrentState() {
        network(true, broadcast = false)
        val first = mutableListOf<Boolean>()
        val second = mutableListOf<Boolean>()
        val a = NetworkMonitor.subscribe(app) { first += it }
        val b = NetworkMonitor.subscribe(app) { second += it }
        network(false)
        a.dispose()
        assertEquals(1, shadowOf(app).registeredReceivers.size)
        network(true)
        b.dispose()
        assertEquals(listOf(true, false), first)
        assertEquals(listOf(true, false, true), second)

        // No broadcast is sent here, so third can get false only by reading the state when it
        // subscribes.
        network(false, broadcast = false)
        val third = mutableListOf<Boolean>()
        NetworkMonitor.subscribe(app) { third += it }.dispose()
        assertEquals(listOf(false), third)
    }
}
