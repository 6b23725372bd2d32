// Stand-in for the chart library's com.github.mikephil.charting.components.XAxis (3.1.0 API as the
// app uses it): keeps its position in a field.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    /**
     * Only stored; this stub draws no x axis.
     */
    private XAxisPosition position;

    public void setPosition(XAxisPosition pos) {
        position = pos;
    }
}
