// Stand-in for the MPAndroidChart renderer (not served): the chart legend (not drawn).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
