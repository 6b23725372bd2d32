// Stand-in for the chart library's com.github.mikephil.charting.charts.LineChart (3.1.0 API as the
// app uses it). It draws only each data set's line and dots, scaled to fit the view, and the
// highlighted entry's line and marker; a tap highlights the nearest entry. No axes, labels, legend
// or zoom.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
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
    private Entry highlightedEntry;
    private boolean pinchZoom;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    // The data's x and y ranges and the inset that keeps the dots inside the view, set by fit().
    private float minX, maxX, minY, maxY, inset;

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

    /**
     * Only stored; this stub has no zoom, unlike the library's chart.
     */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void clear() {
        data = null;
        highlighted = null;
        highlightedEntry = null;
        invalidate();
    }

    /**
     * Highlights the first entry whose x equals the given x in the data set of that index and
     * hands it to the marker; with no such entry the highlight is cleared.
     */
    public void highlightValue(float x, int dataSetIndex) {
        highlighted = null;
        highlightedEntry = null;
        if (data != null && dataSetIndex >= 0 && dataSetIndex < data.getDataSetCount()) {
            List<Entry> found = data.getDataSetByIndex(dataSetIndex).getEntriesForXValue(x);
            if (!found.isEmpty()) highlight(found.get(0), dataSetIndex);
        }
        invalidate();
    }

    private void highlight(Entry e, int dataSetIndex) {
        Highlight h = new Highlight(e.getX(), e.getY(), dataSetIndex);
        highlighted = new Highlight[] { h };
        highlightedEntry = e;
        if (marker != null) marker.refreshContent(e, h);
    }

    /** A tap highlights the entry nearest to it, of any data set. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        performClick();
        if (!fit()) return true;
        Entry nearest = null;
        int nearestSet = 0;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            for (Entry e : ((LineDataSet) data.getDataSetByIndex(i)).getEntries()) {
                float d = (float) Math.hypot(px(e) - event.getX(), py(e) - event.getY());
                if (d < best) {
                    best = d;
                    nearest = e;
                    nearestSet = i;
                }
            }
        }
        highlight(nearest, nearestSet);
        invalidate();
        return true;
    }

    /** Sets the data's ranges; false when there is no entry to draw. */
    private boolean fit() {
        if (data == null) return false;
        minX = minY = Float.MAX_VALUE;
        maxX = maxY = -Float.MAX_VALUE;
        float radius = 0;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet set = (LineDataSet) data.getDataSetByIndex(i);
            radius = Math.max(radius, set.getCircleRadius());
            for (Entry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        inset = (radius + 8) * density;
        return minX <= maxX;
    }

    /** The entry's x in the view; a single x value sits in the middle. */
    private float px(Entry e) {
        float w = getWidth() - 2 * inset;
        return inset + (maxX > minX ? (e.getX() - minX) / (maxX - minX) * w : w / 2);
    }

    /** The entry's y in the view, the largest value at the top; a single y value sits in the middle. */
    private float py(Entry e) {
        float h = getHeight() - 2 * inset;
        return inset + (maxY > minY ? (maxY - e.getY()) / (maxY - minY) * h : h / 2);
    }

    /**
     * Unlike the library, draws no axes, labels, legend or description; only lines, dots,
     * highlight and marker.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!fit()) return;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet set = (LineDataSet) data.getDataSetByIndex(i);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            Entry previous = null;
            for (Entry e : set.getEntries()) {
                if (previous != null) canvas.drawLine(px(previous), py(previous), px(e), py(e), paint);
                previous = e;
            }
            paint.setColor(set.getCircleColor());
            for (Entry e : set.getEntries()) canvas.drawCircle(px(e), py(e), set.getCircleRadius() * density, paint);
        }
        if (highlightedEntry == null) return;
        float x = px(highlightedEntry), y = py(highlightedEntry);
        LineDataSet set = (LineDataSet) data.getDataSetByIndex(highlighted[0].getDataSetIndex());
        if (set.isDrawHighlightIndicators()) {
            paint.setColor(set.getHighLightColor());
            paint.setStrokeWidth(set.getHighlightLineWidth() * density);
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        if (marker == null) return;
        // The marker's top left corner sits on the entry, moved as little as needed to stay inside.
        marker.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
        if (y + marker.getHeight() > getHeight()) y -= marker.getHeight();
        canvas.save();
        canvas.translate(Math.max(0, Math.min(x, getWidth() - marker.getWidth())), Math.max(0, y));
        marker.draw(canvas);
        canvas.restore();
    }

    public Highlight[] getHighlighted() {
        return highlighted;
    }
}
