// Stand-in for the chart library's com.github.mikephil.charting.components.YAxis (3.1.0 API as the
// app uses it).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
