/*
 * Drives SelaptActivity under Robolectric against a local rent server fed by RentApi rows. It
 * checks the sido, sigungu and dong spinner cascade, the complex list a dong search builds, check
 * toggling, and the result handed back to MainActivity. It also checks how cancelled, superseded
 * and partly failing month searches are handled. The helper pick moves spinners, idles the main
 * looper so the selection callbacks run, optionally joins the activity's worker threads, and reads
 * each list row back. Each test starts its own server, which stop shuts down afterwards.
 */
package com.dranerel.aptrentchart;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranerel.aptrentchart.bean.AptRentVo;
import com.dranerel.aptrentchart.fragments.FragmentsActivity;
import com.dranerel.aptrentchart.helper.AptRentOpenApiHelper;
import com.dranerel.aptrentchart.helper.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SelaptActivityTest {

    private HttpServer server;

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    /** Picks spinner1..3 entries (-1 keeps one), waits for the month threads if asked; gives the rows as name/gubun[/on]. */
    private static ArrayList<String> pick(SelaptActivity a, boolean wait, int... positions) throws InterruptedException {
        // Spinner ids in cascade order; a negative position leaves that spinner untouched, so
        // later calls can change only the dong.
        int[] ids = {R.id.spinner1, R.id.spinner2, R.id.spinner3};
        for (int i = 0; i < positions.length; i++) {
            if (positions[i] < 0) continue;
            ((Spinner) a.findViewById(ids[i])).setSelection(positions[i]);
            // Idling after each selection lets its listener fill the next spinner before that one
            // is set.
            shadowOf(getMainLooper()).idle();
        }
        // Worker threads are found by their class being nested in SelaptActivity; joining them and
        // then idling lets their posted results reach the list.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (wait && t.getClass().getEnclosingClass() == SelaptActivity.class) t.join();
        }
        shadowOf(getMainLooper()).idle();
        ArrayList<String> rows = new ArrayList<>();
        Adapter adapter = ((ListView) a.findViewById(R.id.lvApt)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are built straight from the adapter, so the check mark is read from
            // imgCheckOn's visibility without any layout pass.
            View row = adapter.getView(i, null, null);
            rows.add(((TextView) row.findViewById(R.id.tv_name)).getText() + "/" + ((TextView) row.findViewById(R.id.tGubun)).getText()
                    + (row.findViewById(R.id.imgCheckOn).getVisibility() == View.VISIBLE ? "/on" : ""));
        }
        return rows;
    }

    @Test
    public void pickedComplexesComeBackToMainWhichOpensTheTappedOne() throws Exception {
        // Trades in one sigungu: 래미안 this month, 역삼자이 three and eleven months ago, and 옛단지 twelve
        // months ago, which is outside the twelve months searched. 개포자이 is in another dong.
        server = new RentApi().row("11680", "역삼동", "래미안", 0, 3, "50000", "0", "84.9", "5")
                .row("11680", "역삼동", "역삼자이", 3, 9, "10000", "120", "59.9", "2")
                .row("11680", "역삼동", "역삼자이", 11, 9, "20000", "0", "59.9", "8")
                .row("11680", "역삼동", "옛단지", 12, 1, "20000", "0", "59.9", "8")
                .row("11680", "개포동", "개포자이", 1, 4, "30000", "0", "84.9", "3").start();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_select).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        SelaptActivity a = Robolectric.buildActivity(SelaptActivity.class, started.intent).setup().get();

        pick(a, false, 1);
        Adapter sigungu = ((Spinner) a.findViewById(R.id.spinner2)).getAdapter();
        // The sigungu spinner lists its prompt first, then names in sorted order.
        assertEquals(Arrays.asList(a.getString(R.string.prompt2), "강남구", "서초구"), Arrays.asList(sigungu.getItem(0), sigungu.getItem(1), sigungu.getItem(2)));
        pick(a, false, -1, 1);
        Adapter dong = ((Spinner) a.findViewById(R.id.spinner3)).getAdapter();
        assertEquals(4, dong.getCount());
        assertEquals(a.getString(R.string.prompt3), dong.getItem(0));
        assertEquals("역삼동", dong.getItem(3));
        // Picking 역삼동 lists each complex with a trade in the span once: 역삼자이 shows once for two
        // trades, 옛단지 is out of range and 개포자이 belongs to 개포동.
        assertEquals(Arrays.asList("래미안/아파트", "역삼자이/아파트"), pick(a, true, -1, -1, 3));

        ListView lv = a.findViewById(R.id.lvApt);
        // Tapping row 1 once and row 0 twice leaves only 역삼자이 checked, so a second tap unchecks a
        // row.
        lv.performItemClick(null, 1, 1);
        lv.performItemClick(null, 0, 0);
        lv.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("래미안/아파트", "역삼자이/아파트/on"), pick(a, false));
        // The select button finishes with RESULT_OK and only the checked complexes as parallel
        // name and gubun lists, plus the sigungu code and the sido, sigungu and dong address.
        a.findViewById(R.id.btnsel).performClick();
        assertTrue(a.isFinishing());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(Arrays.asList("역삼자이"), result.getStringArrayListExtra("apt_name"));
        assertEquals(Arrays.asList("아파트"), result.getStringArrayListExtra("apt_gubun"));
        assertEquals("11680", result.getStringExtra("local_code"));
        assertEquals("서울특별시 강남구 역삼동", result.getStringExtra("address"));

        // Feeding that result to MainActivity checks the round trip: the row joins name and gubun,
        // and a tap forwards the shared code and address with a twelve-month span.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        ListView selected = main.findViewById(R.id.lv_selected);
        assertEquals("역삼자이 (아파트)", selected.getAdapter().getItem(0));
        selected.performItemClick(null, 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FragmentsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("11680", next.getStringExtra("local_code"));
        assertEquals("역삼자이", next.getStringExtra("apt_name"));
        assertEquals("서울특별시 강남구 역삼동", next.getStringExtra("apt_address"));
        assertEquals("아파트", next.getStringExtra("apt_gubun"));
        assertEquals(12, next.getIntExtra("search_months", 0));
    }

    @Test
    public void promptEntryCancelsSearchAndClearsList() throws Exception {
        server = new RentApi().row("11680", "역삼동", "역삼자이", 0, 3, "50000", "0", "84.9", "5").start();
        SelaptActivity a = Robolectric.setupActivity(SelaptActivity.class);
        // A full pick finds the one complex; choosing the sido prompt again empties the list and
        // leaves sigungu and dong with their prompt alone.
        assertEquals(1, pick(a, true, 1, 1, 3).size());
        assertEquals(0, pick(a, true, 0).size());
        assertEquals(1, ((Spinner) a.findViewById(R.id.spinner2)).getAdapter().getCount());
        assertEquals(1, ((Spinner) a.findViewById(R.id.spinner3)).getAdapter().getCount());

        pick(a, true, 1, 1, 3);
        View progress = a.findViewById(R.id.ll_progress);
        // The socket is bound but never answers, so the month requests stay open, the search keeps
        // running and progress stays visible.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty(AptRentOpenApiHelper.URL_SETTING, "http://127.0.0.1:" + silent.getLocalPort() + "/x");
            pick(a, false, -1, -1, 1);
            assertEquals(View.VISIBLE, progress.getVisibility());
            // Choosing the dong prompt mid-search clears the list and hides progress at once,
            // without waiting for the pending requests.
            assertEquals(0, pick(a, false, -1, -1, 0).size());
            assertEquals(View.GONE, progress.getVisibility());
        }
        // Once the socket closes and the abandoned workers are joined, their late failures neither
        // refill the list nor show progress again.
        assertEquals(0, pick(a, true).size());
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void repliesOfAnEarlierSearchNeitherEndNorFillTheNextOne() throws Exception {
        server = new RentApi().row("11680", "역삼동", "역삼자이", 0, 3, "50000", "0", "84.9", "5").start();
        String api = System.getProperty(AptRentOpenApiHelper.URL_SETTING);
        SelaptActivity a = Robolectric.setupActivity(SelaptActivity.class);
        View progress = a.findViewById(R.id.ll_progress);
        ArrayList<Socket> held = new ArrayList<>();
        ArrayList<Thread> earlier = new ArrayList<>();
        try (ServerSocket first = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
             ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty(AptRentOpenApiHelper.URL_SETTING, "http://127.0.0.1:" + first.getLocalPort() + "/x");
            // The first search goes to a server that accepts connections but never replies, so its
            // month threads wait inside their requests.
            pick(a, false, 1, 1, 1);
            first.setSoTimeout(10000);
            // Twelve accepts: one connection per month of the span.
            for (int i = 0; i < 12; i++) held.add(first.accept()); // each month of the first search waits
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getClass().getEnclosingClass() == SelaptActivity.class) earlier.add(t);
            }
            System.setProperty(AptRentOpenApiHelper.URL_SETTING, "http://127.0.0.1:" + silent.getLocalPort() + "/x");
            // A second dong is picked while the first search is pending, and its requests hang on
            // a silent socket.
            pick(a, false, -1, -1, 2);
            // Closing the first server and its held sockets makes the earlier threads fail;
            // joining them lets those failures run before the checks.
            first.close();
            for (Socket s : held) s.close();
            for (Thread t : earlier) t.join();
            // Endings of the superseded search must not end the current one, so the list stays
            // empty and progress stays visible.
            assertEquals(0, pick(a, false).size());
            assertEquals(View.VISIBLE, progress.getVisibility());

            System.setProperty(AptRentOpenApiHelper.URL_SETTING, api);
            // A third pick goes to the working server while the second search still hangs; closing
            // the silent socket afterwards fails the second search, whose endings must not clear
            // the third search's result.
            pick(a, false, -1, -1, 3);
        }
        assertEquals(Arrays.asList("역삼자이/아파트"), pick(a, true));
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void failedMonthLeavesOthersAndAddressDropsSigunguEqualToSido() throws Exception {
        // A failed month drops only its own rows: 보람아파트 from the previous month still lists, and
        // 깨진달단지 does not.
        server = new RentApi().row("36110", "보람동", "보람아파트", 1, 3, "50000", "0", "84.9", "5")
                .row("36110", "보람동", "깨진달단지", 2, 3, "x", "0", "84.9", "5").start(); // the stand-in fails that month
        SelaptActivity a = Robolectric.setupActivity(SelaptActivity.class);
        // Sido 3 is 세종특별자치시; the returned address omits a sigungu that equals the sido, so it
        // reads sido then dong.
        assertEquals(Arrays.asList("보람아파트/아파트"), pick(a, true, 3, 1, 1));
        ((ListView) a.findViewById(R.id.lvApt)).performItemClick(null, 0, 0);
        a.findViewById(R.id.btnsel).performClick();
        assertEquals("세종특별자치시 보람동", shadowOf(a).getResultIntent().getStringExtra("address"));
        assertEquals("36110", shadowOf(a).getResultIntent().getStringExtra("local_code"));
    }

    @Test
    public void helperTrimsThePaddedValues() throws Exception {
        server = new RentApi().row("11680", "역삼동", "역삼자이", 0, 3, "40000", "0", "84.97", "12")
                .row("11680", "역삼동", "래미안", 0, 9, "1000", "150", "59.9", "2").start();
        ArrayList<String> ym = Utils.getYearMonthList(1);
        // The helper is called directly for the current month, outside any activity.
        ArrayList<AptRentVo> list = AptRentOpenApiHelper.getAptRentList("11680", ym.get(0));
        assertEquals(2, list.size());
        AptRentVo vo = list.get(0);
        // The deposit sent as 40000 arrives as "40,000" and keeps its comma, and a rental of "0"
        // makes the row 전세.
        assertEquals(Arrays.asList("40,000", "0", "역삼동", "역삼자이", "84.97", "12", "아파트", "전세"),
                Arrays.asList(vo.getDeposit(), vo.getRental(), vo.getDong(), vo.getName(), vo.getArea(), vo.getFloor(), vo.getGubun(), vo.getRentType()));
        // The trade date is the span's yyyyMM followed by day 3 padded to "03".
        assertEquals(ym.get(0) + "03", vo.getTradeDate());
        assertEquals(Arrays.asList("150", "월세"), Arrays.asList(list.get(1).getRental(), list.get(1).getRentType()));
    }
}
