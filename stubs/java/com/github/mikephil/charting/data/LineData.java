// Stand-in for the chart library's com.github.mikephil.charting.data.LineData (3.1.0 API as the
// app uses it): keeps its data sets in order.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {

    private final List<ILineDataSet> dataSets = new ArrayList<>();

    public void addDataSet(ILineDataSet d) {
        dataSets.add(d);
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public ILineDataSet getDataSetByIndex(int index) {
        // Out of range throws here, while the library's getDataSetByIndex returns null.
        return dataSets.get(index);
    }
}
