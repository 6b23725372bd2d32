package com.kakao.adfit.common.support

import android.content.Context
import android.net.ConnectivityManager

/**
 * Stands in for the ad SDK's network helper.
 */
internal object NetworkUtils {

    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return manager.activeNetworkInfo?.isConnected == true
    }
}
