// Stand-in for the chart library's com.github.mikephil.charting.components.Description (3.1.0 API
// as the app uses it): keeps its setting in a field.
package com.github.mikephil.charting.components;

/**
 * Only stored; this stub draws no description.
 */
public class Description {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
