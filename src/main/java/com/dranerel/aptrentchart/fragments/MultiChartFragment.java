/*
 * Plots the trades from MyData's main list whose rent type is "전세", one area at a time, as a line
 * chart with a list of the same trades beside it. onCreateView inflates the layout, wires the list
 * click, clears the chart and calls makeList, which builds one tappable button per distinct area.
 * A tap stores the area in mArea and starts a thread that only posts an empty message.
 * handleMessage then orders tradeList newest first, builds multiChartList for that area, sets the
 * list adapter and calls setChart. The chart and list stay empty until an area is tapped, because
 * multiChartList is only built in handleMessage.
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

public class MultiChartFragment extends Fragment {

    /**
     * Trades from the main list that pass the rent-type filter; setChart and handleMessage both
     * sort it in place, so its order depends on which ran last.
     */
    ArrayList<AptRentVo> tradeList;
    /**
     * Rows of the list view, in adapter order, so a clicked position indexes it directly; a new
     * list is built for every area tap.
     */
    ArrayList<AptRentVo> multiChartList;
    ListView lvTradelist;
    LineChart lineChart;
    /**
     * Area string of the last tapped button; null until the first tap, and both handleMessage and
     * setChart call equals on it.
     */
    String mArea;
    LinearLayout llArea;
    View rootView;
    public static Fragment newInstance(){
        return new MultiChartFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_multichart, container, false);
        tradeList = new ArrayList<>();
        llArea = rootView.findViewById(R.id.ll_dong);
        lvTradelist= rootView.findViewById(R.id.lv_rank_list);
        lineChart = rootView.findViewById(R.id.line_chart);
        lvTradelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches multiChartList because the adapter in handleMessage is
                // built over that same list.
                AptRentVo aptRentVo = multiChartList.get(position);
                int linechartMonths = MyData.getmLinechartMonths();
                String startDate = Utils.getStartDateByYearMonthDay(linechartMonths);
                try {
                    // The x value is computed as in setChart, with getX and the same start date,
                    // so the highlight lands on the plotted point; dataset index 0 is used because
                    // setChart adds a single dataset.
                    lineChart.highlightValue(Float.parseFloat(aptRentVo.getX(startDate)), 0);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        // Clearing first leaves an empty chart until an area is tapped and setChart fills it.
        initChart();
        makeList();

        return rootView;
    }
    public void makeList() {
        // Clearing before refilling keeps repeated calls from duplicating trades.
        tradeList.clear();
        ArrayList<AptRentVo> aptRentVos = new ArrayList<>();
        for (AptRentVo aptRentVo : MyData.getMainlist()){
            if("전세".equals(aptRentVo.getRentType())){
                aptRentVos.add(aptRentVo);
            }
        }
        tradeList.addAll(aptRentVos);

        ArrayList<String> areaList = new ArrayList<>();

        for(AptRentVo aptRentVo : tradeList){
            // Collects each distinct area once, in first-seen order, before the numeric sort
            // below.
            if(!areaList.contains(aptRentVo.getAreaIntString())){
                areaList.add(aptRentVo.getAreaIntString());

            }
        }

        Collections.sort(areaList, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                // Compares the strings as numbers, so "59" sorts before "114", whereas plain
                // string order would put "114" first; a non-numeric area string makes parseDouble
                // throw.
                if(Double.parseDouble(o1) > Double.parseDouble(o2)){
                    return 1;
                }else if(Double.parseDouble(o1) < Double.parseDouble(o2)){
                    return -1;
                }else{
                    return  0;
                }
            }
        });
        // Removing the old buttons keeps a repeated makeList call from stacking a second set.
        llArea.removeAllViews();
        // one selectable button per distinct area
        for(String area : areaList){
            TextView tv = new TextView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(10,0,0,0);
            tv.setLayoutParams(params);
            tv.setTextColor(Color.parseColor("#551976d2"));
            tv.setBackground(getResources().getDrawable(R.drawable.border_round_unselect));
            tv.setText(area);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets every child to the unselected style before marking the tapped one;
                    // the cast assumes llArea holds only the TextViews added here.
                    for(int i=0; i<llArea.getChildCount(); i++){
                        TextView tv2 = (TextView) llArea.getChildAt(i);
                        tv2.setTextColor(Color.parseColor("#551976d2"));
                        tv2.setBackground(getResources().getDrawable(R.drawable.border_round_unselect));
                    }

                    TextView tv = (TextView) v;
                    tv.setTextColor(Color.parseColor("#004ba0"));
                    tv.setBackground(getResources().getDrawable(R.drawable.border_round_select));
                    // mArea is set here, in tap order, before the message is sent, because
                    // handleMessage and setChart read it to filter trades.
                    mArea = area;
                    // The worker thread only posts a message; all list and chart work runs in the
                    // handler on the thread that owns it.
                    Thread th = new Thread(){
                        public void run(){
                            Bundle b = new Bundle();
                            Message m = handler.obtainMessage();
                            m.setData(b);
                            handler.sendMessage(m);
                        }
                    };
                    th.start();

                }
            });
            llArea.addView(tv);

        }
    }
    /**
     * Binds each trade to one row showing date, deposit, area and floor; the resource id passed to
     * super is unused, because getView inflates its own layout.
     */
    public class TradeListAdapter extends ArrayAdapter<AptRentVo> {
        private ArrayList<AptRentVo> items;

        public TradeListAdapter(Context context, int textViewResourceId, ArrayList<AptRentVo> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled row is reused as is; a new one is inflated only when none is passed in.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.items_multichart, null);
            }
            AptRentVo o = items.get(position);
            TextView tvDate = v.findViewById(R.id.tv_date);
            tvDate.setText(Utils.getYearMonthDay(o.getYear(), o.getMonth(), o.getDay()));

            TextView tvPrice = v.findViewById(R.id.tv_deposit);
            tvPrice.setText(Utils.getMoneyManwonToHangul((o.getDeposit())));

            TextView tvArea = v.findViewById(R.id.tv_area);
            tvArea.setText(o.getArea());

            TextView tvFloor = v.findViewById(R.id.tv_floor);
            tvFloor.setText(o.getFloor()+"층");

            return v;
        }
    }

    public void initChart() {
        lineChart.clear();
    }

    public void setChart() throws ParseException {
        // Locks on the chart object so two setChart calls cannot build and set data at the same
        // time.
        synchronized(lineChart) {
            LineData data = new LineData();

            List<Entry> entries = new ArrayList<Entry>();
            // Sorting ascending by trade date adds the entries in time order, so the line joins
            // points chronologically; a trade date that isn't an integer string makes parseInt
            // throw.
            Collections.sort(tradeList, new Comparator<AptRentVo>() {
                @Override
                public int compare(AptRentVo o1, AptRentVo o2) {
                    if(Integer.parseInt(o1.getTradeDate()) > Integer.parseInt(o2.getTradeDate()))
                        return 1;
                    else if(Integer.parseInt(o1.getTradeDate()) < Integer.parseInt(o2.getTradeDate()))
                        return -1;
                    else
                        return 0;
                }
            });
            for (AptRentVo trade : tradeList) {
                // Trades of other areas are skipped, so the one dataset holds only the selected
                // area.
                if(!mArea.equals(trade.getAreaIntString()))continue;
                // Thousands separators are stripped before parsing, so "35,000" becomes 35000f.
                String deposit = trade.getDeposit().replace(",","");

                int linechartMonths = MyData.getmLinechartMonths();
                String startDate = Utils.getStartDateByYearMonthDay(linechartMonths);

                // The x position is measured from the start date for the configured number of
                // months, the same value the list click uses for highlighting.
                Entry entry = new Entry(Float.parseFloat(trade.getX(startDate)), Float.parseFloat(deposit));
                // Trades whose getGubun is "입주권" get an icon drawn on their point.
                if(trade.getGubun().equals("입주권")){

                    entry.setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.yip18));
                }

                entries.add(entry);
            }

            // One dataset labelled with the area; the highlight in onItemClick relies on it being
            // at index 0.
            LineDataSet d = new LineDataSet(entries, mArea);
            d.setLineWidth(1.f);
            d.setColor(ApartColor.COLOR_APT);//LINE COLOR
            d.setCircleColor(ApartColor.COLOR_APT);
            d.setCircleRadius(3.0f);
            d.setCircleHoleRadius(1.0f);
            d.setValueTextColor(Color.BLACK);
            d.setValueTextSize(9f);
            d.setDrawHighlightIndicators(true);
            d.setHighLightColor(Color.MAGENTA);
            d.setHighlightLineWidth(1.0f);
            data.addDataSet(d);

            lineChart.getLegend().setWordWrapEnabled(true);

            lineChart.getDescription().setEnabled(false);

            lineChart.getAxisRight().setEnabled(false);
            // setData followed by invalidate makes the chart redraw with the new dataset.
            lineChart.setData(data);
            lineChart.setPinchZoom(true);
            lineChart.invalidate();

            int linechartMonths = MyData.getmLinechartMonths();
            // Labels are indexed by the integer part of the x value, e.g. 2.7 casts to 2 and shows
            // xLabel.get(2).
            ArrayList<String> xLabel = Utils.getXLabelbyYearMonthDay(linechartMonths);
            XAxis xAxis = lineChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getAxisLabel(float value, AxisBase axis) {
                    String txt = "e";
                    // Positions before or past the label list show "e" instead of throwing.
                    if ((int) value >= 0 && (int) value < xLabel.size())
                        txt = xLabel.get((int) value);
                    return txt;
                }
            });

        }
    }

    /**
     * Built with no Looper argument, so it handles messages on the looper of the thread that
     * constructs the fragment; the worker thread only posts here.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(tradeList!=null){
                // Sorting ascending and then reversing gives newest-first order for the list.
                Collections.sort(tradeList, new Comparator<AptRentVo>() {
                    @Override
                    public int compare(AptRentVo o1, AptRentVo o2) {
                        if(Integer.parseInt(o1.getTradeDate()) > Integer.parseInt(o2.getTradeDate()))
                            return 1;
                        else if(Integer.parseInt(o1.getTradeDate()) < Integer.parseInt(o2.getTradeDate()))
                            return -1;
                        else
                            return 0;
                    }
                });

                Collections.reverse(tradeList);

                // Copies the matching trades into a separate list, so when setChart re-sorts
                // tradeList ascending, the rows keep their newest-first order.
                multiChartList = new ArrayList<>();
                for(AptRentVo aptRentVo : tradeList){
                    if(mArea.equals(aptRentVo.getAreaIntString())){
                        multiChartList.add(aptRentVo);
                    }
                }

                lvTradelist.setAdapter(new MultiChartFragment.TradeListAdapter(getActivity().getApplicationContext(),
                        0, multiChartList));


                // Only an empty tradeList clears the chart; if trades exist but none match mArea,
                // setChart still runs and sets an empty dataset.
                if(tradeList.size()==0){
                    initChart();
                }else{
                    try {
                        setChart();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }

        }
    };

}
