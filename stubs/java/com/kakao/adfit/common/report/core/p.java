package com.kakao.adfit.common.report.core;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the ad SDK's crash report manager. The ad network's report server is not rebuilt:
 * a report is kept as pending on the device (one JSON line in a file under the app's files dir),
 * and a(null), the sending, writes the pending reports to the Android log and clears them.
 */
public final class p {
    private static final String TAG = "MobileReportLib";
    private static final String FILE_NAME = "adfit_pending_reports";
    private static final p INSTANCE = new p();

    private Context context;
    private CrashDataCollector collector;
    private boolean handlerSet;

    public static p a() {
        return INSTANCE;
    }

    public synchronized void a(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        Time start = new Time();
        start.setToNow();
        collector = new CrashDataCollector(this.context, start);
    }

    public synchronized CrashDataCollector f() {
        return collector;
    }

    /**
     * Keeps the ad SDK's uncaught crashes as pending reports, then hands them to the previous handler.
     */
    public synchronized void d() {
        if (handlerSet) {
            return;
        }
        handlerSet = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, t) -> {
            try {
                d report = f().createCrashData(t);
                if (report != null) {
                    a(report);
                }
            } catch (Throwable ignored) {
            }
            if (previous != null) {
                previous.uncaughtException(thread, t);
            }
        });
    }

    public synchronized void a(d report) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        try {
            if (report != null) {
                try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
                    out.write(new JSONObject(report.a).toString() + "\n");
                }
            } else if (file.exists()) {
                try (BufferedReader in = new BufferedReader(
                        new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        Log.i(TAG, "[pending report] " + line);
                    }
                }
                file.delete();
            }
        } catch (IOException ex) {
            Log.e(TAG, "[report] " + ex.getLocalizedMessage());
        }
    }
}
