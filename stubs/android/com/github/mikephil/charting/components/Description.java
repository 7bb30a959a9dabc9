// Stand-in for the MPAndroidChart library (not served by any registry; a renderer, so this plain stand-in keeps what it is given and draws nothing):
// the chart's description text.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
