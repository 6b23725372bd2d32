package com.kakao.adfit.common.support

/**
 * Stands in for the ad SDK's Disposable: a subscription that can be cancelled.
 */
internal interface Disposable {
    fun isDisposed(): Boolean
    fun dispose()
}
