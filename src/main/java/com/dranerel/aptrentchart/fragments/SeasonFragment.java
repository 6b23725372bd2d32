/*
 * Counts apartment rent trades per month and shows them as a list and a three-line chart. The
 * three lines are one dong (or every dong), the apartment MyData names, and every trade in the
 * local area. onCreateView builds the views and calls makeList, which copies MyData.mLocalList,
 * computes the apartment and area series once and creates one tappable label per dong. A tap
 * stores that dong in mDongName and starts a thread that only posts an empty message.
 * handleMessage then rebuilds the dong series, the list adapter and the chart on the handler's
 * thread. The chart stays cleared until the first tap, since makeList draws nothing.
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
import com.dranerel.aptrentchart.bean.SeasonAptVo;
import com.dranerel.aptrentchart.helper.ApartColor;
import com.dranerel.aptrentchart.helper.Utils;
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
import java.util.Locale;

public class SeasonFragment extends Fragment {

    /**
     * Takes no arguments; all input comes from static MyData fields, read later in makeList and
     * setChart.
     */
    public static Fragment newInstance() {
        return new SeasonFragment();
    }

    public View v;

    ListView lvSeasonList;
    LinearLayout llDong;
    LineChart lineChart;

    /**
     * Selected dong label. It starts as "전체", which getSeasonListByDongs treats as no filter, and
     * each tap on a label in makeList replaces it.
     */
    String mDongName = "전체";

    /**
     * Made with the no-argument constructor, so messages run on the looper of the thread that
     * constructs the fragment. Message contents are ignored, and every message triggers the same
     * refresh.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if(tradeList != null) {
                seasonListDongs.clear();
                // Only the dong series is recomputed here; the apartment and area series stay as
                // makeList last left them.
                seasonListDongs.addAll(getSeasonListByDongs(mDongName));
                // The new adapter wraps the same seasonListDongs list, so list row i and chart
                // entry x=i of the dong line describe the same month.
                lvSeasonList.setAdapter(new SeasonlistAdapter(getActivity().getApplicationContext(), 0, seasonListDongs));

                // With no months at all the chart is only cleared; otherwise it is cleared and
                // redrawn with all three lines.
                if(seasonListDongs.size() == 0) {
                    initChart();
                }
                else {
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

    // 아파트 거래내역 보여주기
    ArrayList<AptRentVo> tradeList;
    /**
     * Monthly counts for the apartment named by MyData.getmAptName(); filled once per makeList
     * call.
     */
    ArrayList<SeasonAptVo> seasonListApt;
    /**
     * Monthly counts over every trade in tradeList; its months also supply the chart's x-axis
     * labels.
     */
    ArrayList<SeasonAptVo> seasonListSigungu;
    /**
     * Monthly counts for mDongName. The list adapter and the first chart data set share this list,
     * and handleMessage refills it in place.
     */
    ArrayList<SeasonAptVo> seasonListDongs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_season, container, false);

        tradeList = new ArrayList<>();
        seasonListDongs = new ArrayList<>();
        seasonListApt = new ArrayList<>();
        seasonListSigungu = new ArrayList<>();

        llDong = v.findViewById(R.id.ll_dong);
        lvSeasonList = v.findViewById(R.id.lv_rank_list);
        lineChart = v.findViewById(R.id.line_chart);

        // The row position is used as an x value in data set 0, the dong line that setChart adds
        // first. Rows and entries both follow seasonListDongs in order, so they match.
        lvSeasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                lineChart.highlightValue(position, 0);
            }
        });

        // Clearing first leaves an empty chart until a dong is tapped.
        initChart();
        makeList();

        return v;
    }

    /**
     * Builds the month-by-month trade count for one dong, sorted by year and month. The map is
     * seeded with every month from Utils.getYearMonthList at 0, so each seeded month yields an
     * entry even with no trade. A trade whose month key is not yet present adds a new key starting
     * at 1. The given dongName is stored on every entry.
     */
    public ArrayList<SeasonAptVo> getSeasonListByDongs(String dongName) {
        ArrayList<SeasonAptVo> seasonList = new ArrayList<>();

        HashMap<String, Integer> map = new HashMap<>();
        ArrayList<String> yearMonths = Utils.getYearMonthList(MyData.getmLinechartMonths());
        for (String tradeDate: yearMonths) {
            map.put(tradeDate, 0);
        }

        for (AptRentVo info: this.tradeList) {

            // 동에 해당하는 값만 추가한다.
            if (!"전체".equals(dongName) && !dongName.equals(info.dong)) {
                continue;
            }

            // Year and month are parsed as integers, so a non-numeric field throws
            // NumberFormatException and ends the whole build.
            int year = Integer.parseInt(info.year);
            int month = Integer.parseInt(info.month);

            // 년도와 월을 합처서 201902 형태로 입력한다.
            String yearMonth = String.format(Locale.KOREA, "%4d%02d", year, month);

            // 통계를 산출하기 위해 년도 월을 key로 값을 입력한다.
            if (map.containsKey(yearMonth)) {
                map.put(yearMonth, map.get(yearMonth) + 1);
            }
            else {
                map.put(yearMonth, 1);
            }
        }

        // 년월별 건수를 목록으로 만든다.
        for (String tradeDate : map.keySet()) {

            // HashMap iteration order is arbitrary, hence the sort below. Each key splits into a
            // 4-character year and the rest, e.g. "201902" becomes year "2019" and month "02".
            seasonList.add(new SeasonAptVo(
                    dongName,
                    tradeDate.substring(0, 4),
                    tradeDate.substring(4),
                    map.get(tradeDate)));
        }

        // 날짜별 정렬
        Collections.sort(seasonList, new Comparator<SeasonAptVo>() {
            @Override
            public int compare(SeasonAptVo o1, SeasonAptVo o2) {
                // Orders entries ascending by the concatenated year-month number, e.g. 201812
                // before 201901.
                if(Integer.parseInt(o1.tradeYear + o1.tradeMonth) >= Integer.parseInt(o2.tradeYear + o2.tradeMonth)) {
                    return 1;
                }
                return -1;
            }
        });

        return seasonList;
    }

    /**
     * Same counting as getSeasonListByDongs, but keeps only trades whose name equals
     * MyData.getmAptName(), and stores an empty dong label on each entry.
     */
    public ArrayList<SeasonAptVo> getSeasonListByApt() {
        ArrayList<SeasonAptVo> seasonList = new ArrayList<>();

        HashMap<String, Integer> map = new HashMap<>();
        ArrayList<String> tradeMonths = Utils.getYearMonthList(MyData.getmLinechartMonths());
        for (String tradeDate: tradeMonths) {
            map.put(tradeDate, 0);
        }

        for (AptRentVo info: this.tradeList) {

            // Calls equals on the stored apartment name, so that name must be non-null whenever
            // tradeList has any trade.
            if(MyData.getmAptName().equals(info.name)) {

                int year = Integer.parseInt(info.year);
                int month = Integer.parseInt(info.month);

                // 날짜에서 데이터 추출
                String yearMonth = String.format(Locale.KOREA, "%4d%02d", year, month);

                // 통계를 산출하기 위해 년도 월을 key로 값을 입력한다.
                if (map.containsKey(yearMonth)) {
                    map.put(yearMonth, map.get(yearMonth) + 1);
                } else {
                    map.put(yearMonth, 1);
                }
            }
        }

        // 년월별 건수를 목록으로 만든다.
        for (String tradeDate : map.keySet()) {
            seasonList.add(new SeasonAptVo(
                    "",
                    tradeDate.substring(0, 4),
                    tradeDate.substring(4),
                    map.get(tradeDate)));
        }

        // 날짜별 정렬
        Collections.sort(seasonList, new Comparator<SeasonAptVo>() {
            @Override
            public int compare(SeasonAptVo o1, SeasonAptVo o2) {
                if(Integer.parseInt(o1.tradeYear + o1.tradeMonth) >= Integer.parseInt(o2.tradeYear + o2.tradeMonth)) return 1;
                return -1;
            }
        });

        return seasonList;
    }

    /**
     * Counts every trade in tradeList with no filter. Because it seeds the same month list, each
     * month total here is at least the dong or apartment count for that month.
     */
    public ArrayList<SeasonAptVo> getSeasonListBySigungu() {
        ArrayList<SeasonAptVo> seasonList = new ArrayList<>();

        HashMap<String, Integer> map = new HashMap<>();
        ArrayList<String> tradeMonths = Utils.getYearMonthList(MyData.getmLinechartMonths());
        for (String tradeDate: tradeMonths) {
            map.put(tradeDate, 0);
        }

        for (AptRentVo info: this.tradeList) {

            int year = Integer.parseInt(info.year);
            int month = Integer.parseInt(info.month);

            // 날짜에서 데이터 추출
            String yearMonth = String.format(Locale.KOREA, "%4d%02d", year, month);

            // 통계를 산출하기 위해 년도 월을 key로 값을 입력한다.
            if (map.containsKey(yearMonth)) {
                map.put(yearMonth, map.get(yearMonth) + 1);
            } else {
                map.put(yearMonth, 1);
            }
        }

        // 년월별 건수를 목록으로 만든다.
        for (String tradeDate : map.keySet()) {
            seasonList.add(new SeasonAptVo(
                    "",
                    tradeDate.substring(0, 4),
                    tradeDate.substring(4),
                    map.get(tradeDate)));
        }

        // 날짜별 정렬
        Collections.sort(seasonList, new Comparator<SeasonAptVo>() {
            @Override
            public int compare(SeasonAptVo o1, SeasonAptVo o2) {
                if(Integer.parseInt(o1.tradeYear + o1.tradeMonth) >= Integer.parseInt(o2.tradeYear + o2.tradeMonth)) return 1;
                return -1;
            }
        });

        return seasonList;
    }

    /**
     * Must run after onCreateView has created the lists and llDong. It refreshes tradeList from
     * MyData.mLocalList, recomputes the apartment and area series, then rebuilds the dong selector
     * from scratch.
     */
    public void makeList() {

        tradeList.clear();
        tradeList.addAll(MyData.mLocalList);

        seasonListApt.clear();
        seasonListApt.addAll(getSeasonListByApt());

        seasonListSigungu.clear();
        seasonListSigungu.addAll(getSeasonListBySigungu());

        // Collects distinct dongs in first-seen order; contains() scans the list once per trade.
        ArrayList<String> dongs = new ArrayList<>();
        for(AptRentVo tradeInfo: tradeList) {
            if(!dongs.contains(tradeInfo.getDong())) {
                dongs.add(tradeInfo.getDong());
            }
        }

        Collections.sort(dongs, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                if(o1.compareTo(o2) >= 0) return 1;
                return -1;
            }
        });
        // Reversing, appending and reversing again puts "전체" first and keeps the rest ascending:
        // [A, B, C] becomes [C, B, A], then [C, B, A, 전체], then [전체, A, B, C].
        Collections.reverse(dongs);
        dongs.add("전체");
        Collections.reverse(dongs);

        // Removing the old labels lets makeList run again without duplicating them.
        llDong.removeAllViews();
        for(final String dong:dongs){
            TextView tv = new TextView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Margins are in pixels, 10 on the left side only.
            params.setMargins(10, 0, 0, 0);
            tv.setLayoutParams(params);
            tv.setTextColor(Color.parseColor("#551976d2"));
            tv.setBackground(getResources().getDrawable(R.drawable.border_round_unselect));

            tv.setText(dong);
            tv.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Every label is reset to the unselected look before the tapped one is marked,
                    // so only one label appears selected.
                    for(int i = 0; i< llDong.getChildCount(); i++){
                        TextView tv = (TextView) llDong.getChildAt(i);
                        tv.setTextColor(Color.parseColor("#551976d2"));
                        tv.setBackground(getResources().getDrawable(R.drawable.border_round_unselect));
                    }
                    ((TextView)v).setTextColor(Color.parseColor("#004ba0"));
                    v.setBackground(getResources().getDrawable(R.drawable.border_round_select));

                    // Written here on the main thread, in tap order, and read in handleMessage.
                    mDongName = dong;
                    // The worker thread only posts a message; the list and chart update happens
                    // in handleMessage.
                    new Thread() {
                        @Override
                        public void run() {
                            Bundle bundle = new Bundle();
                            Message msg = handler.obtainMessage();
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    }.start();
                }
            });
            llDong.addView(tv);
        }
    }

    /**
     * Binds each month of a season list to one items_season row, showing the year, month and count
     * with Korean unit suffixes.
     */
    public class SeasonlistAdapter extends ArrayAdapter<SeasonAptVo> {

        private ArrayList<SeasonAptVo> items;

        public SeasonlistAdapter(Context context, int resource, ArrayList<SeasonAptVo> items) {
            super(context, resource, items);
            // Holds the list the caller passed, so getView reads that same list by position.
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // Reuses a recycled row when the ListView supplies one, and inflates a new row only
            // otherwise.
            if (v == null) {

                LayoutInflater vi;
                vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.items_season, null);
            }

            SeasonAptVo season = items.get(position);

            TextView tvDate = v.findViewById(R.id.tv_date);
            // The month is written into the view whose id is tv_area.
            TextView tvMonth = v.findViewById(R.id.tv_area);
            TextView tvCount = v.findViewById(R.id.tv_count);

            tvDate.setText(season.tradeYear + "년");
            tvMonth.setText(season.tradeMonth  + "월");
            tvCount.setText(season.count+ " 건");

            return v;
        }
    }

    /**
     * Removes all chart data and leaves the chart empty; handleMessage calls it before every
     * setChart.
     */
    public void initChart() {
        lineChart.clear();
    }

    /**
     * Uses each entry's list index as x and its count as y, so x=0 is the earliest month in
     * seasonListApt.
     */
    public ILineDataSet getChartDataSetApt(String label) {

        List<Entry> entries = new ArrayList<>();

        int count = 0;
        for(SeasonAptVo seasonAptVo: seasonListApt) {
            entries.add(new Entry(count, seasonAptVo.count));
            count++;
        }
        LineDataSet lineDataSet = new LineDataSet(entries, label);

        lineDataSet.setLineWidth(2);
        lineDataSet.setColor(ApartColor.COLOR_APT);
        lineDataSet.setCircleColor(ApartColor.COLOR_APT);
        lineDataSet.setCircleRadius(3);
        lineDataSet.setCircleHoleRadius(1);
        lineDataSet.setValueTextColor(Color.BLACK);
        lineDataSet.setValueTextSize(0);

        // Highlight 선 보이기
        lineDataSet.setDrawHighlightIndicators(true);

        // Highlight 선 색상 설정
        lineDataSet.setHighLightColor(Color.MAGENTA);

        // Highlight 선 굵기 설정
        lineDataSet.setHighlightLineWidth(1F);

        return lineDataSet;
    }

    /**
     * Same construction as getChartDataSetApt, over seasonListDongs and in the dong color.
     */
    public ILineDataSet getChartDataSetDongs(String label) {

        List<Entry> entries = new ArrayList<>();

        int count = 0;
        for(SeasonAptVo seasonAptVo: seasonListDongs) {
            entries.add(new Entry(count, seasonAptVo.count));
            count++;
        }

        LineDataSet lineDataSet = new LineDataSet(entries, label);

        lineDataSet.setLineWidth(2);
        lineDataSet.setColor(ApartColor.COLOR_DONGS);
        lineDataSet.setCircleColor(ApartColor.COLOR_DONGS);
        lineDataSet.setCircleRadius(3);
        lineDataSet.setCircleHoleRadius(1);
        lineDataSet.setValueTextColor(Color.BLACK);
        lineDataSet.setValueTextSize(0);

        // Highlight 선 보이기
        lineDataSet.setDrawHighlightIndicators(true);

        // Highlight 선 색상 설정
        lineDataSet.setHighLightColor(Color.MAGENTA);

        // Highlight 선 굵기 설정
        lineDataSet.setHighlightLineWidth(1F);

        return lineDataSet;
    }

    /**
     * Same construction as getChartDataSetApt, over seasonListSigungu and in the area color.
     */
    public ILineDataSet getChartDataSetSigungu(String label) {

        List<Entry> entries = new ArrayList<>();

        int count = 0;
        for(SeasonAptVo seasonAptVo: seasonListSigungu) {
            entries.add(new Entry(count, seasonAptVo.count));
            count++;
        }
        LineDataSet lineDataSet = new LineDataSet(entries, label);

        lineDataSet.setLineWidth(2);
        lineDataSet.setColor(ApartColor.COLOR_SIGUNGU);
        lineDataSet.setCircleColor(ApartColor.COLOR_SIGUNGU);
        lineDataSet.setCircleRadius(3);
        lineDataSet.setCircleHoleRadius(1);
        lineDataSet.setValueTextColor(Color.BLACK);
        lineDataSet.setValueTextSize(0);

        // Highlight 선 보이기
        lineDataSet.setDrawHighlightIndicators(true);

        // Highlight 선 색상 설정
        lineDataSet.setHighLightColor(Color.MAGENTA);

        // Highlight 선 굵기 설정
        lineDataSet.setHighlightLineWidth(1F);

        return lineDataSet;
    }


    /**
     * The dong line is added first, which makes it data set index 0, the one the list's item click
     * highlights. The apartment and area lines follow, each labelled by its name.
     */
    public void setChart() throws ParseException {
        synchronized(lineChart) {

            // 동, 아파트, 지역의 월별 거래 건수
            LineData lineData = new LineData();
            lineData.addDataSet(getChartDataSetDongs(mDongName));
            lineData.addDataSet(getChartDataSetApt(MyData.mAptName));
            lineData.addDataSet(getChartDataSetSigungu(MyData.mLocalName));

            // 범례 줄바꿈
            Legend legend = lineChart.getLegend();
            legend.setWordWrapEnabled(true);

            // Description 설정
            lineChart.getDescription().setEnabled(false);

            // Right Axis 설정 (사용 안 함)
            lineChart.getAxisRight().setEnabled(false);

            // LineData 설정
            lineChart.setData(lineData);
            lineChart.setPinchZoom(true);

            // invalidate only schedules a redraw, so the axis settings made below in this same
            // call are already in place when the chart draws.
            lineChart.invalidate();

            // Axis labels are built from seasonListSigungu as year-month, e.g. "2019-02", so axis
            // position i names month i of that series.
            ArrayList<String> xLabel = new ArrayList<>();
            for(SeasonAptVo seasonAptVo: seasonListSigungu) {
                xLabel.add(seasonAptVo.tradeYear + "-" + seasonAptVo.tradeMonth);
            }

            XAxis xAxis = lineChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getAxisLabel(float value, AxisBase axis) {
                    // Truncates the float x to an index, e.g. 2.7 becomes 2.
                    int position = (int) value;
                    // A position before or past the label list shows "e" instead of throwing (the
                    // axis of a single month reaches below zero).
                    if(position >= 0 && position < xLabel.size()) {
                        return xLabel.get(position);
                    }
                    return "e";
                }
            });
        }
    }
}
