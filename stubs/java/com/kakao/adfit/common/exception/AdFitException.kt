package com.kakao.adfit.common.exception

/**
 * Stands in for the ad SDK's base exception.
 */
open class AdFitException(message: String?) : Exception(message)
