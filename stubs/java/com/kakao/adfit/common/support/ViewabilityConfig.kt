package com.kakao.adfit.common.support

import android.content.Context

/**
 * Stands in for the ad SDK's viewability settings.
 */
internal object ViewabilityConfig {

    /**
     * The smallest visible area, in px, that counts as viewable.
     */
    fun getMinVisibleArea(context: Context): Float = 1f
}
