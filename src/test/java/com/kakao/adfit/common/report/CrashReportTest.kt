/*
 * Tests the crash-report singleton under Robolectric by reading what it writes to the Android log:
 * each pending report is logged as JSON after a fixed prefix, and send parses those lines back
 * into objects. freshLibrary nulls the singleton and sets up the battery broadcast and Wi-Fi
 * network that the device fields are read from. The tests cover which init calls start the
 * library, which exceptions become reports and with what fields, and how Logger lines are split
 * between the Android log and a report.
 */
package com.kakao.adfit.common.report

import android.Manifest.permission.ACCESS_NETWORK_STATE
import android.Manifest.permission.INTERNET
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo.DetailedState
import android.os.BatteryManager
import android.util.Log
import com.kakao.adfit.ads.h
import com.kakao.adfit.common.support.Logger
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class CrashReportTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun freshLibrary() {
        // The singleton is static, so without this an init from one test would carry into the
        // next.
        MobileReport::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // A device always has this sticky broadcast and a network type name; Robolectric does not.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
            .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB))
        // The report names this network wifi, the type name in lower case.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)
                .also { ReflectionHelpers.setField(it, "mTypeName", "WIFI") })
    }

    /** Sends the pending reports and gives those the Android log got. */
    private fun send(): List<JSONObject> {
        // The log is cleared first, so only reports written by this call are returned.
        ShadowLog.clear()
        MobileReport.getInstance().sendPendingCrashReport()
        return ShadowLog.getLogsForTag("MobileReportLib").map { it.msg }
            .filter { it.startsWith("[pending report] ") }.map { JSONObject(it.removePrefix("[pending report] ")) }
    }

    @Test
    fun reportsACaughtExceptionWithTheDeviceFieldsAndSendsIt() {
        shadowOf(app).grantPermissions(INTERNET, ACCESS_NETWORK_STATE)
        val report = MobileReport.getInstance()
        report.initializeLibrary(app, "myservice")
        // The URL supplies both the host field and the full referer.
        report.setCurrentWebViewUrl("https://ads.example.com/slot?id=1")
        report.setCustomData(mapOf("Placement" to "Home"))
        report.addLogData("ad slot shown")
        report.sendCrashReport(IllegalStateException("caught"))

        // Exactly one report is pending after one caught exception.
        val sent = send().single()
        assertEquals("myservice", sent["service"])
        assertEquals("AND_CUSTOM_CAUGHT_EXCEPTION", sent["key"])
        assertEquals("ads.example.com", sent["host"])
        assertEquals("https://ads.example.com/slot?id=1", sent["referer"])
        assertEquals("{\"Placement\":\"Home\"}", sent["user_custom_data"])
        assertTrue(sent.getString("stack_trace").startsWith("java.lang.IllegalStateException: caught"))
        assertEquals("ad slot shown", sent["custom_log_data"])
        assertEquals("wifi", sent["network"])
        // Level 45 of scale 100 is shown as 45.0%, and the USB plug as Yes.
        assertEquals("45.0%", sent["battery_status"])
        assertEquals("Yes", sent["plugged_in"])
        assertEquals(app.packageName, sent["adfit_package_name"])
        assertEquals("1.0", sent["adfit_app_version_name"])
        // A sent report is no longer pending, so a second send finds nothing.
        assertTrue(send().isEmpty())
    }

    @Test
    fun onlyAnInitWithContextServiceAndPermissionsStartsItAndOnlyLibraryTracesAreReported() {
        val report = MobileReport.getInstance()
        // Before any init, sending or flushing writes nothing to the log.
        report.sendCrashReport(IllegalStateException())
        report.sendPendingCrashReport()
        assertTrue(ShadowLog.getLogsForTag("MobileReportLib").isEmpty())
        assertThrows(IllegalArgumentException::class.java) { report.initializeLibrary(null as Context?, "s") }
        assertThrows(IllegalArgumentException::class.java) { report.initializeLibrary(app, "") }
        // An init with valid arguments still does nothing until both INTERNET and
        // ACCESS_NETWORK_STATE are granted, as the checks after each grant show.
        report.initializeLibrary(app, "s")
        shadowOf(app).grantPermissions(INTERNET)
        report.initializeLibrary(app, "s")
        assertFalse(report.isInitialized())
        shadowOf(app).grantPermissions(ACCESS_NETWORK_STATE)
        // The flag lives on the class and would change later tests, so it is cleared in finally.
        h.j = true
        try {
            report.initializeLibrary(app, "s")
            assertFalse(report.isInitialized())
        } finally {
            h.j = false
        }
        report.initializeLibrary(app, "first")
        // A second init does not replace the first service name: reports that name none still
        // carry first.
        report.initializeLibrary(app, "second")
        assertTrue(report.isInitialized())

        // An unparsable URL leaves the report without a host field.
        report.setCurrentWebViewUrl("not a url")
        val foreign = arrayOf(StackTraceElement("org.example.Ads", "load", "Ads.java", 1))
        // Every frame of this exception is outside the test's package, so it is dropped.
        report.sendCrashReport(Exception("app").apply { stackTrace = foreign }, "other")
        // A NullPointerException created here has frames in the test's own package, so it is
        // reported with service other.
        report.sendCrashReport(NullPointerException(), "other")
        // The outer trace is foreign but the cause was created here. The cause chain is checked,
        // so the report goes out under the default service, first.
        report.sendCrashReport(Exception("app", IllegalStateException("sdk")).apply { stackTrace = foreign })
        val sent = send()
        assertEquals(listOf("other", "first"), sent.map { it["service"] })
        assertEquals(listOf("AND_CUSTOM_CAUGHT_EXCEPTION", "AND_CUSTOM_CAUGHT_EXCEPTION"), sent.map { it["key"] })
        assertFalse(sent[0].has("host"))
    }

    @Test
    fun loggerKeepsEveryLineForTheReportAndLogsInfoWarnError() {
        // Logger.init runs before the report library's init, so before reaches the Android log but
        // not the report.
        Logger.init(app)
        Logger.i("before")
        shadowOf(app).grantPermissions(INTERNET, ACCESS_NETWORK_STATE)
        MobileReport.getInstance().initializeLibrary(app, "myservice")
        Logger.v("v")
        Logger.d("d")
        Logger.i("i")
        Logger.w("w", IllegalStateException("boom"))
        Logger.e("e")
        MobileReport.getInstance().sendCrashReport(IllegalStateException())

        val logged = ShadowLog.getLogsForTag("AdFit3.0.8")
        // Verbose and debug lines are left out of the Android log. Info, warning and error are
        // logged at their levels, and the warning keeps its throwable.
        assertEquals(listOf("before", "i", "w", "e"), logged.map { it.msg })
        assertEquals(listOf(Log.INFO, Log.INFO, Log.WARN, Log.ERROR), logged.map { it.type })
        assertEquals("boom", logged[2].throwable.message)
        // The report holds every line logged after init, each prefixed with the tag. The warning's
        // exception adds its string form as the next line, without stack frames.
        assertEquals("AdFit3.0.8 v\nAdFit3.0.8 d\nAdFit3.0.8 i\nAdFit3.0.8 w\njava.lang.IllegalStateException: boom\nAdFit3.0.8 e",
            send().single()["custom_log_data"])
    }
}
