package com.dianping.merchant.t.businesscompass.activity;

import android.graphics.Color;

import com.dianping.merchant.t.widget.MyMarkerView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;

/**
 * Builds and shows the business compass line charts with the same styling as the deal detail
 * chart: one series, blue line and fill, no values, x labels at the bottom.
 */
public class ChartUtils {

    public static LineData getLineData(ArrayList<String> xValues, ArrayList<Entry> yValues) {
        LineDataSet dataSet = new LineDataSet(yValues, "");
        dataSet.setColor(Color.rgb(128, 175, 253));
        dataSet.setCircleColor(Color.rgb(128, 175, 253));
        dataSet.setLineWidth(1f);
        dataSet.setCircleSize(3f);
        dataSet.setDrawValues(false);
        dataSet.setFillAlpha(65);
        dataSet.setDrawFilled(true);
        dataSet.setFillColor(Color.rgb(74, 130, 251));

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(dataSet);
        return new LineData(xValues, dataSets);
    }

    /**
     * Shows lineData in chart with the given background colour and marker. About six dates fit on
     * screen and the newest one is scrolled into view.
     */
    public static void showChart(LineChart chart, LineData lineData, int color, MyMarkerView mv) {
        chart.setDrawBorders(false);
        chart.setDrawGridBackground(false);
        chart.setDescription("");
        chart.setNoDataText("暂无数据");
        chart.setBackgroundColor(color);
        chart.setHighlightEnabled(true);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setScaleYEnabled(false);
        chart.setPinchZoom(true);
        chart.getAxisRight().setEnabled(false);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        chart.getLegend().setEnabled(false);
        chart.setMarkerView(mv);
        chart.clear();
        chart.setData(lineData);
        chart.setScaleMinima(lineData.getXValCount() / 6f, 1f);
        chart.moveViewToX(lineData.getXValCount() - 1);
    }
}
