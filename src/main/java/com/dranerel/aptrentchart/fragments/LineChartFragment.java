/*
 * Plots records whose rent type equals "전세" from the shared main list, drawing one line per area
 * on a LineChart with deposit on the y axis. onCreateView inflates the layout, creates the empty
 * tradeList and attaches a marker view to the chart. makeChart needs both of those, so it must run
 * after onCreateView. makeChart filters the records and sorts them by date, collects the distinct
 * areas, and builds one colored data set per area. It then sets an x-axis formatter that turns
 * each x position into a date label.
 */
package com.dranerel.aptrentchart.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dranerel.aptrentchart.MyData;
import com.dranerel.aptrentchart.MyMarkerView;
import com.dranerel.aptrentchart.R;
import com.dranerel.aptrentchart.bean.AptRentVo;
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

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LineChartFragment extends Fragment {
    public static Fragment newInstance() {
        return new LineChartFragment();
    }

    View rootView;
    /**
     * Working copy of the filtered records, rebuilt on each makeChart call and kept sorted by
     * trade date, oldest first.
     */
    ArrayList<AptRentVo> tradeList;

    LineChart lineChart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_linechart, container, false);

        tradeList = new ArrayList<>();

        lineChart = rootView.findViewById(R.id.line_chart);

        MyMarkerView mv = new MyMarkerView(getContext(), R.layout.custom_marker_view);
        mv.setChartView(lineChart); // For bounds control
        lineChart.setMarker(mv); // Set the marker to the chart

        return rootView;
    }

    /**
     * If getX throws ParseException, the exception propagates after lineChart.clear has already
     * run, so the chart is left empty.
     */
    public void makeChart() throws ParseException {
        ArrayList<String> areaList = new ArrayList<>();

        // Clearing first keeps repeated calls from stacking duplicate records.
        tradeList.clear();
        ArrayList<AptRentVo> base = MyData.getMainlist();
        ArrayList<AptRentVo> searchList = new ArrayList<>();

        for(AptRentVo vo : base)
            if("전세".equals(vo.getRentType()))
                searchList.add(vo);

        tradeList.addAll(searchList);
        // Trade dates are parsed as integers and ordered ascending, so 20230105 sorts before
        // 20230301. Collections.sort is stable, so records sharing a date keep their main-list
        // order. A non-numeric date makes parseInt throw NumberFormatException.
        Collections.sort(tradeList, new Comparator<AptRentVo>(){
            public int compare(AptRentVo obj1, AptRentVo obj2) {
                if(Integer.parseInt(obj1.getTradeDate()) > Integer.parseInt(obj2.getTradeDate())) return 1;
                else if(Integer.parseInt(obj1.getTradeDate()) < Integer.parseInt(obj2.getTradeDate())) return -1;
                return 0;
            }
        });

        // Collects each distinct area string once, in first-seen order; the sort below sets the
        // final order.
        for(AptRentVo vo : tradeList) {
            if (!areaList.contains(vo.getAreaIntString()))
                areaList.add(vo.getAreaIntString());
        }

        // Areas are compared as numbers, not text: "59", "100", "84" end up as 59, 84, 100, where
        // string order would put "100" first.
        Collections.sort(areaList, new Comparator<String>(){
            public int compare(String obj1, String obj2) {
                if(Double.parseDouble(obj1) > Double.parseDouble(obj2)) return 1;
                else if(Double.parseDouble(obj1) < Double.parseDouble(obj2)) return -1;
                return 0;
            }
        });

        if(lineChart != null) lineChart.clear();
        LineData data = new LineData();

        // i indexes ApartColor.SMALL_COLORS and carries across areas, so each area's line and
        // circles share one color and neighboring areas differ.
        int i = 0;
        for(String area : areaList) {
            List<Entry> entries = new ArrayList<>();   //area 별 조회를 위해 내부로 리스트 새로 생성
            for(AptRentVo vo : tradeList) {
                if(area.equals(vo.getAreaIntString())){
                    // Thousands separators are stripped before parsing, e.g. "35,000" becomes
                    // 35000f as the y value.
                    String value = vo.getDeposit().replace(",", "");
                    String startDate = Utils.getStartDateByYearMonthDay(MyData.getmLinechartMonths());
                    Entry entry = new Entry(Float.parseFloat(vo.getX(startDate)), Float.parseFloat(value));
                    // Records whose gubun equals "입주권" get an extra icon drawn at their point.
                    if(vo.getGubun().equals("입주권"))
                        entry.setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.yip18));
                    // Storing the record on the entry lets it be read back through Entry.getData
                    // when the point is selected.
                    entry.setData(vo);
                    entries.add(entry);
                }
            }

            LineDataSet dataSet = new LineDataSet(entries, area);
            dataSet.setLineWidth(1f);
            dataSet.setColor(ApartColor.SMALL_COLORS[i]);
            dataSet.setCircleColor(ApartColor.SMALL_COLORS[i]);
            dataSet.setCircleRadius(3f);
            dataSet.setCircleHoleRadius(1f);
            dataSet.setValueTextColor(Color.BLACK);
            dataSet.setValueTextSize(9f);
            dataSet.setDrawHighlightIndicators(true);

            // Wraps the color index: with three colors, the fourth area reuses color 0.
            if (i == ApartColor.SMALL_COLORS.length - 1) {
                i = 0;
            } else i++;

            data.addDataSet(dataSet);

        }

        Legend l = lineChart.getLegend();
        l.setWordWrapEnabled(true);

        lineChart.getDescription().setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);

        lineChart.setData(data);
        lineChart.setPinchZoom(true);
        // Entry i of this list is the label for x = i; the formatter below reads it.
        final ArrayList<String> xLabel = Utils.getXLabelbyYearMonthDay(MyData.getmLinechartMonths());

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        ValueFormatter formatter = new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // Any x below 0 or at or beyond the label list shows "e".
                if ((int)value >= 0 && (int)value < xLabel.size()) {
                    // The float x is truncated, so 2.9 shows xLabel.get(2).
                    return xLabel.get((int)value);
                } else return "e";

            }
        };
        xAxis.setValueFormatter(formatter);
    }

}
