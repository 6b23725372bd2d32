package com.dranerel.aptrentchart;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dranerel.aptrentchart.helper.AptRentOpenApiHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import rentapi.RentApiServer;

/** Test helper: the rent API stand-in on rows dated relative to today, and waiting for the month threads. */
public class RentApi {

    private final List<String> lines = new ArrayList<>();

    public RentApi() {
        // Column order here must match the join order in row(); each row carries these twelve
        // fields.
        lines.add("건축년도\t년\t법정동\t보증금액\t아파트\t월\t월세금액\t일\t전용면적\t지번\t지역코드\t층");
    }

    /** One trade monthsAgo months before this month (0 = this month, day 1). */
    public RentApi row(String lcode, String dong, String name, int monthsAgo, int day, String deposit, String rental, String area, String floor) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // Only the year and month of cal are written; the trade day comes from the day argument.
        cal.add(Calendar.MONTH, -monthsAgo);
        lines.add(String.join("\t", "2005", String.valueOf(cal.get(Calendar.YEAR)), dong, deposit, name,
                String.valueOf(cal.get(Calendar.MONTH) + 1), rental, String.valueOf(day), area, "1", lcode, floor));
        return this;
    }

    /** Starts the server on the rows and points the app's setting at it. */
    public HttpServer start() throws IOException {
        File file = File.createTempFile("rent", ".tsv");
        file.deleteOnExit();
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        // Port 0 takes any free port; the URL below uses the one actually bound.
        HttpServer server = RentApiServer.start(file.toPath(), 0);
        // A JVM-wide property, so it stays set until a test overwrites it.
        System.setProperty(AptRentOpenApiHelper.URL_SETTING,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/getRTMSDataSvcAptRent");
        return server;
    }

    /** Runs the main looper until the condition holds (the worker threads post to it). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 s; on timeout it returns quietly and the caller's
        // assertions fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs what the threads posted after the last check.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
