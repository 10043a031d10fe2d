// Stand-in for the MPAndroidChart renderer (not served): a value axis.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
}
