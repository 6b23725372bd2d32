/*
 * Ranks apartment names by how many records each has in MyData.mLocalList, shows the top ranks in
 * a list and plots three count series on a line chart. makeList copies the records into tradeList,
 * computes the apartment and sigungu series once, and builds one button per dong. A tap stores the
 * dong in mDongName and posts an empty message from a new thread. handleMessage then recomputes
 * the dong ranking, swaps in a new list adapter, clears the chart and redraws it. setChart reads
 * all three rank lists, so makeList must run before any message is handled.
 */
package com.dranerel.aptrentchart.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dranerel.aptrentchart.MyData;
import com.dranerel.aptrentchart.R;
import com.dranerel.aptrentchart.bean.AptRentVo;
import com.dranerel.aptrentchart.bean.RankAptVo;
import com.dranerel.aptrentchart.helper.ApartColor;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The rank lists hold at most NUMBER_RANK entries, ordered from the highest count down, so index i
 * is rank i+1 in both the list rows and the chart x axis.
 */
public class TradeAmountFragment extends Fragment {
    View rootView;
    ArrayList<AptRentVo> tradeList;
    ArrayList<RankAptVo> rankListDongs;
    ArrayList<RankAptVo> rankListApt;
    ArrayList<RankAptVo> rankListSigungu;

    ListView lvRankList;
    LineChart lineChart;
    LinearLayout llDong;

    /**
     * The initial "전체" matches every record in the getRankListByDongs filter; each dong button tap
     * replaces it.
     */
    String mDongName = "전체";

    /**
     * Caps the dong and sigungu rankings and sets how many points the apartment series has.
     */
    public static final int NUMBER_RANK = 30;

    public static Fragment newInstance() {
        return new TradeAmountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tradeamount, container, false);
        tradeList = new ArrayList<AptRentVo>();
        rankListDongs = new ArrayList<RankAptVo>();
        rankListApt = new ArrayList<RankAptVo>();
        rankListSigungu = new ArrayList<RankAptVo>();

