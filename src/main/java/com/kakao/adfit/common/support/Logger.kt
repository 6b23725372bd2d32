/*
 * Sends every log call to two places: a writer that adds "tag message" text to the MobileReport
 * log, and a sink that prints to Android logcat under one fixed tag. The public v/d/i/w/e methods
 * map to integer levels, and each then goes through a private log method that calls the writer
 * first and the sink second. The sink starts as one that prints only info, warn and error. The
 * first init call can swap it for one that prints all levels and puts the caller's file and line
 * in front of the message. Calls made before init use the default sink.
 */
package com.kakao.adfit.common.support

import android.content.Context
import android.util.Log
import com.kakao.adfit.common.report.MobileReport
import kotlin.jvm.JvmStatic

/**
 * AdFit 전용 로거
 *  `AdFit3.0.8` 태그로 Android 로그를 남기고 (AndroidLogSink)
 *  MobileReport에 로그를 추가 (FileLogWriter)
 */
internal object Logger {

    /**
     * These values equal android.util.Log.VERBOSE through ERROR (2 to 6), and the sinks' when
     * branches match on them.
     */
    private const val LEVEL_VERBOSE = 2
    private const val LEVEL_DEBUG = 3
    private const val LEVEL_INFO = 4
    private const val LEVEL_WARN = 5
    private const val LEVEL_ERROR = 6

    private const val TAG = "AdFit3.0.8"
    /**
     * The first init call sets this flag, so later calls return early and the sink is chosen at
     * most once.
     */
    private var initialized = false

    private val fileWriter: LogWriter = FileLogWriter()

    private var logSink: LogSink = AndroidLogSink()

    fun init(context: Context) {
        if (initialized) {
            return
        }

        // The QA check compares an app's signature hash with a fixed value, and the type check
        // keeps an already swapped sink from being replaced again.
        if (isQaLibraryInstalled(context) && logSink !is CallerInfoLogSink) {
            logSink = CallerInfoLogSink()
        }
        initialized = true
    }

    private fun isQaLibraryInstalled(context: Context): Boolean {
        return PackageInfoHelper.getAppSignatureHash(context, "com.kakao.adfit.libraryqa") == -325445849
    }

    /**
     * Both places get every message, and the file writer ignores the level, so verbose and debug
     * text still reaches MobileReport when logcat drops it.
     */
    private fun log(level: Int, message: String?) {
        fileWriter.write(level, TAG, message)
        logSink.write(level, TAG, message)
    }

    private fun log(level: Int, message: String?, throwable: Throwable?) {
        fileWriter.write(level, TAG, message, throwable)
        logSink.write(level, TAG, message, throwable)
    }

    @JvmStatic
    fun v(message: String?) = log(LEVEL_VERBOSE, message)

    @JvmStatic
    fun v(message: String?, throwable: Throwable?) = log(LEVEL_VERBOSE, message, throwable)

    @JvmStatic
    fun d(message: String?) = log(LEVEL_DEBUG, message)

    @JvmStatic
    fun d(message: String?, throwable: Throwable?) = log(LEVEL_DEBUG, message, throwable)

    @JvmStatic
    fun i(message: String?) = log(LEVEL_INFO, message)

    @JvmStatic
    fun i(message: String?, throwable: Throwable?) = log(LEVEL_INFO, message, throwable)

    @JvmStatic
    fun w(message: String?) = log(LEVEL_WARN, message)

    @JvmStatic
    fun w(message: String?, throwable: Throwable?) = log(LEVEL_WARN, message, throwable)

    @JvmStatic
    fun e(message: String?) = log(LEVEL_ERROR, message)

    @JvmStatic
    fun e(message: String?, throwable: Throwable?) = log(LEVEL_ERROR, message, throwable)

    private interface LogWriter {
        fun write(level: Int, tag: String, message: String?)
        fun write(level: Int, tag: String, message: String?, throwable: Throwable?)
    }

    private class NoOpLogWriter : LogWriter {
        override fun write(level: Int, tag: String, message: String?) {
            // do nothing
        }

        override fun write(level: Int, tag: String, message: String?, throwable: Throwable?) {
            // do nothing
        }
    }

    /**
     * String templates turn a null message or throwable into the text "null", so a null message is
     * stored as "AdFit3.0.8 null".
     */
    private class FileLogWriter : LogWriter {
        override fun write(level: Int, tag: String, message: String?) {
            val fullMessage = "$tag $message"
            MobileReport.getInstance().addLogData(fullMessage)
        }

        override fun write(level: Int, tag: String, message: String?, throwable: Throwable?) {
            val fullMessage = "$tag $message\n$throwable"
            MobileReport.getInstance().addLogData(fullMessage)
        }
    }

    private interface LogSink {
        fun write(level: Int, tag: String, message: String?)
        fun write(level: Int, tag: String, message: String?, throwable: Throwable?)
    }

    /**
     * Verbose and debug match no branch here, so this sink prints nothing for them.
     */
    private class AndroidLogSink : LogSink {
        override fun write(level: Int, tag: String, message: String?) {
            when (level) {
                LEVEL_INFO -> Log.i(tag, message)
                LEVEL_WARN -> Log.w(tag, message)
                LEVEL_ERROR -> Log.e(tag, message)
            }
        }

        override fun write(level: Int, tag: String, message: String?, throwable: Throwable?) {
            when (level) {
                LEVEL_INFO -> Log.i(tag, message, throwable)
                LEVEL_WARN -> Log.w(tag, message, throwable)
                LEVEL_ERROR -> Log.e(tag, message, throwable)
            }
        }
    }

    private class CallerInfoLogSink : LogSink {
        override fun write(level: Int, tag: String, message: String?) {
            // Index 3 skips this write, Logger.log and the public level method, so the frame is
            // the code that called Logger; adding or removing a wrapper layer shifts it to the
            // wrong frame.
            val st = Throwable().stackTrace[3]
            val fullMessage = "(${st.fileName}:${st.lineNumber}) $message"
            when (level) {
                LEVEL_VERBOSE -> Log.v(tag, fullMessage)
                LEVEL_DEBUG -> Log.d(tag, fullMessage)
                LEVEL_INFO -> Log.i(tag, fullMessage)
                LEVEL_WARN -> Log.w(tag, fullMessage)
                LEVEL_ERROR -> Log.e(tag, fullMessage)
            }
        }

        override fun write(level: Int, tag: String, message: String?, throwable: Throwable?) {
            val st = Throwable().stackTrace[3]
            val fullMessage = "(${st.fileName}:${st.lineNumber}) $message"
            when (level) {
                LEVEL_VERBOSE -> Log.v(tag, fullMessage, throwable)
                LEVEL_DEBUG -> Log.d(tag, fullMessage, throwable)
                LEVEL_INFO -> Log.i(tag, fullMessage, throwable)
                LEVEL_WARN -> Log.w(tag, fullMessage, throwable)
                LEVEL_ERROR -> Log.e(tag, fullMessage, throwable)
            }
        }
    }

}
