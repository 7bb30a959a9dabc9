// Stand-in for the MPAndroidChart library (not served by any registry; a renderer, so this plain stand-in keeps what it is given and draws nothing):
// turns an axis value into its label.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
