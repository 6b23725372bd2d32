/*
 * Robolectric tests of ViewabilityObserver, which tells its subscribers whether an ad view is
 * viewable. Each test shows a 200 by 100 px view in an activity, moves the activity's lifecycle
 * and window focus, advances the main looper clock, and compares the lists of reports. The lists
 * expect a poll on resume and every 500 ms after it, false without focus or below the minimum
 * size, and nothing while paused or after the last dispose.
 */
package com.kakao.adfit.common.support

import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ViewabilityObserverTest {

    private lateinit var adView: View

    /** An activity, only created, showing a 200 x 100 px ad view. */
    private fun activity(): ActivityController<AppCompatActivity> {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).create()
        adView = View(controller.get())
        controller.get().setContentView(FrameLayout(controller.get()).apply { addView(adView, LayoutParams(200, 100)) })
        return controller
    }

    /**
     * Advances the main looper's clock by the given milliseconds, running the polls that fall due
     * in that span.
     */
    private fun idle(millis: Long = 0) = ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)

    @Test
    fun pollsTheAdViewWhileResumed() {
        val controller = activity().start().resume().visible().windowFocusChanged(true)
        val seen = mutableListOf<Boolean>()
        val subscription = ViewabilityObserver(controller.get().lifecycle, adView, minWidth = 100, minHeight = 50)
            .subscribe { seen += it }
        idle()
        assertEquals(listOf(true), seen)
        idle(500)
        assertEquals(listOf(true, true), seen)
        controller.windowFocusChanged(false)
        idle(500)
        assertEquals(listOf(true, true, false), seen)
        controller.pause()
        idle(2000)
        // Only one false arrives in 2000 ms of pause, which shows that polling stops while paused.
        assertEquals(listOf(true, true, false, false), seen)
        controller.windowFocusChanged(true)
        controller.resume()
        idle()
        subscription.dispose()
        idle(2000)
        // Resume polls at once, giving the last true, and after dispose the 2000 ms add nothing.
        assertEquals(listOf(true, true, false, false, true), seen)
    }

    @Test
    fun waitsForResumeWeighsTheSizeAndStopsWithTheLastSubscriber() {
        val controller = activity()
        val observer = ViewabilityObserver(controller.get().lifecycle, adView, minWidth = 100, minHeight = 50)
        val first = mutableListOf<Boolean>()
        val second = mutableListOf<Boolean>()
        val small = mutableListOf<Boolean>()
        val a = observer.subscribe { first += it }
        val b = observer.subscribe { second += it }
        // The view is 100 px high, under minHeight 101, so small never gets true.
        val c = ViewabilityObserver(controller.get().lifecycle, adView, minHeight = 101).subscribe { small += it }
        idle(1000)
        assertEquals(listOf<Boolean>(), first)
        controller.start().resume().visible().windowFocusChanged(true) // polled on resume, before the focus
        idle(500)
        a.dispose()
        idle(500)
        b.dispose()
        c.dispose()
        idle(1000)
        // first misses the poll at 1000 ms that second still gets, and nothing arrives after the
        // last dispose.
        assertEquals(listOf(false, true), first)
        assertEquals(listOf(false, true, true), second)
        assertEquals(listOf(false, false, false), small)
    }
}
