/*
 * Provides a short-lived activity that lends an Activity context to the helper's shared host for
 * view-based bridge calls. On create it attaches itself to that host and runs the stored call,
 * then forwards any activity result to the host and finishes. A touch-down also closes it, and
 * destroy clears the host's context.
 */
package com.dianping.bridge.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.dianping.bridge.helper.KnbBridgeHelper;

public class CNBActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the helper has recorded no host, there is no pending call to run, so the activity
        // closes at once.
        if (KnbBridgeHelper.getInstance().getCnbJsHost() == null) {
            finish();
        } else {
            KnbBridgeHelper.getInstance().getCnbJsHost().setContext(this);
            KnbBridgeHelper.getInstance().doKnbForChoose();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            finish();
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (KnbBridgeHelper.getInstance().getCnbJsHost() != null) {
            KnbBridgeHelper.getInstance().getCnbJsHost().onActivityResult(requestCode, resultCode, data);
        }
        finish();
    }

    @Override
    public void onDestroy() {
        if (KnbBridgeHelper.getInstance().getCnbJsHost() != null) {
            KnbBridgeHelper.getInstance().getCnbJsHost().setContext(null);
        }
        super.onDestroy();
    }
}
