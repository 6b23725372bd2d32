// Stand-in for the chart library's com.github.mikephil.charting.charts.LineChart (3.1.0 API as the
// app uses it). Nothing is drawn: the chart keeps what it is given and hands a highlighted entry
// to its marker.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class LineChart extends View {

    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private LineData data;
    private MarkerView marker;
    private Highlight[] highlighted;
    private boolean pinchZoom;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void clear() {
        data = null;
        highlighted = null;
        invalidate();
    }

    /**
     * Highlights the first entry whose x equals the given x in the data set of that index and
     * hands it to the marker; with no such entry the highlight is cleared.
     */
    public void highlightValue(float x, int dataSetIndex) {
        highlighted = null;
        if (data != null && dataSetIndex >= 0 && dataSetIndex < data.getDataSetCount()) {
            List<Entry> found = data.getDataSetByIndex(dataSetIndex).getEntriesForXValue(x);
            if (!found.isEmpty()) {
                Entry e = found.get(0);
                Highlight h = new Highlight(e.getX(), e.getY(), dataSetIndex);
                highlighted = new Highlight[] { h };
                if (marker != null) marker.refreshContent(e, h);
            }
        }
        invalidate();
    }

    public Highlight[] getHighlighted() {
        return highlighted;
    }
}
