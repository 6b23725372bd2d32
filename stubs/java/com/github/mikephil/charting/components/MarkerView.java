// Stand-in for the chart library's com.github.mikephil.charting.components.MarkerView (3.1.0 API
// as the app uses it): a view holding the inflated marker layout, refreshed by the chart when it
// highlights an entry.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class MarkerView extends RelativeLayout {

    private LineChart chartView;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    public void setChartView(LineChart chart) {
        chartView = chart;
    }

    /**
     * Unlike the library's, does no measure or layout.
     */
    public void refreshContent(Entry e, Highlight highlight) {
    }
}
