/*
 * Lets the user pick a province, district and neighbourhood from three chained spinners filled
 * from a local database, then fetches rent records for the chosen district over the last
 * select_apt_months months and lists each distinct apartment name found in that neighbourhood for
 * multi-selection. Each spinner's listener refills the next spinner, and the third one calls
 * getAptData, which starts one background thread per month through searchAptRentList. The threads
 * append to the shared rentList under its lock and post numbered messages to handler. When
 * mThreadCount reaches zero, the handler builds, sorts and shows aptList. The select button
 * returns the chosen names, their gubun values, the district code and the address to the calling
 * activity through setResult.
 */
package com.dranerel.aptrentchart;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dranerel.aptrentchart.bean.AptItemVo;
import com.dranerel.aptrentchart.bean.AptRentVo;
import com.dranerel.aptrentchart.helper.AptRentOpenApiHelper;
import com.dranerel.aptrentchart.helper.DataBaseHelper;
import com.dranerel.aptrentchart.helper.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SelaptActivity extends AppCompatActivity {

    /**
     * Must be created and opened by initDB before any spinner list or district code is queried.
     */
    DataBaseHelper mDataBaseHelper;

    /**
     * Each adapter is rebuilt whenever the level above changes, and each list starts with a prompt
     * string at index 0.
     */
    ArrayAdapter<String> adapter1;
    ArrayAdapter<String> adapter2;
    ArrayAdapter<String> adapter3;

    /**
     * The listeners compare each new selection with these last-seen texts, so choosing the same
     * item again does nothing.
     */
    String mSido;
    String mSigungu;
    String mDong;
    /**
     * First five characters of the matched district code, or empty if no row matched; set when the
     * district changes and returned in the result.
     */
    String mLocalCode;
    /**
     * Built when the neighbourhood changes; for example S, G, D gives "S G D", but when province
     * and district are both A it gives "A D".
     */
    String mAddr;
    String mAptName;

    // 아파트 검색 개월 수
    int select_apt_months = 12;

    Spinner spinner1;
    Spinner spinner2;
    Spinner spinner3;
    ListView lvApt;
    Button btnsel;
    /**
     * The same list object backs AptAdapter, so clearing or filling it and then calling
     * notifyDataSetChanged is enough to redraw the list.
     */
    ArrayList<AptItemVo> aptList;
    /**
     * Rows from all month threads of the current search; the list also serves as the lock those
     * threads append under.
     */
    ArrayList<AptRentVo> rentList;
    LinearLayout ll_progress;

    /**
     * Month replies still outstanding for the current search, or -1 when none is running; with 12
     * months it counts 12, 11, ... and reaches 0 on the twelfth reply.
     */
    int mThreadCount = -1;

    /**
     * Numbers the searches. Each thread carries the number of the search that started it, so the
     * handler and rentList take only the current search's replies and rows.
     */
    int mSearchId = 0;

    // 핸들러
    Handler handler = new Handler() {

        // Runs on the thread that created the handler, the main thread here, so it may touch views
        // and aptList directly.
        @Override
        public void handleMessage(Message msg)
        {
            Log.d("ttt", "handleMessage: mThreadCount" + mThreadCount);
            // A reply of an earlier or cancelled search neither counts down nor builds the list.
            if (msg.arg1 != mSearchId) return;
            // Success (1) and failure (-1) both count down, so a failed month only leaves its rows
            // out and never stalls the list.
            if (msg.what == 1) {
                mThreadCount--;
            }
            else if (msg.what == -1) {
                mThreadCount--;
            }

            // Keeps only rows whose dong contains the selected text; for example a selection "AB"
            // keeps rows with dong "AB" and "ABC".
            if (mThreadCount == 0) {
                for (AptRentVo avo : rentList) {
                    if (!avo.getDong().contains(mDong))
                        continue;

                    // One entry per name; when a name appears in several months, the gubun of the
                    // first row seen is the one kept.
                    if (!aListcontains(aptList, avo.getName()))
                        aptList.add(new AptItemVo(avo.getName(), mLocalCode, mAddr, false, avo.getGubun()));
                }

                // 순서대로 정렬을 위한 comparator 메소드
                Comparator<AptItemVo> acompare = new Comparator<AptItemVo>() {
                    // Orders by name ascending using String.compareTo; names are unique after the
                    // check above, so ties do not arise.
                    @Override
                    public int compare(AptItemVo a1, AptItemVo a2) {
                        if (a1.getName().compareTo(a2.getName()) >= 0)
                            return 1;
                        else
                            return -1;
                    }
                };

                Collections.sort(aptList, acompare);
                ((AptAdapter)lvApt.getAdapter()).notifyDataSetChanged();

                // 프로그래스바 종료 코드
                ll_progress.setVisibility(View.GONE);
                // Marks that no search is running; later messages are dropped anyway by the arg1
                // check above.
                mThreadCount = -1;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selapt);

        ADHelper.settingAdmob(this);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setLogo(R.drawable.main36);
        getSupportActionBar().setTitle(" " + getString(R.string.app_name));

        // The database must be ready before setAdapter1 below runs its first query.
        mDataBaseHelper = new DataBaseHelper(this);
        initDB();

        // Empty start values differ from every spinner item, so the first selection event always
        // runs the chain.
        mSido           = "";
        mSigungu        = "";
        mDong           = "";

        spinner1        = findViewById(R.id.spinner1);
        spinner2        = findViewById(R.id.spinner2);
        spinner3        = findViewById(R.id.spinner3);
        lvApt           = findViewById(R.id.lvApt);
        aptList         = new ArrayList<>();

        ll_progress     = findViewById(R.id.ll_progress);
        btnsel          = findViewById(R.id.btnsel);

        rentList        = new ArrayList<>();

        // Setting the adapter makes the spinner select the prompt at index 0, which fires the
        // first listener and refills the district spinner.
        setAdapter1();

        // 첫번째 스피너 선택 이벤트
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    String tmp = spinner1.getSelectedItem().toString();
                    // Only a real change clears the apartment list and reloads the next spinner,
                    // whose own listener then fires for its first item.
                    if (!mSido.equals(tmp)) {
                        mSido = tmp;
                        aptList.clear();
                        setAdapter2(mSido);
                    }
                }
                catch(Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });


        // 두번째 스피너 선택 이벤트
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    String tmp = spinner2.getSelectedItem().toString();
                    if (!mSigungu.equals(tmp)) {
                        mSigungu = tmp;
                        // Computed here, so the result carries the district code even when no
                        // search has run.
                        mLocalCode = getSigunguCode(mSido, mSigungu);
                        aptList.clear();
                        setAdapter3(mSido, mSigungu);
                    }
                }
                catch(Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 세번째 스피너 선택 이벤트
        spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    String tmp = spinner3.getSelectedItem().toString();
                    if (!mDong.equals(tmp)) {
                        mDong = tmp;

                        // Avoids repeating the name when province and district hold the same text.
                        if (mSido.equals(mSigungu)) {
                            mAddr = mSigungu + " " + mDong;
                        }
                        else {
                            mAddr = mSido + " " + mSigungu + " " + mDong;
                        }

                        aptList.clear();
                        ((AptAdapter)lvApt.getAdapter()).notifyDataSetChanged();

                        getAptData();
                    }
                }
                catch(Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });


        lvApt = findViewById(R.id.lvApt);
        // The resource id 0 has no effect on the rows, because getView inflates its own row
        // layout.
        AptAdapter adapter = new AptAdapter(this, 0, aptList);
        lvApt.setAdapter(adapter);

        lvApt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // aptList 선택 flag 뒤집음
                aptList.get(position).setSelected(!(aptList.get(position).isSelected()));

                // 리스트뷰 갱신
                ((AptAdapter)lvApt.getAdapter()).notifyDataSetChanged();
            }
        });


        btnsel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Two lists in step: names.get(i) belongs with gubuns.get(i). With nothing
                // selected, RESULT_OK is still returned, with empty lists.
                ArrayList<String> names = new ArrayList<>();
                ArrayList<String> gubuns = new ArrayList<>();

                for (AptItemVo avo : aptList) {
                    if (avo.isSelected()) {
                        names.add(avo.getName());
                        gubuns.add(avo.getGubun());
                    }
                }

                // The calling activity reads these four extra keys; names and gubuns go in as
                // ArrayList<String>.
                Intent intent = new Intent();
                intent.putExtra("apt_name",     names);
                intent.putExtra("local_code",   mLocalCode);
                intent.putExtra("address",      mAddr);
                intent.putExtra("apt_gubun",    gubuns);

                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    /**
     * 백버튼 이벤트
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 시도 스피너 adapter 설정
     */
    private void setAdapter1() {
        // getSidoList puts the prompt first, so the spinner opens on it.
        adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getSidoList());
        adapter1.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        spinner1.setAdapter(adapter1);
    }

    /**
     * 구군 스피너 adapter 설정
     */
    private void setAdapter2(String sido) {
        adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getSigunguList(sido));
        adapter2.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        spinner2.setAdapter(adapter2);
    }

    /**
     * 읍면동 스피너 adapter 설정
     */
    private void setAdapter3(String sido, String sigungu) {
        adapter3 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getEmdList(sido, sigungu));
        adapter3.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        spinner3.setAdapter(adapter3);
    }

    /**
     *  시도, 구군, 동이 선택되면 해당 동의 최근 1년치 아파트 전월세 검색 쓰레드 시작
     */
    private void getAptData() {
        // A search needs all three levels chosen; an empty value or a prompt string at any level
        // cancels instead.
        if (mSido.isEmpty() || mSido.equals(getString(R.string.prompt1)) || mSigungu.isEmpty() || mSigungu.equals(getString(R.string.prompt2)) || mDong.isEmpty() || mDong.equals(getString(R.string.prompt3))) {
            aptList.clear();
            mThreadCount = -1;
            // Raising the number orphans any threads still running, so their rows and replies are
            // ignored.
            mSearchId++;
            ll_progress.setVisibility(View.GONE);
            // Sends what == 0, which does not count down. Its arg1 is 0, the number of no search,
            // so the handler drops it.
            Message msg = handler.obtainMessage();
            msg.what = 0;
            handler.sendMessage(msg);
        } else {
            // 프로그래스바 시작 코드
            ll_progress.setVisibility(View.VISIBLE);

            aptList.clear();
            // Worker threads from a previous search may still be running. The new number, set under
            // the lock that they append under, makes them drop their rows and the handler their
            // replies.
            synchronized (rentList) {
                rentList.clear();
                mSearchId++;
            }
            // Replies are handled on the main thread only after this method returns, so the count
            // is in place before the first decrement. It reaches zero only if ymList holds exactly
            // select_apt_months entries.
            mThreadCount    = select_apt_months;

            // Same lookup as mLocalCode, so both hold the same code.
            String localCode = getSigunguCode(mSido, mSigungu);
            ArrayList<String> ymList = Utils.getYearMonthList(select_apt_months);
            for (String ym : ymList) {
                searchAptRentList(localCode, ym);
            }
        }
    }

    /**
     * 아파트 전월세 검색 쓰레드
     */
    public void searchAptRentList(final String localCode, final String yearMonth) {
        // Runs the network call off the main thread. Only the synchronized addAll touches shared
        // state, and every path sends exactly one message, numbered with its search.
        final int searchId = mSearchId;
        // Started at once with no pool, so one search runs select_apt_months network calls at the
        // same time.
        Thread thread = new Thread() {
            public void run() {
                try {
                    ArrayList<AptRentVo> tmpList = AptRentOpenApiHelper.getAptRentList(localCode, yearMonth);

                    // Locked because up to select_apt_months threads append at the same time. The
                    // handler reads rentList without the lock, which works because by then every
                    // thread of this search has already sent its message, and the threads of other
                    // searches add nothing.
                    synchronized (rentList) {
                        if (searchId == mSearchId)
                            rentList.addAll(tmpList);
                    }

                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.arg1 = searchId;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    Message msg = handler.obtainMessage();
                    msg.what = -1;
                    msg.arg1 = searchId;
                    handler.sendMessage(msg);
                }
            }
        };
        thread.start();
    }


    /**
     * 이미 존재하는지 판단
     */
    private boolean aListcontains(ArrayList<AptItemVo> list, String name) {
        // Linear scan by exact name, so building the list costs time quadratic in the number of
        // distinct names.
        for (AptItemVo avo : list) {
            if (avo.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 시도 가져오기
     */
    private ArrayList<String> getSidoList() {

        // Column 1 of each row holds the province name; the cursor is closed before the prompt is
        // inserted.
        Cursor results = mDataBaseHelper.getSidoVo();
        ArrayList<String> arraylist = new ArrayList<String>();
        while (results.moveToNext()) {
            arraylist.add(results.getString(1));
        }
        results.close();

        arraylist.add(0, getString(R.string.prompt1));

        return arraylist;
    }

    /**
     * 구군 가져오기
     */
    private ArrayList<String> getSigunguList(String sido) {

        // Column 0 holds the district name; the prompt is inserted at index 0 as for the province
        // list.
        Cursor results = mDataBaseHelper.getSigunguOnly(sido);
        ArrayList<String> arraylist = new ArrayList<String>();
        while (results.moveToNext()) {
            arraylist.add(results.getString(0));
        }
        results.close();

        arraylist.add(0, getString(R.string.prompt2));

        return arraylist;
    }

    /**
     * 읍면동 가져오기
     */
    private ArrayList<String> getEmdList(String sido, String sigungu) {

        // Column 0 holds the neighbourhood name; the prompt comes first, so the spinner opens on
        // it and no search starts.
        Cursor results = mDataBaseHelper.getEmdOnly(sido, sigungu);
        ArrayList<String> arraylist = new ArrayList<String>();
        while (results.moveToNext()) {
            arraylist.add(results.getString(0));
        }
        results.close();

        arraylist.add(0, getString(R.string.prompt3));

        return arraylist;
    }

    /**
     * 시군구 코드 가져오기
     */
    private String getSigunguCode(String sido, String sigungu) {

        // Scans every district row of the province and keeps the last match; for example code
        // "1234567890" yields "12345". Returns empty when nothing matches.
        Cursor results = mDataBaseHelper.getSigunguVo(sido);
        String code = "";

        while (results.moveToNext()) {
            String scode     = results.getString(0);
            String ssido     = results.getString(1);
            String ssigungu  = results.getString(2);

            if (sido.equals(ssido) && sigungu.equals(ssigungu)) {
                code = scode.substring(0, 5);
            }
        }
        results.close();

        return code;
    }

    /**
     * 행정동 코드 가져오기
     */
    private String getEmdCode(String sido, String sigungu, String dong) {

        // Matches on all three names and returns the full code of the last matching row, or empty
        // when none matches.
        Cursor results = mDataBaseHelper.getEmdVo(sido, sigungu);
        String code = "";

        while (results.moveToNext()) {
            String ecode    = results.getString(0);
            String esido    = results.getString(1);
            String esigungu = results.getString(2);
            String edong    = results.getString(3);

            if (sido.equals(esido) && sigungu.equals(esigungu) && dong.equals(edong)) {
                code = ecode;
            }
        }
        results.close();

        return code;
    }


    /**
     * Create runs before open. Either failure becomes an Error that onCreate does not catch, so
     * the activity cannot start without its database.
     */
    private void initDB() {

        try {
            mDataBaseHelper.createDataBase();
        } catch (IOException ioe) {
            throw new Error("Error CreateDataBase() !!!");
        }

        try {
            mDataBaseHelper.openDataBase();
        } catch (SQLException sqle) {
            throw new Error("Error openDataBase()!!!");
        }
    }

    /**
     * ListView Adapter Class
     */
    private class AptAdapter extends ArrayAdapter<AptItemVo> {
        /**
         * The same list object as aptList, so items and aptList always agree.
         */
        private ArrayList<AptItemVo> items;
        public AptAdapter(Context context, int textViewResourseId, ArrayList<AptItemVo> objects) {
            super(context, textViewResourseId, objects);
            this.items = objects;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Reuses a recycled row when one is given; a new row is inflated without a parent, so
            // its root layout parameters are not applied.
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.items_selectapt, null);
            }

            AptItemVo item = items.get(position);
            TextView tv_name = view.findViewById(R.id.tv_name);
            tv_name.setText(item.getName());

            ImageView imgGubun = view.findViewById(R.id.imgGubun);
            TextView tGubun = view.findViewById(R.id.tGubun);

            // Only the exact first label gets the building icon; every other gubun value, empty
            // included, shows the second icon and label.
            if (item.getGubun().equals("아파트")) {
                imgGubun.setImageResource(R.drawable.building);
                tGubun.setText("아파트");
            }
            else {
                imgGubun.setImageResource(R.drawable.ownership24);
                tGubun.setText("분양권");
            }

            ImageView imgCheckOn = view.findViewById(R.id.imgCheckOn);
            ImageView imgCheckOff = view.findViewById(R.id.imgCheckOff);
            // Reads aptList directly, which is the same list as items, so the check icons follow
            // the flag toggled in onItemClick.
            if (aptList.get(position).isSelected()) {
                imgCheckOn.setVisibility(View.VISIBLE);
                imgCheckOff.setVisibility(View.GONE);
            }
            else {
                imgCheckOn.setVisibility(View.GONE);
                imgCheckOff.setVisibility(View.VISIBLE);
            }

            return view;
        }
    }
}
