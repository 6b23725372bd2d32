// Stand-in for the chart library's com.github.mikephil.charting.components.Legend (3.1.0 API as
// the app uses it): keeps its setting in a field.
package com.github.mikephil.charting.components;

/**
 * Only stored; this stub draws no legend.
 */
public class Legend {

    private boolean wordWrapEnabled;

    public void setWordWrapEnabled(boolean enabled) {
        wordWrapEnabled = enabled;
    }
}
