/*
 * Shares one connectivity broadcast receiver among any number of subscribers. The receiver is
 * registered when the first subscribes and unregistered when the last one disposes. Each
 * subscriber gets the current state at once and after that only changes, because its subscription
 * remembers the last value it passed on.
 */
package com.kakao.adfit.common.support

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 네트워크 상태를 Observable Pattern으로 구현한 모니터링 클래스
 *
 * singleton으로 구현되어 있으며, 구독자가 있는 동안에만 네트워크 변경 브로드캐스트를 수신합니다.
 */
internal object NetworkMonitor {

    private var connected = false

    private val subscriptions = CopyOnWriteArrayList<ConnectivitySubscription>()

    /**
     * If a broadcast arrives after every subscription is gone, the receiver unregisters itself and
     * leaves the state as it was.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (subscriptions.isEmpty()) {
                unregisterReceiver(context, this)
                return
            }
            setConnected(NetworkUtils.isConnected(context))
        }
    }

    // Subscribe
    fun subscribe(context: Context, onNext: (connected: Boolean) -> Unit): Disposable {
        val applicationContext = context.applicationContext
        val subscription = ConnectivitySubscription(applicationContext, this, onNext)
        addSubscription(subscription)
        return subscription
    }

    private fun addSubscription(subscription: ConnectivitySubscription) {
        // The state is read before the first subscription is added, so setConnected only refreshes
        // the field and notifies nobody.
        if (subscriptions.isEmpty()) {
            val context = subscription.context
            setConnected(NetworkUtils.isConnected(context))
            context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
        subscriptions.add(subscription)
        // This call is not filtered, so a new subscriber always gets one initial value, even if it
        // matches the shared state.
        subscription.onConnectedChanged(connected)
    }

    private fun removeSubscription(subscription: ConnectivitySubscription) {
        if (subscriptions.isEmpty()) return

        subscriptions.remove(subscription)

        if (subscriptions.isEmpty()) {
            // The receiver is unregistered through the removed subscription's application context,
            // the same kind of context it was registered with.
            unregisterReceiver(subscription.context, receiver)
        }
    }

    private fun setConnected(connected: Boolean) {
        this.connected = connected
        for (subscription in subscriptions) {
            subscription.onConnectivityChanged(connected)
        }
    }

    private fun unregisterReceiver(context: Context, receiver: BroadcastReceiver) {
        try {
            // Exceptions, such as one from unregistering a receiver that is not registered, are
            // swallowed so that dispose and onReceive cannot throw here.
            context.unregisterReceiver(receiver)
        } catch (e: Exception) {
            // Ignore.
        }
    }

    private class ConnectivitySubscription(
        val context: Context,
        private val monitor: NetworkMonitor,
        private val downstream: (connected: Boolean) -> Unit
    ) : Disposable {

        private var disposed = false
        private var connected = false

        override fun isDisposed(): Boolean = disposed

        override fun dispose() {
            if (disposed) return
            disposed = true
            monitor.removeSubscription(this)
        }

        fun onConnectedChanged(connected: Boolean) {
            if (disposed) return
            this.connected = connected
            downstream(connected)
        }

        /**
         * Repeats are filtered out: when the last value is true, a broadcast of true calls
         * nothing, and a later false calls downstream once.
         */
        fun onConnectivityChanged(connected: Boolean) {
            if (disposed) return
            if (this.connected != connected) {
                this.connected = connected
                downstream(connected)
            }
        }

    }
}
