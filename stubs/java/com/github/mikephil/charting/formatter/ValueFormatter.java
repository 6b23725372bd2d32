// Stand-in for the chart library's com.github.mikephil.charting.formatter.ValueFormatter (3.1.0
// API as the app uses it): the app subclasses it for axis labels.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public abstract class ValueFormatter {

    /**
     * This is abstract here, while the library's getAxisLabel returns getFormattedValue(value)
     * unless overridden.
     */
    public abstract String getAxisLabel(float value, AxisBase axis);
}
