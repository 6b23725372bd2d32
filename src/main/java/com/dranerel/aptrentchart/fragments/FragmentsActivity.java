/*
 * Shows rental trade data for a searched area in seven tabbed fragments, taken either from a list
 * kept in MyData or fetched month by month on separate threads. onCreate copies the intent's
 * search values into MyData's static fields and calls searchRentData. That either posts one
 * message for kept data, or starts one thread per month that appends to rentList and replies to
 * handler. handler counts replies down in mThreadCount; at zero it keeps the fetched rows, makes
 * the search current in MyData and posts initActivity. initActivity has each fragment build its
 * lists or charts and clicks the first button of each.
 */
package com.dranerel.aptrentchart.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dranerel.aptrentchart.ADHelper;
import com.dranerel.aptrentchart.LocalTradeData;
import com.dranerel.aptrentchart.MyData;
import com.dranerel.aptrentchart.R;
import com.dranerel.aptrentchart.bean.AptRentVo;
import com.dranerel.aptrentchart.helper.AptRentOpenApiHelper;
import com.dranerel.aptrentchart.helper.DataBaseHelper;
import com.dranerel.aptrentchart.helper.Utils;
import com.google.android.material.tabs.TabLayout;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FragmentsActivity extends FragmentActivity {

    ViewPager pager;
    TabLayout tabLayout;
    /**
     * tvTitle1 carries the apartment or district name, and tvTitle2 the row count, month span and,
     * for apartments, the address.
     */
    TextView tvTitle1, tvTitle2;

    /**
     * Rows gathered from every month thread. Threads only add to it under its own lock, and
     * handler reads it only once all of them have replied.
     */
    ArrayList<AptRentVo> rentList;

    /**
     * Counts month threads that have not yet replied. Reaching 0 runs the finishing step, and -1
     * means no search is waiting.
     */
    int mThreadCount = -1;
    /**
     * Set whenever searchRentData takes the fetch path, including a non-apartment type with no
     * threads. In that case the kept LocalTradeData is built from an empty rentList.
     */
    boolean fromExtractMode = false;
    // Set when a month's fetch fails, so the search is shown but not kept as complete.
    boolean fetchFailed = false;
    String extractFileName = "";

    /**
     * Progress overlay, visible from onCreate until the finishing step in handler hides it.
     */
    LinearLayout llProgress;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity.
     * Every message, including those sent by month threads, is therefore handled on that one
     * thread, so mThreadCount and fetchFailed are only changed there.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // what 1 means one month was fetched and -1 means one month failed; both count down
            // one thread. Any other value, such as the 0 used on the cached and non-apartment
            // paths, leaves the count unchanged.
            if (msg.what == 1) {
                //데이터 검색 완료(update)
                mThreadCount--;
                Log.d("ttt", "what == 1");
            }
            else if (msg.what == -1) {
                //검색 중 에러 발생
                mThreadCount--;
                fetchFailed = true;
                Log.d("ttt", "what == -1");
            }

            Log.d("ttt", "handleMessage: mThreadCount" + mThreadCount);

            // Also reached on the cached path, where the count is preset to 0 and the message has
            // what 0, so nothing is decremented.
            if (mThreadCount == 0){
                //검색 완료 후 쓰레드 전부 모두 종료 확인. mThreadCount == 0
                if (fromExtractMode) {
                    // Built from the same code, type and month count that searchRentData passed to
                    // existLocalTradeData, and filled with every row the threads gathered.
                    LocalTradeData data = new LocalTradeData(MyData.mLocalCode, MyData.mAptGubun, MyData.mLinechartMonths);
                    data.list.addAll(rentList);
                    MyData.myLocalDataList.add(data);
                }
                //조회 대상을 MyData에 현재 데이터로 setting한다.
                MyData.setCurrentData(MyData.mAptName, MyData.mLocalCode, MyData.mAptAddress, MyData.mAptGubun, MyData.mLinechartMonths);
                // Data that misses a month is dropped from the kept list (its last entry, added
                // above) once it is current, so a later search fetches it again.
                if (fetchFailed) {
                    // fetchFailed can only be set by a month thread, which only runs when
                    // fromExtractMode is true. So the last entry here is always the one just added
                    // above.
                    MyData.myLocalDataList.remove(MyData.myLocalDataList.size() - 1);
                }
                // Through the pager, so it runs once the pager's first layout has added the tab
                // fragments (the cached message comes before that layout).
                pager.post(new Runnable() {
                    @Override
                    public void run() {
                        initActivity();
                    }
                });
                // Reset right after scheduling initActivity so that a later message cannot run
                // this step again. For example, a what 0 leaves -1 unchanged, and a late reply
                // moves it to -2.
                mThreadCount = -1;
                llProgress.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragments);

        // Created before searchRentData starts any thread, since every thread locks on and appends
        // to this list.
        rentList = new ArrayList<>();

        tvTitle1 = findViewById(R.id.tv_title1);
        tvTitle2 = findViewById(R.id.tv_title2);

        tabLayout = findViewById(R.id.tl_tab);
        tabLayout.addTab(tabLayout.newTab().setText("실거래가"));
        tabLayout.addTab(tabLayout.newTab().setText("전세가"));
        tabLayout.addTab(tabLayout.newTab().setText("월세가"));
        tabLayout.addTab(tabLayout.newTab().setText("전세차트"));
        tabLayout.addTab(tabLayout.newTab().setText("전세금액 순위"));
        tabLayout.addTab(tabLayout.newTab().setText("거래량 순위"));
        tabLayout.addTab(tabLayout.newTab().setText("월별 거래량"));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#ebc700"));
        tabLayout.setTabTextColors(Color.parseColor("#AAFFFFFF"), Color.parseColor("#ffffff"));

        //underline height
        int height = 5;
        // The indicator height is 5 dp converted to pixels; with a density of 3.0 it becomes 15
        // px.
        float dpi = this.getResources().getDisplayMetrics().density;
        height = (int) (height * dpi);
        tabLayout.setSelectedTabIndicatorHeight(height);

        ADHelper.settingAdmob(this);
        ADHelper.loadAdmobInterstitialAd(this);

        pager = findViewById(R.id.pager);
        // A limit of 7 covers the six other pages from any position, so all seven fragments stay
        // created and initActivity can reach each of them by index.
        pager.setOffscreenPageLimit(7);


        PageAdapter adapter = new FragmentsActivity.PageAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        // Swiping pages selects the matching tab, which fires the tab listener below and so
        // updates the title as well.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Tabs 0 to 3 show the searched apartment and get its title. Tabs 4 to 6 cover the whole
        // district and get the district title.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
                switch (tab.getPosition()){
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        setTitleForApt();
                        break;
                    case 4:
                    case 5:
                    case 6:
                        setTitleForSigungu();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        Intent intent = getIntent();
        String localCode = intent.getStringExtra("local_code");
        String aptName = intent.getStringExtra("apt_name");
        String aptAddress = intent.getStringExtra("apt_address");
        // Falls back to 12 months when the intent carries no search_months extra.
        int searchMonths = intent.getIntExtra("search_months", 12);
        String aptGubun = intent.getStringExtra("apt_gubun");


        MyData.mAptName = aptName;
        MyData.mAptAddress = aptAddress;
        MyData.mLocalCode = localCode;
        MyData.mAptGubun = aptGubun;
        MyData.mLinechartMonths = searchMonths;
        // Must come after mLocalCode is assigned, because getSigunguName queries with
        // MyData.getmLocalCode().
        MyData.mLocalName = getSigunguName(MyData.getmLocalCode());

        llProgress = findViewById(R.id.ll_progress);
        llProgress.setVisibility(View.VISIBLE);

        Log.d("ttt", "onCreate: ttt");

        // Runs last in onCreate, after the views, adapter and MyData fields that the handler's
        // finishing step uses are in place.
        searchRentData();
    }

    /**
     * Line one adds a type prefix only for the apartment type, then the name. Line two gives the
     * main list size, the month span and the address when it is not empty. For example, 30 rows
     * over 12 months gives "총 30건 / 지난 12개월".
     */
    private void setTitleForApt() {
        StringBuilder title1 = new StringBuilder();
        if ("아파트".equals(MyData.getmAptGubun())) {
            title1.append("아파트 - 전월세 - ");
        }
        title1.append(MyData.getmAptName());

        tvTitle1.setText(title1.toString());

        StringBuilder title2 = new StringBuilder();
        title2.append("총 ").append(MyData.getMainlist().size()).append("건");
        title2.append(" / ").append("지난 ").append(MyData.getmLinechartMonths()).append("개월");
        if (!"".equals(MyData.mAptAddress)) {
            title2.append(" / ").append(MyData.mAptAddress);
        }

        tvTitle2.setText(title2.toString());
    }

    /**
     * Uses the same layout as setTitleForApt, but names the district with a whole-area suffix,
     * counts MyData.mLocalList instead of the main list and shows no address.
     */
    private void setTitleForSigungu() {
        StringBuilder title1 = new StringBuilder();
        if ("아파트".equals(MyData.getmAptGubun())) {
            title1.append("아파트 - 전월세 - ");
        }
        title1.append(MyData.mLocalName).append(" 전체");

        tvTitle1.setText(title1.toString());
        StringBuilder title2 = new StringBuilder();
        int count = MyData.mLocalList.size();
        int month = MyData.getmLinechartMonths();
        title2.append("총 ").append(count).append("건");
        title2.append(" / ").append("지난 ").append(month).append("개월");

        tvTitle2.setText(title2.toString());
    }

    /**
     * Opens DataBaseHelper's database, gathers every name row the query returns for the current
     * code and returns the first one, or an empty string when there is none. A failed open is
     * rethrown as an Error.
     */
    private String getSigunguName(String localCode) {
        String sigunguName = "";

        DataBaseHelper myDbHelper = new DataBaseHelper(this);
        try {
            myDbHelper.openDataBase();
        } catch (SQLException sqle) {
            throw new Error("Error openDataBase()!!!");
        }
        Cursor cursorSubGroup = myDbHelper.getSigunguName(MyData.getmLocalCode());

        ArrayList<String> sigunguList = new ArrayList<>();
        while(cursorSubGroup.moveToNext()) {
            sigunguList.add(cursorSubGroup.getString(0));
        }
        // The cursor and helper are closed before either return, so both the empty and the found
        // case release them.
        cursorSubGroup.close();
        myDbHelper.close();

        if (sigunguList.size() == 0) return sigunguName;

        return sigunguList.get(0);
    }

    /**
     * Relies on getFragments() listing the seven tab fragments in adapter order, so that index i
     * is page i. Fewer fragments make get throw, and a fragment of another type fails its cast;
     * neither is caught here.
     */
    public void initActivity() {

        //기본 타이틀 세팅(검색한 아파트 이름 세팅)
        setTitleForApt();

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        TradeListFragment tradeRentalListFragment = (TradeListFragment) fragments.get(0);
        if (tradeRentalListFragment != null) {
            try {
                // makeList builds the group buttons first. Clicking the first one shows its data
                // as the default choice, and an empty list leaves nothing to click.
                tradeRentalListFragment.makeList();
                //정렬된 그룹을 가져와서 tab 1개 실행
                if (tradeRentalListFragment.llRentType.getChildCount() > 0) {
                    tradeRentalListFragment.llRentType.getChildAt(0).performClick();
                }
            } catch (Exception e) {
                // A failure in one fragment is only printed, so the remaining tabs are still
                // filled.
                e.printStackTrace();
            }
        }
        MultiChartFragment multiChartFragment = (MultiChartFragment) fragments.get(1);
        if (multiChartFragment != null) {
            try {
                multiChartFragment.makeList();
                if (multiChartFragment.llArea.getChildCount() > 0) {
                    multiChartFragment.llArea.getChildAt(0).performClick();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        MultiChart2Fragment multiChart2Fragment = (MultiChart2Fragment) fragments.get(2);
        if (multiChart2Fragment != null) {
            try {
                multiChart2Fragment.makeMultiChart2Button();

                if (multiChart2Fragment.llArea.getChildCount() > 0) {
                    multiChart2Fragment.llArea.getChildAt(0).performClick();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        LineChartFragment lineChartFragment = (LineChartFragment) fragments.get(3);
        if (lineChartFragment != null) {
            try {
                // Only ParseException is caught for this chart, so any other exception leaves
                // initActivity before the rank, amount and season tabs are filled.
                lineChartFragment.makeChart();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        TradeRankFragment tradeRankFragment = (TradeRankFragment) fragments.get(4);
        if (tradeRankFragment != null) {
            try {
                tradeRankFragment.makeList();
                if (tradeRankFragment.llDong.getChildCount() > 0) {
                    tradeRankFragment.llDong.getChildAt(0).performClick();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        TradeAmountFragment tradeAmountFragment = (TradeAmountFragment) fragments.get(5);
        if (tradeAmountFragment != null) {
            try {
                tradeAmountFragment.makeList();
                if (tradeAmountFragment.llDong.getChildCount() > 0) {
                    tradeAmountFragment.llDong.getChildAt(0).performClick();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SeasonFragment seasonFragment = (SeasonFragment) fragments.get(6);
        if (seasonFragment != null) {
            try {
                seasonFragment.makeList();
                if (seasonFragment.llDong.getChildCount() > 0) {
                    seasonFragment.llDong.getChildAt(0).performClick();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns to the first page once every tab is filled.
        pager.setCurrentItem(0);

    }

    /**
     * Positions must follow the tab order added in onCreate and the casts in initActivity. With
     * getCount fixed at 7, getItem is only asked for 0 to 6, which all return a fragment.
     */
    private class PageAdapter extends FragmentPagerAdapter {
        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = TradeListFragment.newInstance();
                    break;
                case 1:
                    fragment = MultiChartFragment.newInstance();
                    break;
                case 2:
                    fragment = MultiChart2Fragment.newInstance();
                    break;
                case 3:
                    fragment = LineChartFragment.newInstance();
                    break;
                case 4:
                    fragment = TradeRankFragment.newInstance();
                    break;
                case 5:
                    fragment = TradeAmountFragment.newInstance();
                    break;
                case 6:
                    fragment = SeasonFragment.newInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 7;
        }
    }

    /**
     * In both paths mThreadCount is set before any message is sent or thread started; otherwise an
     * early reply would count down from -1 and never reach 0. Each thread that ends normally or
     * with an Exception replies once. For 12 months the count starts at 12, and the twelfth reply
     * brings it to 0.
     */
    public void searchRentData() {
        if (MyData.existLocalTradeData(MyData.mLocalCode, MyData.mAptGubun, MyData.mLinechartMonths)) {
            //이미 검색된 데이터
            mThreadCount = 0;
            // what 0 does not change the preset count of 0, so handler goes straight to the
            // finishing step. fromExtractMode is still false there, so nothing new is kept.
            Message msg1 = handler.obtainMessage();
            msg1.what = 0;
            handler.sendMessage(msg1);
        } else {
            //새로 검색, 월별로 쓰레드 하나씩 조회
            fromExtractMode = true;

            // Only the apartment type starts threads. Any other type has nothing to fetch and
            // finishes at once with no rows.
            if (MyData.getmAptGubun().equals("아파트")) {
                mThreadCount = MyData.getmLinechartMonths();
                ArrayList<String> yearMonths = Utils.getYearMonthList(MyData.getmLinechartMonths());
                for (String yearMonth : yearMonths) {
                    this.searchAptRentList(yearMonth);
                }
            } else {
                mThreadCount = 0;
                handler.sendEmptyMessage(0);
            }

        }
    }

    /**
     * Fetches one year-month on a new thread. Threads finish in any order, so rows land in
     * rentList in completion order rather than month order.
     */
    public void searchAptRentList(final String yearMonth) {
        new Thread() {
            @Override
            public void run() {
                try {
                    ArrayList<AptRentVo> list = AptRentOpenApiHelper.getAptRentList(MyData.getmLocalCode(), yearMonth);

                    // The lock is needed because several month threads can append to rentList at
                    // the same time.
                    synchronized (rentList) {
                        rentList.addAll(list);
                    }

                    Message msg1 = handler.obtainMessage();
                    msg1.what = 1;
                    handler.sendMessage(msg1);

                } catch (Exception e) {    //예외(에러)가 발생
                    Message msg2 = handler.obtainMessage();
                    msg2.what = -1;
                    handler.sendMessage(msg2);
                }
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        // nextInt(10) gives 0 to 9, and the values 1, 2 or 9 show the ad, which is about 3 times
        // in 10.
        Random random = new Random();
        int number = random.nextInt(10);
        if (number == 1 || number == 2 || number == 9) {
            ADHelper.displayInterstitial(FragmentsActivity.this);
        }
        super.onBackPressed();
    }

    /**
     * Splits each line on underscores, and only lines with exactly 13 parts become rows, passed in
     * AptRentVo constructor order. A field that contains an underscore, or an empty last field
     * dropped by split, discards the whole line. A missing file gives an empty list.
     */
    private ArrayList<AptRentVo> readItemsFromFile(String fileName) {
        ArrayList<AptRentVo> results = new ArrayList<>();
        File file = new File(getFilesDir(), fileName);
        if (file.exists()) {
            try {
                FileReader fr = new FileReader(file);
                BufferedReader rd = new BufferedReader(fr);
                String line;
                while((line = rd.readLine()) != null) {
                    String[] arr = line.split("_");
                    if (arr.length == 13) {
                        results.add(new AptRentVo(arr[0], arr[1], arr[2], arr[3], arr[4], arr[5], arr[6], arr[7], arr[8], arr[9], arr[10], arr[11], arr[12]));
                    }
                }
                rd.close();
                fr.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return results;
    }

    /**
     * Writes each row as one line of 13 underscore-joined fields, replacing any existing file. The
     * closing try sits outside the writing one, so the writers are closed even after a write
     * failure.
     */
    private void writeItemToFile(String fileName, ArrayList<AptRentVo> results) {
        File file = new File(getFilesDir(), fileName);
        FileWriter fw = null;
        BufferedWriter writer = null;
        try {
            fw = new FileWriter(file);
            writer = new BufferedWriter(fw);
            for (AptRentVo vo : results) {
                writer.write(vo.deposit);
                writer.write("_");
                writer.write(vo.rental);
                writer.write("_");
                writer.write(vo.year);
                writer.write("_");
                writer.write(vo.dong);
                writer.write("_");
                writer.write(vo.name);
                writer.write("_");
                writer.write(vo.month);
                writer.write("_");
                writer.write(vo.day);
                writer.write("_");
                writer.write(vo.area);
                writer.write("_");
                writer.write(vo.jibun);
                writer.write("_");
                writer.write(vo.lcode);
                writer.write("_");
                writer.write(vo.floor);
                writer.write("_");
                writer.write(vo.gubun);
                writer.write("_");
                writer.write(vo.build);
                writer.newLine();
            }
            writer.flush();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        try {
            if (writer != null) writer.close();
            if(fw != null) fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {

        // Clears the current search in MyData, with empty strings and a month count of 0, as the
        // screen closes.
        MyData.setCurrentData("", "", "", "", 0);
        // Replies of month threads still running then never bring the count to 0, so they neither
        // fill the tabs nor keep or make current this search's data.
        mThreadCount = -1;

        super.onDestroy();
    }
}
