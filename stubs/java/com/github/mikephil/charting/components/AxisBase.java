// Stand-in for the chart library's com.github.mikephil.charting.components.AxisBase (3.1.0 API as
// the app uses it): keeps its settings in fields.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase {

    protected boolean enabled = true;
    protected ValueFormatter valueFormatter;

    /**
     * No axis is drawn here, so this changes nothing.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setValueFormatter(ValueFormatter f) {
        valueFormatter = f;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
