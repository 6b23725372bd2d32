/*
 * Ranks rental trades from MyData.mLocalList by price and plots three top-30 rankings on one line
 * chart: trades in the chosen dong, trades of the apartment named by MyData.mAptName, and all
 * trades in the local list. makeList keeps only rows whose rent type is "전세", builds a row of dong
 * chips, and fills the apartment and local rankings; the dong ranking and the chart are built
 * later, in the handler. Every area checkbox change and every chip tap starts a thread that only
 * posts an empty message to that handler. The handler recomputes all three rankings from the
 * shared tradeList, the checkbox states and mDongName, rebinds the list and redraws the chart.
 * Tapping a row in the list highlights the matching point of the dong series.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dranerel.aptrentchart.MyData;
import com.dranerel.aptrentchart.R;
import com.dranerel.aptrentchart.bean.AptRentVo;
import com.dranerel.aptrentchart.bean.RankAptVo;
import com.dranerel.aptrentchart.helper.ApartColor;
import com.dranerel.aptrentchart.helper.Utils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TradeRankFragment extends Fragment {

    /**
     * Cap on every ranking: each getRankListBy* method keeps at most this many trades, the
     * highest-priced ones.
     */
    public static final int NUMBER_RANK = 30;

    View v;

    /**
     * Rows of MyData.mLocalList whose rent type is "전세", rebuilt by makeList; all three ranking
     * methods read from it.
     */
    ArrayList<AptRentVo> tradeList;
    /**
     * Top trades of the selected dong, highest price first; the list view's adapter wraps this
     * same list, and it feeds the first chart series.
     */
    ArrayList<RankAptVo> rankListDongs;
    ArrayList<RankAptVo> rankListApt;
    ArrayList<RankAptVo> rankListSigungu;

    LinearLayout llDong;
    LineChart lineChart;
    ListView lvRankList;
    CheckBox cbLess60;
    CheckBox cbBetween6085;
    CheckBox cbOver85;

    /**
     * Text of the selected dong chip; the literal "전체" is the chip makeList places first, and it
     * makes getRankListByDongs skip the dong test.
     */
    String mDongName = "전체";

    public static Fragment newInstance() {
        return new TradeRankFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_traderank, container, false);

        tradeList = new ArrayList<>();
        rankListDongs = new ArrayList<>();
        rankListApt = new ArrayList<>();
        rankListSigungu = new ArrayList<>();

        llDong = v.findViewById(R.id.ll_dong);
        lineChart = v.findViewById(R.id.line_chart);
        lvRankList = v.findViewById(R.id.lv_rank_list);
        // The adapter wraps rankListDongs, which is still empty here; the handler later clears and
        // refills that list and installs a fresh adapter.
        lvRankList.setAdapter(new RankListAdapter(getContext(), 0, rankListDongs));
        lvRankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dong series is added first in setChart, so it is data set index 0, and its x
                // values are row positions, so row n highlights the point at x = n.
                lineChart.highlightValue(position, 0);
            }
        });
        cbLess60 = v.findViewById(R.id.cb_less60);
        cbLess60.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The thread only posts an empty message; the handler does all the work and reads
                // the current checkbox states itself, so isChecked is not passed along.
                Thread thread = new Thread() {
                    public void run() {
                        Bundle bun = new Bundle();
                        Message msg = handler.obtainMessage();
                        msg.setData(bun);
                        handler.sendMessage(msg);
                    }
                };
                thread.start();
            }
        });
        cbBetween6085 = v.findViewById(R.id.cb_between6085);
        cbBetween6085.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Thread thread = new Thread() {
                    public void run() {
                        Bundle bun = new Bundle();
                        Message msg = handler.obtainMessage();
                        msg.setData(bun);
                        handler.sendMessage(msg);
                    }
                };
                thread.start();
            }
        });
        cbOver85 = v.findViewById(R.id.cb_over85);
        cbOver85.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Thread thread = new Thread() {
                    public void run() {
                        Bundle bun = new Bundle();
                        Message msg = handler.obtainMessage();
                        msg.setData(bun);
                        handler.sendMessage(msg);
                    }
                };
                thread.start();
            }
        });

        // setChecked fires a listener only when the state changes, so a box the layout leaves
        // unchecked queues a refresh here, while an already checked box fires nothing.
        cbLess60.setChecked(true);
        cbBetween6085.setChecked(true);
        cbOver85.setChecked(true);

        // makeList fills tradeList, the apartment and local rankings and the dong chips, but draws
        // nothing; the chart stays cleared until the handler runs.
        initChart();
        makeList();

        return v;
    }

    /**
     * Every message is handled the same way, whatever its empty bundle holds: rebuild the three
     * rankings in the order dong, apartment, local, then redraw.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (tradeList != null) {
                rankListDongs.clear();
                rankListDongs.addAll(getRankListByDongs(mDongName));
                // A new adapter is set rather than notifying the old one; both wrap the same
                // rankListDongs instance.
                lvRankList.setAdapter(new RankListAdapter(getActivity().getApplicationContext(), 0, rankListDongs));

                rankListApt.clear();
                rankListApt.addAll(getRankListByApt());

                rankListSigungu.clear();
                rankListSigungu.addAll(getRankListBySigungu());

                // With no trades left in the selected dong after filtering, the chart is only
                // cleared, so the apartment and local series are not drawn either.
                if (rankListDongs.size() == 0) {
                    initChart();
                } else {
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
     * Binds one RankAptVo per row into items_traderank; the row number is position + 1, so index
     * 0, the highest price, shows as 1.
     */
    public class RankListAdapter extends ArrayAdapter<RankAptVo> {
        private ArrayList<RankAptVo> items;

        public RankListAdapter(Context context, int textViewResourceId,final ArrayList<RankAptVo> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Rows are inflated only when no recycled view is offered; a recycled row has every
            // field overwritten below, so no stale text remains.
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.items_traderank, null);
            }

            RankAptVo item = items.get(position);
            ((TextView)v.findViewById(R.id.tv_no)).setText(String.valueOf(position+1));
            ((TextView)v.findViewById(R.id.tv_dongname)).setText(item.aptDongname);
            ((TextView)v.findViewById(R.id.tv_aptname)).setText(item.aptName);
            ((TextView)v.findViewById(R.id.tv_area)).setText(item.aptArea);
            ((TextView)v.findViewById(R.id.tv_tradedate)).setText(Utils.getYearMonthDay(item.tradeYear, item.tradeMonth, item.tradeDay));
            ((TextView)v.findViewById(R.id.tv_price)).setText(item.aptPrice);
            ((TextView)v.findViewById(R.id.tv_floor)).setText("( " + item.tradeFloor + "층 )");

            return v;

        }

    }

    /**
     * Filters tradeList to one dong, or to all dongs when dong is "전체", drops trades in area bands
     * whose checkbox is cleared, then keeps the NUMBER_RANK highest by priceManwon, highest first.
     * Example: 45 matching trades are sorted ascending, the 15 cheapest are removed from the
     * front, and the remaining 30 are reversed.
     */
    public ArrayList<RankAptVo> getRankListByDongs(String dong) {

        ArrayList<RankAptVo> list = new ArrayList<>();

        for (AptRentVo vo : tradeList) {
            if ("전체".equals(dong) || (vo.dong != null && dong.equals(vo.dong))) {
                // Area is parsed from its string on each call; a non-numeric area throws
                // NumberFormatException out of this method.
                double area = Double.parseDouble(vo.area);
                // Bands are up to 60 inclusive, over 60 up to 85 inclusive, and over 85, so
                // exactly 60 is in the first band and 85 in the second; an area of 84.97 is
                // dropped only when cbBetween6085 is cleared.
                if (!cbLess60.isChecked() && area <= 60) {
                    continue;
                } else {
                    if (!cbBetween6085.isChecked() && area > 60 && area <= 85) {
                        continue;
                    } else {
                        if (!cbOver85.isChecked() && area > 85) {
                            continue;
                        }
                    }
                }

                RankAptVo rankAptVo = new RankAptVo(vo.gubun, vo.name, vo.area, vo.deposit, vo.dong, vo.build, vo.lcode);
                // Each trade becomes its own entry with count 1; trades of the same apartment are
                // not merged.
                rankAptVo.count = 1;
                rankAptVo.tradeYear = vo.getYear();
                rankAptVo.tradeMonth = vo.getMonth();
                rankAptVo.tradeDay = vo.getDay();
                rankAptVo.tradeFloor = vo.getFloor();
                list.add(rankAptVo);
            }
        }

        // Ascending by priceManwon; equal prices keep their tradeList order because
        // Collections.sort is stable.
        Collections.sort(list, new Comparator<RankAptVo>() {
            @Override
            public int compare(RankAptVo m1, RankAptVo m2) {
                if (m1.priceManwon > m2.priceManwon) {
                    return 1;
                } else if (m1.priceManwon < m2.priceManwon) {
                    return -1;
                }
                return 0;
            }
        });

        // The list is ascending here, so removing from the front drops the cheapest entries until
        // NUMBER_RANK remain.
        while (list.size() > NUMBER_RANK) {
            list.remove(list.get(0));
        }

        // Reversal puts the highest price at index 0, which becomes rank 1 in the list and x = 0
        // on the chart.
        Collections.reverse(list);

        return list;

    }

    /**
     * Same filter, sort and cap as getRankListByDongs, but it keeps trades whose name equals
     * MyData.mAptName instead of matching a dong.
     */
    public ArrayList<RankAptVo> getRankListByApt() {

        ArrayList<RankAptVo> list = new ArrayList<>();

        for (AptRentVo vo : tradeList) {
            if (MyData.mAptName.equals(vo.name)) {

                double area = Double.parseDouble(vo.area);
                if (!cbLess60.isChecked() && area <= 60) {
                    continue;
                } else {
                    if (!cbBetween6085.isChecked() && area > 60 && area <= 85) {
                        continue;
                    } else {
                        if (!cbOver85.isChecked() && area > 85) {
                            continue;
                        }
                    }
                }

                RankAptVo rankAptVo = new RankAptVo(vo.gubun, vo.name, vo.area, vo.deposit, vo.dong, vo.build, vo.lcode);
                rankAptVo.count = 1;
                rankAptVo.tradeYear = vo.getYear();
                rankAptVo.tradeMonth = vo.getMonth();
                rankAptVo.tradeDay = vo.getDay();
                rankAptVo.tradeFloor = vo.getFloor();
                list.add(rankAptVo);

            }
        }

        Collections.sort(list, new Comparator<RankAptVo>() {
            @Override
            public int compare(RankAptVo m1, RankAptVo m2) {
                if (m1.priceManwon > m2.priceManwon) {
                    return 1;
                } else if (m1.priceManwon < m2.priceManwon) {
                    return -1;
                }
                return 0;
            }
        });

        while (list.size() > NUMBER_RANK) {
            list.remove(list.get(0));
        }

        Collections.reverse(list);

        return list;
    }

    /**
     * Applies only the area filter, so it ranks the whole of tradeList; the other two rankings use
     * the same filter plus one more test, so this list is at least as long as either when all are
     * built in the same pass.
     */
    public ArrayList<RankAptVo> getRankListBySigungu() {

        ArrayList<RankAptVo> list = new ArrayList<>();

        for (AptRentVo vo : tradeList) {

            double area = Double.parseDouble(vo.area);
            if (!cbLess60.isChecked() && area <= 60) {
                continue;
            } else {
                if (!cbBetween6085.isChecked() && area > 60 && area <= 85) {
                    continue;
                } else {
                    if (!cbOver85.isChecked() && area > 85) {
                        continue;
                    }
                }
            }

            RankAptVo rankAptVo = new RankAptVo(vo.gubun, vo.name, vo.area, vo.deposit, vo.dong, vo.build, vo.lcode);
            rankAptVo.count = 1;
            rankAptVo.tradeYear = vo.getYear();
            rankAptVo.tradeMonth = vo.getMonth();
            rankAptVo.tradeDay = vo.getDay();
            rankAptVo.tradeFloor = vo.getFloor();
            list.add(rankAptVo);

        }

        Collections.sort(list, new Comparator<RankAptVo>() {
            @Override
            public int compare(RankAptVo m1, RankAptVo m2) {
                if (m1.priceManwon > m2.priceManwon) {
                    return 1;
                } else if (m1.priceManwon < m2.priceManwon) {
                    return -1;
                }
                return 0;
            }
        });

        while (list.size() > NUMBER_RANK) {
            list.remove(list.get(0));
        }

        Collections.reverse(list);

        return list;
    }

    /**
     * Must run after the checkboxes exist, since the ranking methods read them; rankListDongs is
     * left for the handler to fill.
     */
    public void makeList() {
        tradeList.clear();

        ArrayList<AptRentVo> tempList = new ArrayList<>();
        for (AptRentVo vo : MyData.mLocalList) {
            // Only rows whose getRentType equals "전세" enter tradeList, and every ranking and dong
            // chip derives from this subset.
            if ("전세".equals(vo.getRentType())) {
                tempList.add(vo);
            }
        }
        tradeList.addAll(tempList);

        rankListApt.clear();
        rankListApt.addAll(getRankListByApt());

        rankListSigungu.clear();
        rankListSigungu.addAll(getRankListBySigungu());

        ArrayList<String> dongList = new ArrayList<>();

        for (AptRentVo vo : tradeList) {
            if (!dongList.contains(vo.getDong())) {
                dongList.add(vo.getDong());
            }
        }
        Collections.sort(dongList, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                if (s1.compareTo(s2) >= 0) {
                    return 1;
                }
                return -1;
            }
        });
        // Sort ascending, reverse, append "전체", then reverse again: ["B","A"] becomes ["A","B"],
        // then ["B","A"], then ["B","A","전체"], then ["전체","A","B"], so the all-dongs chip comes
        // first, followed by the dongs in ascending order.
        Collections.reverse(dongList);

        dongList.add("전체");
        Collections.reverse(dongList);

        llDong.removeAllViews();
        for (final String dong : dongList) {
            final TextView tv = new TextView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 0, 0, 0);

            tv.setLayoutParams(params);
            // Unselected style; no chip starts in the selected style, so none looks selected until
            // the first tap.
            tv.setTextColor(Color.parseColor("#551976d2"));
            tv.setBackground(getResources().getDrawable(R.drawable.border_round_unselect));
            tv.setText(dong);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every chip is reset first and only the tapped one is restyled, so exactly
                    // one chip looks selected after a tap.
                    for (int i = 0; i < llDong.getChildCount(); i++) {
                        TextView textView = (TextView) llDong.getChildAt(i);
                        textView.setTextColor(Color.parseColor("#551976d2"));
                        textView.setBackground(getResources().getDrawable(R.drawable.border_round_unselect));
                    }
                    tv.setTextColor(Color.parseColor("#004ba0"));
                    tv.setBackground(getResources().getDrawable(R.drawable.border_round_select));

                    // mDongName is written here on the main thread, in tap order, and read in the
                    // handler.
                    mDongName = dong;
                    // Posts the same empty message as the checkboxes; the handler picks up the new
                    // mDongName when it rebuilds rankListDongs.
                    Thread thread = new Thread() {
                        public void run() {
                            Bundle bun = new Bundle();
                            Message msg = handler.obtainMessage();
                            msg.setData(bun);
                            handler.sendMessage(msg);
                        }
                    };
                    thread.start();
                }
            });
            llDong.addView(tv);
        }
    }

    /**
     * Removes all data from the chart; the handler calls it before every redraw, so an empty dong
     * ranking leaves a blank chart.
     */
    public void initChart() {
        lineChart.clear();
    }

    /**
     * Plots rankListApt with x = rank index from 0 and y = aptPrice with its commas stripped, so
     * "35,000" becomes 35000f; m becomes the legend label. A price that is still not numeric after
     * stripping commas throws NumberFormatException.
     */
    public ILineDataSet getChartDataSetApt(String m) {

        List<Entry> entryList = new ArrayList<>();
        int i = 0;
        for (RankAptVo vo : rankListApt) {
            entryList.add(new Entry(i, Float.parseFloat(vo.aptPrice.replace(",", ""))));
            i++;
        }

        LineDataSet set1 = new LineDataSet(entryList, m);
        set1.setLineWidth(2f);
        set1.setColor(ApartColor.COLOR_APT);
        set1.setCircleColor(ApartColor.COLOR_APT);
        set1.setCircleRadius(3f);
        set1.setCircleHoleRadius(1f);
        set1.setValueTextColor(Color.BLACK);
        set1.setValueTextSize(0f);

        // All three series share these highlight settings, but list taps only highlight data set
        // 0, the dong series.
        set1.setDrawHighlightIndicators(true);
        set1.setHighLightColor(Color.MAGENTA);
        set1.setHighlightLineWidth(1f);

        return set1;
    }

    /**
     * Same mapping as getChartDataSetApt, but over rankListDongs in COLOR_DONGS; its x values
     * equal the list view's row positions, which lets onItemClick highlight by position.
     */
    public ILineDataSet getChartDataSetDongs(String m) {
        List<Entry> entryList = new ArrayList<>();
        int i = 0;
        for (RankAptVo vo : rankListDongs) {
            entryList.add(new Entry(i, Float.parseFloat(vo.aptPrice.replace(",", ""))));
            i++;
        }
        LineDataSet set1 = new LineDataSet(entryList, m);
        set1.setLineWidth(2f);
        set1.setColor(ApartColor.COLOR_DONGS);
        set1.setCircleColor(ApartColor.COLOR_DONGS);
        set1.setCircleRadius(3f);
        set1.setCircleHoleRadius(1f);
        set1.setValueTextColor(Color.BLACK);
        set1.setValueTextSize(0f);

        set1.setDrawHighlightIndicators(true);
        set1.setHighLightColor(Color.MAGENTA);
        set1.setHighlightLineWidth(1f);

        return set1;
    }

    /**
     * Same mapping over rankListSigungu in COLOR_SIGUNGU; this series is never shorter than the
     * other two.
     */
    public ILineDataSet getChartDataSetSigungu(String m) {
        List<Entry> entryList = new ArrayList<>();
        int i = 0;
        for (RankAptVo vo : rankListSigungu) {
            entryList.add(new Entry(i, Float.parseFloat(vo.aptPrice.replace(",", ""))));
            i++;
        }

        LineDataSet set1 = new LineDataSet(entryList, m);
        set1.setLineWidth(2f);
        set1.setColor(ApartColor.COLOR_SIGUNGU);
        set1.setCircleColor(ApartColor.COLOR_SIGUNGU);
        set1.setCircleRadius(3f);
        set1.setCircleHoleRadius(1f);
        set1.setValueTextColor(Color.BLACK);
        set1.setValueTextSize(0f);

        set1.setDrawHighlightIndicators(true);
        set1.setHighLightColor(Color.MAGENTA);
        set1.setHighlightLineWidth(1f);

        return set1;
    }

    /**
     * Adds the three series in a fixed order, dong, then apartment, then local, so index 0 is
     * always the dong series that list taps highlight; the legend labels are mDongName,
     * MyData.mAptName and MyData.mLocalName.
     */
    public void setChart() throws ParseException {
        synchronized (lineChart) {

            LineData lineData = new LineData();

            lineData.addDataSet(getChartDataSetDongs(mDongName));

            lineData.addDataSet(getChartDataSetApt(MyData.mAptName));

            lineData.addDataSet(getChartDataSetSigungu(MyData.mLocalName));

            Legend l = lineChart.getLegend();
            l.setWordWrapEnabled(true);

            lineChart.getDescription().setEnabled(false); //챠트 설명 안보이게

            YAxis rightYAxis = lineChart.getAxisRight();
            rightYAxis.setEnabled(false); //우측 Y축 안보이게

            lineChart.setData(lineData);
            lineChart.setPinchZoom(true);

            lineChart.invalidate();

            // Labels run "1위", "2위" and so on, one per local-ranking entry; that list is the
            // longest series, so every plotted x has a label.
            final ArrayList<String> xLabel = new ArrayList<>();

            int i = 1;
            for (RankAptVo vo : rankListSigungu) {
                xLabel.add(String.valueOf(i)+"위");
                i++;
            }

            XAxis xAxis = lineChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getAxisLabel(float value, AxisBase axis) {
                    // The cast truncates the float axis value, so 2.0 maps to index 2 and returns
                    // "3위".
                    int position = (int) value;

                    // Any x before or beyond the label list falls back to the placeholder "e"
                    // instead of throwing.
                    if (position >= 0 && position < xLabel.size()) {
                        return xLabel.get(position);
                    } else {
                        return "e";
                    }
                }
            });

        }
    }

}
