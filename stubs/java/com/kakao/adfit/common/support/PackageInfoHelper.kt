package com.kakao.adfit.common.support

import android.content.Context
import android.content.pm.PackageManager

/**
 * Stands in for the ad SDK's package info helper.
 */
internal object PackageInfoHelper {

    /**
     * hashCode of the first signing signature of the package, 0 when it is not installed or unsigned.
     */
    @Suppress("DEPRECATION")
    fun getAppSignatureHash(context: Context, packageName: String): Int {
        return try {
            val info = context.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            info.signatures?.firstOrNull()?.hashCode() ?: 0
        } catch (e: PackageManager.NameNotFoundException) {
            0
        }
    }
}
