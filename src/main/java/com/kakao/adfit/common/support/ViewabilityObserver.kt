/*
 * Checks again and again whether a view is viewable and sends the result to subscribers on the
 * main thread. The first subscription posts the start of foreground observation. While the
 * observer is active, updateViewable checks again every intervalMillis and schedules itself once
 * more. When it goes inactive or loses its last subscriber, it sends false to all and clears any
 * handler work still pending. Subscribers get a value on every check, not only when it changes.
 */
package com.kakao.adfit.common.support

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.Lifecycle
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 파라미터로 전달받은 View의 Viewable 상태를 Observable Pattern으로 구현한 Observer
 *
 * Foreground 상태를 감지하고 있을 때 (@see [observeForeground]) View에 대한 Viewable 상태를 감지합니다.
 */
internal class ViewabilityObserver(
    private val lifecycle: Lifecycle,
    private val targetView: View,
    private val minWidth: Int = 0,
    private val minHeight: Int = 0,
    private val minVisibleRatio: Float = 0.5f,
    private val minVisibleArea: Float = ViewabilityConfig.getMinVisibleArea(targetView.context),
    private val intervalMillis: Long = 500L
) {

    private var lifecycleBinding: LifecycleBinding? = null
    private val handler = Handler(Looper.getMainLooper())
    private val subscriptions = CopyOnWriteArrayList<ViewableSubscription>()

    // Subscribe
    fun subscribe(onNext: (viewable: Boolean) -> Unit): Disposable {
        val subscription = ViewableSubscription(this, onNext)
        addSubscription(subscription)
        return subscription
    }

    private fun addSubscription(subscription: ViewableSubscription) {
        if (subscriptions.isEmpty()) {
            handler.post {
                // This checks again because every subscriber may have disposed between the post
                // and the moment it runs.
                if (subscriptions.isEmpty()) return@post

                lifecycleBinding = observeForeground(
                    lifecycle,
                    onActive = { updateViewable() },
                    onInactive = { stopTracking() }
                )
            }
        }
        subscriptions.add(subscription)
    }

    private fun removeSubscription(subscription: ViewableSubscription) {
        if (subscriptions.isEmpty()) return

        subscriptions.remove(subscription)

        if (subscriptions.isEmpty()) {
            lifecycleBinding?.stopObserving()
            stopTracking()
        }
    }

    private fun updateViewable() {
        val viewable = isViewable()
        for (subscription in subscriptions) {
            subscription.onViewableChanged(viewable)
        }
        // 아직 tracking 중이면 delay 시간 뒤 다시 실행
        if (subscriptions.isNotEmpty()) {
            // With the default interval of 500 ms, each subscriber is called about twice a second
            // while the observer is active.
            handler.postDelayed({ updateViewable() }, intervalMillis)
        }
    }

    private fun stopTracking() {
        for (observer in subscriptions) {
            observer.onViewableChanged(false)
        }
        // Passing null removes every pending callback on this handler, including the next check
        // and a start that has not run yet.
        handler.removeCallbacksAndMessages(null)
    }

    private fun isLargeEnough(): Boolean {
        return ViewabilityChecker.check(targetView, minWidth, minHeight, minVisibleRatio, minVisibleArea)
    }

    /**
     * The check ends early when the view's window lacks focus; only after that are the size and
     * visible-ratio thresholds checked.
     */
    private fun isViewable(): Boolean {
        // 1. Foreground 판정
        if (!targetView.hasWindowFocus()) return false

        // 2. 지정한 크기 이상인지 판정
        if (!isLargeEnough()) return false

        return true
    }

    private class ViewableSubscription(
        private val parent: ViewabilityObserver,
        private val downstream: (viewable: Boolean) -> Unit
    ) : Disposable {
        private var disposed = false

        override fun isDisposed(): Boolean = disposed

        override fun dispose() {
            if (disposed) return
            disposed = true
            parent.removeSubscription(this)
        }

        /**
         * Nothing filters repeats here, so downstream gets the same value again on each check, and
         * disposed subscriptions are skipped.
         */
        fun onViewableChanged(viewable: Boolean) {
            if (disposed) return
            downstream(viewable)
        }

    }
}
