/*
 * Base activity that records page-speed steps at each lifecycle stage and measures frame rate
 * while resumed.
 */
package com.dianping.wedmer.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dianping.base.activity.MerchantActivity;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.speedmeter.MetricsSpeedMeterTask;

public class BaseMerchantActivity extends MerchantActivity {

    /**
     * The task is created with the instance, before onCreate runs, so every later step lands on
     * this one task.
     */
    MetricsSpeedMeterTask task = MetricsSpeedMeterTask.createPageSpeedMeterTask(this);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        task.recordStep("activity_create");
    }

    @Override
    protected void onStart() {
        super.onStart();
        task.recordStep("activity_start");
    }

    @Override
    protected void onResume() {
        super.onResume();
        task.recordStep("activity_resume");
        // Frame-rate sampling starts here and stops in onPause, so it covers only the resumed
        // period.
        Metrics.getInstance().startCustomFPS("PageFps");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Metrics.getInstance().stopCustomFPS("PageFps");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Each time the window gains focus, the interactive step is recorded and the task is
            // reported.
            task.recordStep("activity_interactive").report();
        }
    }
}
