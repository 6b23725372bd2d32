// Stand-in for the chart library's com.github.mikephil.charting.interfaces.datasets.ILineDataSet
// (3.1.0 API as the app uses it).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {

    String getLabel();

    int getEntryCount();

    /** The entries whose x equals xValue, in data set order. */
    List<Entry> getEntriesForXValue(float xValue);
}
