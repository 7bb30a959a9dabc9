// Stand-in for the MPAndroidChart library (not served by any registry; a renderer, so this plain stand-in keeps what it is given and draws nothing):
// the gestures a chart reports.
package com.github.mikephil.charting.listener;

public abstract class ChartTouchListener {
    public enum ChartGesture {
        SINGLE_TAP
    }
}
