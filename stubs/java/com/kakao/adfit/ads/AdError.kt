package com.kakao.adfit.ads

/**
 * Stands in for the ad SDK's AdError: an ad error and its numeric code.
 */
class AdError(val errorCode: Int)
