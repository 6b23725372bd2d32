package com.kakao.adfit.common.support

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver

/**
 * Stands in for the ad SDK's foreground observer: onActive runs on resume, onInactive on pause,
 * until stopObserving.
 */
internal class LifecycleBinding(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleObserver
) {
    fun stopObserving() {
        lifecycle.removeObserver(observer)
    }
}

internal fun observeForeground(
    lifecycle: Lifecycle,
    onActive: () -> Unit,
    onInactive: () -> Unit
): LifecycleBinding {
    // A new observer is replayed the events up to the current state, so onActive runs at once
    // when the lifecycle is already resumed.
    val observer = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> onActive()
            Lifecycle.Event.ON_PAUSE -> onInactive()
            else -> Unit
        }
    }
    lifecycle.addObserver(observer)
    return LifecycleBinding(lifecycle, observer)
}
