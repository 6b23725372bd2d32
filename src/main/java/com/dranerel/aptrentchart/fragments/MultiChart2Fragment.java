/*
 * Shows records whose rent type equals "월세" one area at a time. It builds a row of buttons, one
 * per distinct area, from the shared main list. Tapping a button marks it selected, stores its
 * area in mArea, and starts a thread that posts a message to the handler. The handler sorts
 * tradeList newest first, fills the list view with the records for mArea, and then either clears
 * the chart or redraws it through setChart, which plots rental against x. Tapping a list row
 * highlights that record's point on the chart.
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dranerel.aptrentchart.MyData;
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

public class MultiChart2Fragment extends Fragment {
    public static Fragment newInstance() {
        return new MultiChart2Fragment();
    }

    View rootView;
    /**
     * All "월세" records, filled by makeMultiChart2Button and re-sorted in place: newest first by
     * the handler, then oldest first by setChart.
     */
    ArrayList<AptRentVo> tradeList;
    /**
     * Records of the selected area, newest first. It backs the list view, so a row's position
     * indexes straight into it. It stays null until the first area tap.
     */
    ArrayList<AptRentVo> multiChartList;

    LineChart lineChart;
    ListView lvTradelist;
    LinearLayout llArea;

    /**
     * Area of the last tapped button. The handler and setChart filter on it, so they must only run
     * after a tap has set it.
     */
    String mArea;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_multichart, container, false);

        tradeList = new ArrayList<>();

        llArea = rootView.findViewById(R.id.ll_dong);

        lvTradelist = rootView.findViewById(R.id.lv_rank_list);
        lineChart = rootView.findViewById(R.id.line_chart);

        lvTradelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                AptRentVo vo = multiChartList.get(position);
                String startDate = Utils.getStartDateByYearMonthDay(MyData.getmLinechartMonths());
                try {
                    // Highlights the point at the record's x in data set 0, which is the only data
                    // set setChart builds. If getX throws ParseException, the stack trace is
                    // printed and nothing is highlighted.
                    lineChart.highlightValue(Float.parseFloat(vo.getX(startDate)), 0);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        // The chart starts cleared and stays empty until an area button is tapped.
        initChart();
        makeMultiChart2Button();

        return rootView;
    }

    /**
     * Can be called again: tradeList is cleared and the button row emptied first, so neither
     * records nor buttons are doubled.
     */
    public void makeMultiChart2Button() {
        tradeList.clear();
        ArrayList<String> areaList = new ArrayList<>();

        ArrayList<AptRentVo> base = MyData.getMainlist();
        ArrayList<AptRentVo> searchList = new ArrayList<>();

        for (AptRentVo vo : base)
            if ("월세".equals(vo.getRentType()))
                searchList.add(vo);

        tradeList.addAll(searchList);

        for (AptRentVo vo : tradeList) {
            if (!areaList.contains(vo.getAreaIntString()))
                areaList.add(vo.getAreaIntString());
        }

        // Numeric comparison, so "59" comes before "100" even though it would follow it as text.
        Collections.sort(areaList, new Comparator<String>(){
            public int compare(String obj1, String obj2) {
                if(Double.parseDouble(obj1) > Double.parseDouble(obj2)) return 1;
                else if(Double.parseDouble(obj1) < Double.parseDouble(obj2)) return -1;
                return 0;
            }
        });

        // Emptying the row first leaves llArea holding only the TextViews added below, which the
        // click handler relies on when it casts every child to TextView.
        llArea.removeAllViews();

        for (final String area : areaList) {
            final TextView btn = new TextView(getContext());
            //LinearLayout.LayoutParams(가로1, 세로2)
            //가로 : -1 (FILL_PARENT), -2(WRAP_CONTENT)
            //세로 : -1 (FILL_PARENT), -2(WRAP_CONTENT)

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The 10-pixel left margin spaces out the buttons.
            layoutParams.setMargins(10, 0, 0, 0);
            btn.setLayoutParams(layoutParams);

            // Unselected look. The click handler restores this same color and drawable on every
            // button before marking the tapped one.
            btn.setTextColor(Color.parseColor("#551976d2"));
            btn.setBackground(getResources().getDrawable(R.drawable.border_round_unselect));

            btn.setText(area);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets every button to unselected so that only the tapped one ends up
                    // highlighted.
                    for(int i = 0 ; i < llArea.getChildCount() ; i ++) {
                        TextView tv = (TextView) llArea.getChildAt(i);
                        tv.setTextColor(Color.parseColor("#551976d2"));
                        tv.setBackground(getResources().getDrawable(R.drawable.border_round_unselect));
                    }
                    ((TextView)v).setTextColor(Color.parseColor("#004ba0"));
                    v.setBackground(getResources().getDrawable(R.drawable.border_round_select));

                    // mArea is set here on the main thread, in tap order. The background thread
                    // only posts a message, and all the UI work runs in the handler.
                    mArea = area;
                    // The thread only hands a message to the handler, so the list and chart update
                    // when the handler's looper processes it, after this click returns.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            Bundle bundle = new Bundle();
                            Message msg = handler.obtainMessage();
                            msg.setData(bundle);
                            handler.sendMessage(msg);

                        }
                    };
                    thread.start();
                }
            });
            llArea.addView(btn);
        }
    }

    /**
     * Created without an explicit Looper, so it is tied to the looper of the thread that
     * constructs the fragment. Each message rebuilds the list and chart for mArea. The message's
     * bundle is empty and is never read.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (tradeList != null) {
                Collections.sort(tradeList, new Comparator<AptRentVo>(){
                    public int compare(AptRentVo obj1, AptRentVo obj2) {
                        if(Integer.parseInt(obj1.getTradeDate()) > Integer.parseInt(obj2.getTradeDate())) return 1;
                        else if(Integer.parseInt(obj1.getTradeDate()) < Integer.parseInt(obj2.getTradeDate())) return -1;
                        return 0;
                    }
                });

                // An ascending sort followed by a reverse gives newest first, e.g. 20230301 before
                // 20230105. Records sharing a date end up in the reverse of their earlier order.
                Collections.reverse(tradeList);

                // A new list on each message, so the adapter created below never shares rows with
                // an earlier selection.
                multiChartList = new ArrayList<>();
                for (AptRentVo vo : tradeList) {
                    if (mArea.equals(vo.getAreaIntString())) {
                        multiChartList.add(vo);
                    }
                }
                lvTradelist.setAdapter(new MultiChart2Fragment.TradelistAdapter(getActivity().getApplicationContext(), 0, multiChartList));

                // Checks the whole monthly list, not the filtered one. With no monthly records at
                // all the chart is cleared; otherwise setChart draws mArea's points, even when
                // that area has none.
                if(tradeList.size() == 0) {
                    initChart();
                } else {
                    try {
                        setChart();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    public void initChart() {
        lineChart.clear();
    }

    /**
     * Replaces the chart's data with one line for mArea. It reads tradeList and mArea, so it must
     * run after a button tap has set mArea. Any ParseException from getX propagates to the
     * handler, which prints it.
     */
    public void setChart() throws ParseException {
        synchronized (lineChart) {
            LineData data = new LineData();

            List<Entry> entries = new ArrayList<>();   //area 별 조회를 위해 내부로 리스트 새로 생성

            // Re-sorts tradeList oldest first, undoing the handler's reversal so x values rise
            // along the line. The list view keeps its newest-first order because its rows come
            // from the separate multiChartList.
            Collections.sort(tradeList, new Comparator<AptRentVo>(){
                public int compare(AptRentVo obj1, AptRentVo obj2) {
                    if(Integer.parseInt(obj1.getTradeDate()) > Integer.parseInt(obj2.getTradeDate())) return 1;
                    else if(Integer.parseInt(obj1.getTradeDate()) < Integer.parseInt(obj2.getTradeDate())) return -1;
                    return 0;
                }
            });

            for (AptRentVo vo : tradeList) {
                if (mArea.equals(vo.getAreaIntString())) {
                    // Commas are stripped before parsing, so "1,200" becomes 1200f.
                    String value = vo.getRental().replace(",", "");
                    String startDate = Utils.getStartDateByYearMonthDay(MyData.getmLinechartMonths());
                    Entry entry = new Entry(Float.parseFloat(vo.getX(startDate)), Float.parseFloat(value));
                    if(vo.getGubun().equals("입주권"))
                        entry.setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.yip18));
                    entries.add(entry);
                }
            }

            LineDataSet dataSet = new LineDataSet(entries, mArea);
            dataSet.setLineWidth(1f);
            // Only one area is drawn at a time, so a single fixed color is used instead of cycling
            // a palette.
            dataSet.setColor(ApartColor.COLOR_APT);
            dataSet.setCircleColor(ApartColor.COLOR_APT);
            dataSet.setCircleRadius(3f);
            dataSet.setCircleHoleRadius(1f);
            dataSet.setValueTextColor(Color.BLACK);
            dataSet.setValueTextSize(9f);
            dataSet.setDrawHighlightIndicators(true);
            // The magenta highlight line marks the point chosen from the list view.
            dataSet.setHighLightColor(Color.MAGENTA);
            dataSet.setHighlightLineWidth(1f);

            data.addDataSet(dataSet);

            Legend l = lineChart.getLegend();
            l.setWordWrapEnabled(true);

            lineChart.getDescription().setEnabled(false);
            lineChart.getAxisRight().setEnabled(false);

            lineChart.setData(data);
            lineChart.setPinchZoom(true);
            // Forces a redraw so the new data shows without waiting for another layout pass.
            lineChart.invalidate();

            final ArrayList<String> xLabel = Utils.getXLabelbyYearMonthDay(MyData.getmLinechartMonths());

            XAxis xAxis = lineChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

            ValueFormatter formatter = new ValueFormatter() {
                @Override
                public String getAxisLabel(float value, AxisBase axis) {
                    // Any x before or past the label list shows "e". The index is the truncated
                    // float x.
                    if ((int) value >= 0 && (int) value < xLabel.size()) {
                        // The index is the float x truncated, so 4.6 shows xLabel.get(4).
                        return xLabel.get((int) value);
                    } else return "e";

                }
            };

            xAxis.setValueFormatter(formatter);
        }
    }

    /**
     * Builds the list rows for multiChartList. It holds its own reference to the same list it
     * passes to super.
     */
    public class TradelistAdapter extends ArrayAdapter<AptRentVo> {
        private ArrayList<AptRentVo> items;

        public TradelistAdapter(Context context, int textViewResourceId, ArrayList<AptRentVo> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // Reuses a recycled row when the list view supplies one and inflates items_multichart2
            // only when it doesn't.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.items_multichart2, null);
            }

            AptRentVo item = items.get(position);

            ((TextView) v.findViewById(R.id.tv_date)).setText(Utils.getYearMonthDay(item.getYear(), item.getMonth(), item.getDay()));
            ((TextView) v.findViewById(R.id.tv_deposit_rental)).setText(Utils.getMoneyManwonToHangul(item.getDeposit()) +" / "+ Utils.getMoneyManwonToHangul(item.getRental()));
            ((TextView) v.findViewById(R.id.tv_area)).setText((item.getArea()));
            ((TextView) v.findViewById(R.id.tv_floor)).setText(item.getFloor() + "층");
            
            // The floor text gets the "층" suffix appended above before the row is returned.
            return v;
        }
    }
}