        llDong = rootView.findViewById(R.id.ll_dong);
        lineChart = rootView.findViewById(R.id.line_chart);
        lvRankList = rootView.findViewById(R.id.lv_rank_list);
        lvRankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Data set 0 is the dong series, the first one added in setChart, and row i of
                // rankListDongs is drawn at x = i, so the tapped row's point is highlighted.
                lineChart.highlightValue(i, 0);
            }
        });

        initChart();
        // The chart stays empty after this, because setChart is only reached from handleMessage
        // after a dong button is tapped.
        makeList();

        return rootView;
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment. The message body is ignored; the handler reads mDongName.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (tradeList != null) {
                rankListDongs.clear();
                rankListDongs.addAll(getRankListByDongs(mDongName));
                lvRankList.setAdapter(new RankListAdapter(
                        getActivity().getApplicationContext(),
                        0, // 레이아웃 id
                        rankListDongs));
                // An empty ranking only clears the chart, so no empty data sets are drawn.
                if(rankListDongs.size() == 0){
                    initChart();
                }else{

                    try {
                        initChart();
                        setChart();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Builds the ranking in three passes over tradeList. The first two passes keep the first-seen
     * build and dong for each name, over all records. The third pass counts records per name,
     * keeping only records that match the dong filter. For example, records A(X), A(X), B(Y) give
     * {A:2} for dong "X" and {A:2, B:1} for "전체".
     */
    public ArrayList<RankAptVo> getRankListByDongs(final String dong){

        ArrayList<RankAptVo> rankListDongs = new ArrayList<>();

        HashMap<String, String> hashMapBuild = new HashMap<String, String>();
        for (AptRentVo vo : tradeList) {
            if (!hashMapBuild.containsKey(vo.name)) {
                hashMapBuild.put(vo.name, vo.build);
            }
        }

        HashMap<String, String> hashMapDong = new HashMap<String, String>();
        for (AptRentVo vo : tradeList) {
            if (!hashMapDong.containsKey(vo.name)) {
                hashMapDong.put(vo.name, vo.dong);
            }
        }

        HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
        for (AptRentVo vo : tradeList) {
            if("전체".equals(dong) || dong.equals(vo.dong)) {

                if (hashMap.containsKey(vo.name)) {
                    hashMap.put(vo.name, hashMap.get(vo.name) + 1);
                } else {
                    hashMap.put(vo.name, 1);
                }
            }
        }

        // HashMap iteration order is unspecified, and Collections.sort is stable, so names with
        // equal counts keep that arbitrary order.
        for (String key : hashMap.keySet()) {
            RankAptVo rank = new RankAptVo(MyData.mAptGubun, key, "", "0",
                    hashMapDong.get(key), hashMapBuild.get(key), MyData.mLocalCode);
            rank.count = hashMap.get(key);
            rankListDongs.add(rank);
        }
        Collections.sort(rankListDongs, new Comparator<RankAptVo>() {
            @Override
            public int compare(RankAptVo t1, RankAptVo t2) {
                // Ties compare as 0 (without that the sort throws on many equal counts). The
                // ascending order is what makes dropping the head below remove the smallest
                // counts.
                if (t1.count > t2.count) {
                    return 1;
                } else {
                    return t1.count < t2.count ? -1 : 0;
                }
            }
        });



        // remove(Object) drops the first element that equals the head, and the head equals itself,
        // so each pass removes index 0, the smallest count. For example, 45 names leave the 30
        // largest.
        while(rankListDongs.size() > NUMBER_RANK){
            rankListDongs.remove(rankListDongs.get(0));
        }

        // Turns the ascending list into descending order, so rank 1 sits at index 0.
        Collections.reverse(rankListDongs);

        return rankListDongs;
    }

    /**
     * Counts the records whose name equals MyData.mAptName and repeats that count NUMBER_RANK
     * times. Plotted, this is a flat line across x = 0 to 29. For example, 4 matching records give
     * 30 entries of 4, and a name that is absent gives 30 zeros.
     */
    public ArrayList<RankAptVo> getRankListByApt(){
        ArrayList<RankAptVo> rankListApt = new ArrayList<>();

        int count = 0;
        for(AptRentVo vo : tradeList){
            if(MyData.mAptName.equals(vo.name)){
                count++;
            }
        }

        for(int i=0; i< NUMBER_RANK; i++){
            RankAptVo vo = new RankAptVo("", MyData.mAptName, "", "0", "", "", "");
            vo.count = count;
            rankListApt.add(vo);
        }
        return rankListApt;
    }

    /**
     * Same count, sort, trim and reverse steps as getRankListByDongs, but with no dong filter and
     * with empty dong and build fields.
     */
    public ArrayList<RankAptVo> getRankListBySigungu(){

        ArrayList<RankAptVo> rankListSigungu = new ArrayList<>();
        HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
        for (AptRentVo vo : tradeList) {
            if (hashMap.containsKey(vo.name)) {
                hashMap.put(vo.name, hashMap.get(vo.name) + 1);
            } else {
                hashMap.put(vo.name, 1);
            }
        }
        for (String key : hashMap.keySet()) {
            RankAptVo rank = new RankAptVo("", key, "", "0", "", "", "");
            rank.count = hashMap.get(key);
            rankListSigungu.add(rank);
        }

        Collections.sort(rankListSigungu, new Comparator<RankAptVo>() {
            @Override
            public int compare(RankAptVo t1, RankAptVo t2) {
                if (t1.count > t2.count) {
                    return 1;
                } else {
                    return t1.count < t2.count ? -1 : 0;
                }
            }
        });

        while(rankListSigungu.size() > NUMBER_RANK){
            rankListSigungu.remove(rankListSigungu.get(0));
        }

        Collections.reverse(rankListSigungu);

        return rankListSigungu;
    }

    /**
     * Only the dong ranking is recomputed per tap. The apartment and sigungu series are fixed here
     * until makeList runs again.
     */
    public void makeList() {
        tradeList.clear();
        tradeList.addAll(MyData.mLocalList);
        rankListApt.clear();
        rankListApt.addAll(getRankListByApt());
        rankListSigungu.clear();
        rankListSigungu.addAll(getRankListBySigungu());

        // Collects distinct dongs in first-seen order. contains is a linear scan, so this step
        // grows with records × dongs.
        ArrayList<String> dongList = new ArrayList<>();
        for(AptRentVo vo : tradeList){
            if (!dongList.contains(vo.getDong())) {
                dongList.add(vo.getDong());
            }
        }

        // Orders the dong names ascending by String.compareTo.
        Collections.sort(dongList, new Comparator<String>() {
            @Override
            public int compare(String t1, String t2) {
                if (t1.compareTo(t2) >= 0) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });

        // put "전체" in front of the sorted names
        Collections.reverse(dongList);
        dongList.add("전체");
        Collections.reverse(dongList);

        // Clears old buttons so that calling makeList again does not duplicate them.
        llDong.removeAllViews();
        for(String dong : dongList){
            TextView btnDong = new TextView(getContext());


            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(10, 0, 0, 0);

            btnDong.setLayoutParams(lp);
            btnDong.setTextColor(Color.parseColor("#551976d2"));
            btnDong.setBackground(getResources().getDrawable(R.drawable.border_round_unselect));
            btnDong.setText(dong);
            btnDong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Resets every button to the unselected style before styling the tapped one,
                    // so only one appears selected.
                    for(int i=0; i<llDong.getChildCount(); i++){
                        TextView btnDong = (TextView) llDong.getChildAt(i);
                        btnDong.setTextColor(Color.parseColor("#551976d2"));
                        btnDong.setBackground(getResources().getDrawable(R.drawable.border_round_unselect));
                    }
                    TextView btnDong = (TextView) view;
                    btnDong.setTextColor(Color.parseColor("#004ba0"));
                    view.setBackground(getResources().getDrawable(R.drawable.border_round_select));

                    // Set here on the main thread, in tap order, and then read by the handler after
                    // sendMessage. Each click starts a new thread.
                    mDongName = dong;
                    Thread thread = new Thread() {
                        public void run() {
                                Bundle bun = new Bundle();
                                // The message carries an empty Bundle; handleMessage never reads
                                // it.
                                Message msg = handler.obtainMessage();
                                msg.setData(bun);
                                handler.sendMessage(msg);
                        }
                    };
                    thread.start();
                }
            });

            llDong.addView(btnDong);
        }
    }

    /**
     * Removes the chart data; handleMessage calls this before every redraw.
     */
    public void initChart() {

        lineChart.clear();

    }


    /**
     * Plots each entry's count at x = its list index, in ApartColor.COLOR_APT.
     */
    public ILineDataSet getChartDataSetApt(final String label) {

        List<Entry> chart_entries = new ArrayList<>();
        int idx = 0;
        for (RankAptVo vo : rankListApt) {
            chart_entries.add(new Entry(idx, vo.count));
            idx++;
        }

        LineDataSet lineDataSet = new LineDataSet(chart_entries, label);
        lineDataSet.setLineWidth(2);
        lineDataSet.setColor(ApartColor.COLOR_APT);
        lineDataSet.setCircleColor(ApartColor.COLOR_APT);
        lineDataSet.setCircleRadius(3);
        lineDataSet.setCircleHoleRadius(1);
        lineDataSet.setValueTextColor(Color.BLACK);
        lineDataSet.setValueTextSize(0);

        lineDataSet.setDrawHighlightIndicators(true); //하이라이트 선
        lineDataSet.setHighLightColor(Color.MAGENTA); //하이라이트 선의 색
        lineDataSet.setHighlightLineWidth(1); // 하이라이트 선의 크기

        return lineDataSet;
    }

    /**
     * Same series layout as the apartment series, drawn from rankListDongs in
     * ApartColor.COLOR_DONGS.
     */
    public ILineDataSet getChartDataSetDongs(final String label) {

        List<Entry> chart_entries = new ArrayList<>();
        int idx = 0;
        for (RankAptVo vo : rankListDongs) {
            chart_entries.add(new Entry(idx, vo.count));
            idx++;
        }

        LineDataSet lineDataSet = new LineDataSet(chart_entries, label);
        lineDataSet.setLineWidth(2);
        lineDataSet.setColor(ApartColor.COLOR_DONGS);
        lineDataSet.setCircleColor(ApartColor.COLOR_DONGS);
        lineDataSet.setCircleRadius(3);
        lineDataSet.setCircleHoleRadius(1);
        lineDataSet.setValueTextColor(Color.BLACK);
        lineDataSet.setValueTextSize(0);

        lineDataSet.setDrawHighlightIndicators(true); //하이라이트 선
        lineDataSet.setHighLightColor(Color.MAGENTA); //하이라이트 선의 색
        lineDataSet.setHighlightLineWidth(1); // 하이라이트 선의 크기

        return lineDataSet;
    }

    /**
     * Same series layout, drawn from rankListSigungu in ApartColor.COLOR_SIGUNGU.
     */
    public ILineDataSet getChartDataSetSigungu(final String label) {

        List<Entry> chart_entries = new ArrayList<>();
        int idx = 0;
        for (RankAptVo vo : rankListSigungu) {
            chart_entries.add(new Entry(idx, vo.count));
            idx++;
        }

        LineDataSet lineDataSet = new LineDataSet(chart_entries, label);
        lineDataSet.setLineWidth(2);
        lineDataSet.setColor(ApartColor.COLOR_SIGUNGU);
        lineDataSet.setCircleColor(ApartColor.COLOR_SIGUNGU);
        lineDataSet.setCircleRadius(3);
        lineDataSet.setCircleHoleRadius(1);
        lineDataSet.setValueTextColor(Color.BLACK);
        lineDataSet.setValueTextSize(0);

        lineDataSet.setDrawHighlightIndicators(true); //하이라이트 선
        lineDataSet.setHighLightColor(Color.MAGENTA); //하이라이트 선의 색
        lineDataSet.setHighlightLineWidth(1); // 하이라이트 선의 크기

        return lineDataSet;
    }

    /**
     * The data sets are added in the order dong, apartment, sigungu. The dong set must stay at
     * index 0 for the list-row highlight. The legend labels are the selected dong, MyData.mAptName
     * and MyData.mLocalName.
     */
    public void setChart() throws ParseException {
        synchronized (lineChart) {

            LineData line_Data = new LineData();
            line_Data.addDataSet(getChartDataSetDongs(mDongName));
            line_Data.addDataSet(getChartDataSetApt(MyData.mAptName));
            line_Data.addDataSet(getChartDataSetSigungu(MyData.mLocalName));

            Legend legend = lineChart.getLegend();
            legend.setWordWrapEnabled(true);

            lineChart.getDescription().setEnabled(false);
            lineChart.getAxisRight().setEnabled(false);

            lineChart.setData(line_Data);
            lineChart.setPinchZoom(true);

            lineChart.invalidate();

            // The number of labels follows rankListSigungu's size. For example, 12 names give "1위"
            // through "12위" for x = 0 to 11.
            final ArrayList<String> xLabel = new ArrayList<>();
            int idx=1;
            for (RankAptVo vo : rankListSigungu) {
                xLabel.add(String.valueOf(idx++)+"위");
            }

            XAxis xAxis = lineChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getAxisLabel(float value, AxisBase axis) {

                    int position = (int) value;

                    // Any x position before or past the labelled ranks gets the text "e".
                    if(position >= 0 && position < xLabel.size()) {
                        return xLabel.get(position);
                    } else {
                        return "e";
                    }
                }
            });
        }
    }

    /**
     * Rows are inflated from items_tradeamount inside getView, so the resource id passed to the
     * constructor is not used to build rows. Recycled row views are reused when given.
     */
    public class RankListAdapter extends ArrayAdapter<RankAptVo> {
        private ArrayList<RankAptVo> items;

        public RankListAdapter(Context context, int textViewResourceId, ArrayList<RankAptVo> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = view;
            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.items_tradeamount, null);
            }
            RankAptVo vo = items.get(i);

            TextView tvNo = v.findViewById(R.id.tv_no);
            // Shows the 1-based position, which is the rank because the list is in descending
            // order.
            tvNo.setText(String.valueOf(i + 1));

            TextView tvAptname = v.findViewById(R.id.tv_aptname);
            tvAptname.setText(vo.aptName);

            TextView tvYear = v.findViewById(R.id.tv_buildyear);
            // An empty build year leaves the field blank instead of showing the "년 입주" suffix
            // alone.
            if("".equals(vo.aptBuildyear)){
                tvYear.setText("");
            }else {
                tvYear.setText(vo.aptBuildyear + "년 입주");
            }

            // The record count is written into the view with id tv_floor.
            TextView tvCnt = v.findViewById(R.id.tv_floor);
            tvCnt.setText(String.valueOf(vo.count));


            return v;
        }
    }
}
