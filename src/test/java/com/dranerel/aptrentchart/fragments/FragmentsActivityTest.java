/*
 * Drives the rent chart activity under Robolectric against an HttpServer that RentApi starts with
 * the given rows, then checks what the tabs at indices 0 through 6 show. Every test goes through
 * open, which builds the activity from an intent and waits for the progress view to hide and for
 * the first tab's list to get an adapter; tabs are then read by index. Helpers turn button rows,
 * list rows and chart data sets into bracketed strings, so one assertEquals checks both order and
 * content. Search results are kept in MyData's static lists, and reset clears them before and
 * after each test so no test sees another's data or server.
 */
package com.dranerel.aptrentchart.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dranerel.aptrentchart.MyData;
import com.dranerel.aptrentchart.MyMarkerView;
import com.dranerel.aptrentchart.R;
import com.dranerel.aptrentchart.RentApi;
import com.dranerel.aptrentchart.bean.AptRentVo;
import com.dranerel.aptrentchart.bean.RankAptVo;
import com.dranerel.aptrentchart.helper.Utils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class FragmentsActivityTest {

    /**
     * Region code sent as the local_code extra and given to every row except D's. D therefore lies
     * outside the searched region, so the region has eight trades, not nine.
     */
    private static final String L = "11680";
    /**
     * Started by open or by a test, and stopped in reset, so a test that fails midway still stops
     * it.
     */
    private HttpServer server;
    /**
     * Kept so a test can drive the activity's later lifecycle steps (pause, stop, destroy) after
     * open returns.
     */
    private ActivityController<FragmentsActivity> controller;

    /**
     * Runs both before and after each test. MyData's lists are static and outlive an activity,
     * which keptDataIsReused relies on, so they must be emptied and the current selection blanked
     * between tests.
     */
    @Before
    @After
    public void reset() {
        if (server != null) server.stop(0);
        MyData.myLocalDataList.clear();
        MyData.setCurrentData("", "", "", "", 0);
    }

    /** A: 전세 84.97 x2 and 9.5, 월세 59.92 x2; B and C in the same sigungu; D in another. */
    private static RentApi base() {
        // Each row's fourth number orders the trades: the list tab shows A's rows in the order 1,
        // 2, 3, 4, 5, and the season tab puts 1 in the second-to-last month. Amounts are in 만원, so
        // 62000 reads as 6억2천만원, and a rent of 0 is shown as 전세.
        return new RentApi()
                .row(L, "역삼동", "A", 1, 21, "62000", "0", "84.97", "15")
                .row(L, "역삼동", "A", 3, 12, "60000", "0", "84.97", "12")
                .row(L, "역삼동", "A", 2, 5, "10000", "150", "59.92", "7")
                .row(L, "역삼동", "A", 4, 3, "35000", "0", "9.5", "2")
                .row(L, "역삼동", "A", 5, 8, "5000", "80", "59.92", "3")
                .row(L, "역삼동", "B", 2, 2, "45000", "0", "59.76", "3")
                .row(L, "개포동", "C", 6, 9, "90000", "0", "114.5", "10")
                .row(L, "개포동", "C", 6, 10, "20000", "100", "84.9", "4")
                .row("11650", "반포동", "D", 1, 1, "99000", "0", "84", "1");
    }

    /**
     * Every search covers the last 12 months at one fixed address, so subtitles end in 지난 12개월 /
     * 역삼동 754; only the complex name and housing type vary.
     */
    private static Intent intent(String apt, String gubun) {
        return new Intent(RuntimeEnvironment.getApplication(), FragmentsActivity.class)
                .putExtra("local_code", L).putExtra("apt_name", apt).putExtra("apt_address", "역삼동 754")
                .putExtra("apt_gubun", gubun).putExtra("search_months", 12);
    }

    /**
     * A null api opens with no server, for searches that must be answered from MyData. The method
     * returns only once tab 0 is filled, so other tabs need their own waits.
     */
    private FragmentsActivity open(RentApi api, String apt) throws Exception {
        if (api != null) server = api.start();
        controller = Robolectric.buildActivity(FragmentsActivity.class, intent(apt, "아파트")).setup();
        FragmentsActivity a = controller.get();
        TradeListFragment list = tab(a, 0);
        RentApi.idleUntil(() -> a.llProgress.getVisibility() == View.GONE && list.lvTradelist.getAdapter() != null);
        return a;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T tab(FragmentsActivity a, int i) {
        // Relies on the fragment manager listing the tab fragments in tab order. A wrong index
        // surfaces as a ClassCastException where the caller assigns the result.
        return (T) a.getSupportFragmentManager().getFragments().get(i);
    }

    /** Taps a button or box and waits for its handler to set a new adapter. */
    private static void tap(View v, ListView list) throws InterruptedException {
        // The handler must install a new adapter object. If it only refreshed the old one, the
        // identity check below would never hold.
        Object old = list.getAdapter();
        v.performClick();
        RentApi.idleUntil(() -> list.getAdapter() != old);
    }

    private static String texts(ViewGroup buttons) {
        List<String> out = new ArrayList<>();
        // Buttons are read in child order, so the result also checks the order the fragment added
        // them, with 전체 ahead of the dongs.
        for (int i = 0; i < buttons.getChildCount(); i++) out.add(((TextView) buttons.getChildAt(i)).getText().toString());
        return out.toString();
    }

    private static String rows(ListView list, int id) {
        List<String> out = new ArrayList<>();
        // Rows come straight from the adapter with no recycled view, so every row is read, not
        // just those a ListView would have on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        return out.toString();
    }

    private static <T> String map(List<T> items, Function<T, Object> f) {
        List<Object> out = new ArrayList<>();
        for (T t : items) out.add(f.apply(t));
        return out.toString();
    }

    private static String areas(List<RankAptVo> list) {
        // A TreeSet sorts and drops repeats, so a list of 8 rows at 60 and 22 rows at 59 prints as
        // [59, 60].
        TreeSet<String> out = new TreeSet<>();
        for (RankAptVo r : list) out.add(r.aptArea);
        return out.toString();
    }

    private static String labels(LineChart chart) {
        List<String> out = new ArrayList<>();
        LineData d = chart.getData();
        // Each entry is a data set's label and point count, such as 84=2 for the two 전세 trades of
        // 84.97 ㎡. getData must not be null here; tests that expect no data use assertNull
        // instead.
        for (int i = 0; i < d.getDataSetCount(); i++) out.add(d.getDataSetByIndex(i).getLabel() + "=" + d.getDataSetByIndex(i).getEntryCount());
        return out.toString();
    }

    @Test
    public void tradeListTabShowsEachRentTypeNewestFirstInKoreanAmounts() throws Exception {
        TradeListFragment f = tab(open(base(), "A"), 0);
        // Only the rent types A has get buttons, placed after 전체.
        assertEquals("[전체, 월세, 전세]", texts(f.llRentType));
        assertEquals("[전세 6억2천만원, 월세 1억원/1백5십만원, 전세 6억원, 전세 3억5천만원, 월세 5천만원/8십만원]",
                rows(f.lvTradelist, R.id.tv_deposit_rental));
        assertEquals("[15층, 7층, 12층, 2층, 3층]", rows(f.lvTradelist, R.id.tv_floor));
        // Child 1 is 월세 and child 2 is 전세, following the button order checked above. Each tap
        // leaves only that type's rows.
        tap(f.llRentType.getChildAt(1), f.lvTradelist);
        assertEquals("[월세 1억원/1백5십만원, 월세 5천만원/8십만원]", rows(f.lvTradelist, R.id.tv_deposit_rental));
        tap(f.llRentType.getChildAt(2), f.lvTradelist);
        assertEquals("[전세 6억2천만원, 전세 6억원, 전세 3억5천만원]", rows(f.lvTradelist, R.id.tv_deposit_rental));
    }

    @Test
    public void depositTabListsAnAreasTradesAndHighlightsATappedRow() throws Exception {
        MultiChartFragment f = tab(open(base(), "A"), 1);
        // The deposit tab fills after open returns, so it gets its own wait.
        RentApi.idleUntil(() -> f.lvTradelist.getAdapter() != null);
        // Area buttons cut the area to a whole number without rounding: 9.5 gives 9 and 84.97
        // gives 84. 59.92 is absent because those trades are 월세. The first button starts selected,
        // so the list shows the single 9.5 trade.
        assertEquals("[9, 84]", texts(f.llArea));
        assertEquals("[3억5천만원]", rows(f.lvTradelist, R.id.tv_deposit));
        tap(f.llArea.getChildAt(1), f.lvTradelist);
        assertEquals("[6억2천만원, 6억원]", rows(f.lvTradelist, R.id.tv_deposit));
        assertEquals("[84=2]", labels(f.lineChart));
        // Clicking position 1 highlights the second row, 6억원, whose chart value is the raw deposit
        // 60000.
        f.lvTradelist.performItemClick(null, 1, 1);
        assertEquals(60000f, f.lineChart.getHighlighted()[0].getY(), 0f);
    }

    @Test
    public void monthlyRentTabListsAnAreasTradesAndHighlightsTheRent() throws Exception {
        MultiChart2Fragment f = tab(open(base(), "A"), 2);
        RentApi.idleUntil(() -> f.lvTradelist.getAdapter() != null);
        // The 월세 tab has only the 59 button, from A's two 59.92 trades. Its list puts spaces
        // around the slash, unlike tab 0.
        assertEquals("[59]", texts(f.llArea));
        assertEquals("[1억원 / 1백5십만원, 5천만원 / 8십만원]", rows(f.lvTradelist, R.id.tv_deposit_rental));
        assertEquals("[59=2]", labels(f.lineChart));
        // Here the highlighted value is the rent (80 for the second row), not the deposit.
        f.lvTradelist.performItemClick(null, 1, 1);
        assertEquals(80f, f.lineChart.getHighlighted()[0].getY(), 0f);
    }

    @Test
    public void lineChartTabDrawsALinePerAreaAndMarksAHighlightedTrade() throws Exception {
        LineChartFragment f = tab(open(base(), "A"), 3);
        // Only 전세 trades are drawn, one line per whole-number area: 9 with one point and 84 with
        // two.
        assertEquals("[9=1, 84=2]", labels(f.lineChart));
        AptRentVo newest = null;
        // Deposits in MyData carry thousands separators, so the raw 62000 is matched as 62,000.
        for (AptRentVo vo : MyData.getMainlist()) if ("62,000".equals(vo.getDeposit())) newest = vo;
        // The x value comes from the trade's own getX with the start of the 12-month span. Data
        // set 1 is the 84 line, by the label order above.
        f.lineChart.highlightValue(Float.parseFloat(newest.getX(Utils.getStartDateByYearMonthDay(12))), 1);
        // The marker view is read from the chart through reflection, to check the text it was
        // filled with for this highlight.
        Field marker = LineChart.class.getDeclaredField("marker");
        marker.setAccessible(true);
        MyMarkerView mv = (MyMarkerView) marker.get(f.lineChart);
        // The title pairs the trade date (built from its year, month and the row's day 21) with
        // the complex name. The content joins area, floor, type and amount.
        assertEquals(Utils.getYearMonthDay(newest.getYear(), newest.getMonth(), "21") + " A",
                ((TextView) mv.findViewById(R.id.tv_marker_title)).getText().toString());
        assertEquals("84.97㎡ 15층 전세 6억2천만원", ((TextView) mv.findViewById(R.id.tv_marker_content)).getText().toString());
    }

    @Test
    public void depositRankTabRanksTheDongTheComplexAndTheSigungu() throws Exception {
        TradeRankFragment f = tab(open(base(), "A"), 4);
        // open waits only on tab 0, so this tab's lists are waited on here.
        RentApi.idleUntil(() -> f.rankListDongs.size() > 0);
        assertEquals("[전체, 개포동, 역삼동]", texts(f.llDong));
        // With 전체 selected at start, the dong list ranks every 전세 trade in the region by deposit:
        // C's 90,000 comes first, and 월세 rows and D are left out.
        assertEquals("[90,000, 62,000, 60,000, 45,000, 35,000]", rows(f.lvRankList, R.id.tv_price));
        assertEquals("[62,000, 60,000, 35,000]", map(f.rankListApt, r -> r.aptPrice));
        assertEquals("[90,000, 62,000, 60,000, 45,000, 35,000]", map(f.rankListSigungu, r -> r.aptPrice));
        // Child 2 is 역삼동, which keeps A's three 전세 trades and B's 45,000, in price order.
        tap(f.llDong.getChildAt(2), f.lvRankList);
        assertEquals("[A, A, B, A]", rows(f.lvRankList, R.id.tv_aptname));
        // One line each for the chosen dong, the complex and the district, with 4, 3 and 5 trades.
        assertEquals("[역삼동=4, A=3, 강남구=5]", labels(f.lineChart));
    }

    @Test
    public void tradeCountTabRanksComplexesOfTheDongBesideTheComplexAndSigungu() throws Exception {
        TradeAmountFragment f = tab(open(base(), "A"), 5);
        RentApi.idleUntil(() -> f.rankListDongs.size() > 0);
        assertEquals("[전체, 개포동, 역삼동]", texts(f.llDong));
        // This tab counts trades of every rent type per complex, sorted by count: A has 5, C has 2
        // and B has 1.
        assertEquals("[A, C, B]", rows(f.lvRankList, R.id.tv_aptname));
        assertEquals("[5, 2, 1]", rows(f.lvRankList, R.id.tv_floor));
        assertEquals("[2005년 입주, 2005년 입주, 2005년 입주]", rows(f.lvRankList, R.id.tv_buildyear));
        // Here the complex's own list holds 30 entries, the last one carrying A's 5 trades, and
        // the chart's A line has 30 points to match.
        assertEquals(30, f.rankListApt.size());
        assertEquals(5, f.rankListApt.get(29).count);
        assertEquals("[A=5, C=2, B=1]", map(f.rankListSigungu, r -> r.aptName + "=" + r.count));
        // Child 1 is 개포동, which keeps only C.
        tap(f.llDong.getChildAt(1), f.lvRankList);
        assertEquals("[C=2]", map(f.rankListDongs, r -> r.aptName + "=" + r.count));
        assertEquals("[개포동=1, A=30, 강남구=3]", labels(f.lineChart));
    }

    @Test
    public void seasonTabCountsEveryMonthOfTheSpan() throws Exception {
        SeasonFragment f = tab(open(base(), "A"), 6);
        RentApi.idleUntil(() -> f.seasonListDongs.size() > 0);
        assertEquals("[전체, 개포동, 역삼동]", texts(f.llDong));
        // One entry per month of the 12-month span, oldest first, in the order
        // Utils.getYearMonthList gives.
        assertEquals(Utils.getYearMonthList(12).toString(), map(f.seasonListDongs, s -> s.tradeYear + s.tradeMonth));
        // With 전체 selected, the counts cover the region. C's two trades numbered 6 land at index
        // 5, the trades numbered 2 (A's and B's) at index 9, and the one numbered 1 at index 10.
        // The current month, index 11, has none.
        assertEquals("[0, 0, 0, 0, 0, 2, 1, 1, 1, 2, 1, 0]", map(f.seasonListDongs, s -> s.count));
        // The complex's list counts A's trades numbered 1 to 5 once each, at indices 10 down to 6.
        assertEquals("[0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 0]", map(f.seasonListApt, s -> s.count));
        assertEquals("[0, 0, 0, 0, 0, 2, 1, 1, 1, 2, 1, 0]", map(f.seasonListSigungu, s -> s.count));
        tap(f.llDong.getChildAt(1), f.lvSeasonList);
        // After choosing 개포동, only C's two trades remain, both in one month.
        assertEquals("[0 건, 0 건, 0 건, 0 건, 0 건, 2 건, 0 건, 0 건, 0 건, 0 건, 0 건, 0 건]", rows(f.lvSeasonList, R.id.tv_count));
        // Every line has 12 points, one per month, including months with zero.
        assertEquals("[개포동=12, A=12, 강남구=12]", labels(f.lineChart));
        // A negative x still gets a label from the axis formatter instead of an error.
        assertEquals("e", f.lineChart.getXAxis().getValueFormatter().getAxisLabel(-1, f.lineChart.getXAxis()));
    }

    @Test
    public void keptDataIsReusedAndTitlesFollowTheTab() throws Exception {
        FragmentsActivity a = open(base(), "A");
        assertEquals("아파트 - 전월세 - A", a.tvTitle1.getText().toString());
        // The subtitle counts A's five trades.
        assertEquals("총 5건 / 지난 12개월 / 역삼동 754", a.tvTitle2.getText().toString());
        a.tabLayout.getTabAt(5).select();
        // Tab 5 titles the whole district and counts the region's eight trades, with no address.
        assertEquals("아파트 - 전월세 - 강남구 전체", a.tvTitle1.getText().toString());
        assertEquals("총 8건 / 지난 12개월", a.tvTitle2.getText().toString());
        a.tabLayout.getTabAt(2).select();
        assertEquals("아파트 - 전월세 - A", a.tvTitle1.getText().toString());
        // Destroying the activity empties MyData.mLocalList, while the search itself stays in
        // myLocalDataList.
        controller.pause().stop().destroy();
        assertEquals(0, MyData.mLocalList.size());

        // With the server stopped, the second search can only be answered from the kept data.
        server.stop(0);
        a = open(null, "B");
        // A search for B in the same region and span reuses the one kept entry instead of adding
        // another.
        assertEquals(1, MyData.myLocalDataList.size());
        assertEquals("총 1건 / 지난 12개월 / 역삼동 754", a.tvTitle2.getText().toString());
        TradeRankFragment rank = tab(a, 4);
        RentApi.idleUntil(() -> rank.rankListDongs.size() > 0);
        // B's single 전세 trade is 45,000, while the region list still holds all five 전세 trades.
        assertEquals("[45,000]", map(rank.rankListApt, r -> r.aptPrice));
        assertEquals(5, rank.rankListSigungu.size());
    }

    @Test
    public void searchesThatFetchNoMonthOrMissOneEndAndAreNotKeptPartly() throws Exception {
        FragmentsActivity a = open(new RentApi().row(L, "역삼동", "A", 1, 21, "62000", "0", "84.97", "15")
                .row(L, "역삼동", "A", 2, 3, "x", "0", "84.97", "5"), "A"); // the stand-in fails that month
        // The good row still reaches the title, but a search with a failed month is not kept at
        // all.
        assertEquals("총 1건 / 지난 12개월 / 역삼동 754", a.tvTitle2.getText().toString());
        assertEquals(0, MyData.myLocalDataList.size());
        controller.pause().stop().destroy();

        // A second search, now with the 연립 type, must still end with the progress view hidden and
        // zero trades counted.
        controller = Robolectric.buildActivity(FragmentsActivity.class, intent("A", "연립")).setup();
        // Nothing here waits on a condition, so posted main-thread work is run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, controller.get().llProgress.getVisibility());
        assertEquals("총 0건 / 지난 12개월 / 역삼동 754", controller.get().tvTitle2.getText().toString());
    }

    @Test
    public void repliesAfterBackNeitherFillTheTabsNorKeepTheData() throws Exception {
        server = base().start();
        // The activity is created, started and resumed without idling the main looper, so the
        // results of its fetches stay queued.
        controller = Robolectric.buildActivity(FragmentsActivity.class, intent("A", "아파트")).create().start().resume();
        // Joins each thread whose class is nested in FragmentsActivity, so every fetch has its
        // reply before back is pressed.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getEnclosingClass() == FragmentsActivity.class) t.join();
        }
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // The queued results run only now, after the activity is gone. They must neither keep data
        // nor fill lists.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, MyData.myLocalDataList.size());
        assertEquals(0, MyData.mLocalList.size());
    }

    @Test
    public void ranksKeepThe30TopAndEachAreaBoxFiltersItsAreas() throws Exception {
        RentApi api = new RentApi();
        String[] sizes = {"60", "60.01", "85", "85.01"};
        // A gets 35 전세 trades: trade i has deposit 1000 × i and area sizes[i % 4]. The eight with
        // i divisible by 4 are at 60; the rest are above 60.
        for (int i = 1; i <= 35; i++) api.row(L, "역삼동", "A", 1 + i % 11, 1 + i % 28, String.valueOf(1000 * i), "0", sizes[i % 4], "1");
        // Complex Ki gets i % 3 + 1 trades at 59, so the 33 complexes with i % 3 == 2 have three
        // each. That is more than the list can hold.
        for (int i = 1; i <= 100; i++)
            for (int n = 0; n <= i % 3; n++) api.row(L, "개포동", "K" + i, 1 + n, 2, "500", "0", "59", "1");
        FragmentsActivity a = open(api, "A");

        TradeAmountFragment amount = tab(a, 5);
        RentApi.idleUntil(() -> amount.rankListDongs.size() > 0);
        // The count ranks keep 30 complexes: A with 35, then 29 of the 33 complexes that have
        // three.
        String top = "35" + ", 3".repeat(29);
        assertEquals("[" + top + "]", map(amount.rankListDongs, r -> r.count));
        assertEquals("[" + top + "]", map(amount.rankListSigungu, r -> r.count));

        TradeRankFragment f = tab(a, 4);
        RentApi.idleUntil(() -> f.rankListDongs.size() > 0);
        assertEquals(30, f.rankListDongs.size());
        // Deposits 35,000 down to 6,000 are the top 30 of A's 35, and all of them outrank every
        // 500 trade.
        assertEquals("35,000", f.rankListDongs.get(0).aptPrice);
        assertEquals("6,000", f.rankListDongs.get(29).aptPrice);
        assertEquals(30, f.rankListApt.size());
        assertEquals(30, f.rankListSigungu.size());
        // Tapping the ≤60 box drops A's eight trades at 60 and all of K's trades at 59, leaving
        // A's 27, which is below the cap.
        tap(f.cbLess60, f.lvRankList);
        assertEquals(27, f.rankListDongs.size());
        assertEquals("[60.01, 85, 85.01]", areas(f.rankListDongs));
        // Clearing the middle box as well removes 60.01 and 85, so 85 counts as middle and only
        // 85.01 is over 85.
        tap(f.cbBetween6085, f.lvRankList);
        assertEquals("[85.01]", areas(f.rankListSigungu));
        // With only the ≤60 box on, A's eight trades at 60 (32,000 down to 4,000) rank first, and
        // 22 of K's 500 trades fill out the 30.
        tap(f.cbLess60, f.lvRankList);
        tap(f.cbOver85, f.lvRankList);
        assertEquals(30, f.rankListDongs.size());
        assertEquals("[59, 60]", areas(f.rankListDongs));
        assertEquals("[60]", areas(f.rankListApt));
        // With no box on, nothing is ranked and the chart has no data.
        tap(f.cbLess60, f.lvRankList);
        assertEquals(0, f.rankListDongs.size());
        assertNull(f.lineChart.getData());
    }

    @Test
    public void complexWithout전세HasNoAreasAndEachDongRowPuts전체First() throws Exception {
        // E has only 월세 trades. F has the only 전세 trade, in 역삼동, and G has a 월세 in 개포동.
        FragmentsActivity a = open(new RentApi()
                .row(L, "역삼동", "F", 1, 1, "30000", "0", "84", "5")
                .row(L, "삼성동", "E", 2, 3, "10000", "50", "59.9", "4")
                .row(L, "삼성동", "E", 3, 4, "12000", "40", "59.9", "6")
                .row(L, "개포동", "G", 1, 2, "5000", "30", "39", "2"), "E");
        TradeListFragment list = tab(a, 0);
        assertEquals("[전체, 월세]", texts(list.llRentType));
        assertEquals(2, list.lvTradelist.getAdapter().getCount());
        MultiChartFragment deposit = tab(a, 1);
        // With no 전세 trade, the deposit tab gets no area buttons, no list adapter and no chart
        // data. The line chart tab does have data, but no sets.
        assertEquals("[]", texts(deposit.llArea));
        assertNull(deposit.lvTradelist.getAdapter());
        assertNull(deposit.lineChart.getData());
        assertEquals("[]", labels(((LineChartFragment) tab(a, 3)).lineChart));

        TradeRankFragment rank = tab(a, 4);
        RentApi.idleUntil(() -> rank.rankListDongs.size() > 0);
        // Deposit ranks list only dongs with 전세 trades, so just 역삼동 follows 전체, and E's own list
        // is empty.
        assertEquals("[전체, 역삼동]", texts(rank.llDong));
        assertEquals(0, rank.rankListApt.size());
        // The count and season tabs take trades of every type, so all three dongs appear, sorted
        // after 전체.
        assertEquals("[전체, 개포동, 삼성동, 역삼동]", texts(((TradeAmountFragment) tab(a, 5)).llDong));
        SeasonFragment season = tab(a, 6);
        assertEquals("[전체, 개포동, 삼성동, 역삼동]", texts(season.llDong));
        // Child 3 is 역삼동. F's trade numbered 1 lands at index 10, while E's trades numbered 2 and
        // 3 land at indices 9 and 8.
        tap(season.llDong.getChildAt(3), season.lvSeasonList);
        assertEquals("[0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0]", map(season.seasonListDongs, s -> s.count));
        assertEquals("[0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0]", map(season.seasonListApt, s -> s.count));
    }
}
