package com.kakao.adfit.common.support

import android.graphics.Rect
import android.view.View

/**
 * Stands in for the ad SDK's viewability check of a view on screen.
 */
internal object ViewabilityChecker {

    /**
     * True when the view is shown, attached and focused, at least minWidth x minHeight, and its
     * visible part is at least minVisibleRatio of it and at least minVisibleArea px.
     */
    fun check(view: View, minWidth: Int, minHeight: Int, minVisibleRatio: Float, minVisibleArea: Float): Boolean {
        if (!view.isShown || !view.isAttachedToWindow || !view.hasWindowFocus()) return false

        val width = view.width
        val height = view.height
        if (width <= 0 || height <= 0 || width < minWidth || height < minHeight) return false

        val visible = Rect()
        if (!view.getGlobalVisibleRect(visible)) return false
        val visibleArea = visible.width().toFloat() * visible.height()
        return visibleArea >= minVisibleArea && visibleArea / (width.toFloat() * height) >= minVisibleRatio
    }
}
