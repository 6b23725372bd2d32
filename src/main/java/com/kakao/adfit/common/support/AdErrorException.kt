/*
 * Wraps an AdError in an AdFitException and keeps that error and its integer code for callers that
 * catch it.
 */
package com.kakao.adfit.common.support

import com.kakao.adfit.ads.AdError
import com.kakao.adfit.common.exception.AdFitException

/**
 * 에러 코드에 대한 Exception
 *
 */
@Suppress("MemberVisibilityCanBePrivate")
internal class AdErrorException(
    private val error: AdError,
    message: String
) : AdFitException(message) {

    private val errorCode = error.errorCode

    fun getError(): AdError = error

    fun getErrorCode(): Int = errorCode

}
