// Stand-in for the ZXing Android capture screen: the camera is a device, so the screen shows its title bar, an empty preview area and the status line, and never decodes a frame.
package com.google.zxing.client.android;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.result.ResultParser;

public class CaptureActivity extends FragmentActivity {

    private TextView statusView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        View titleBar = getCustomTitleBar();
        if (titleBar != null) {
            root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        View preview = new View(this);
        preview.setBackgroundColor(Color.BLACK);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        statusView = new TextView(this);
        statusView.setId(R.id.status_view);
        statusView.setGravity(Gravity.CENTER);
        statusView.setTextColor(Color.WHITE);
        statusView.setBackgroundColor(Color.DKGRAY);
        statusView.setText(R.string.qr_code_tips);
        root.addView(statusView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /** A subclass's own title bar, shown above the preview; null for none. */
    protected View getCustomTitleBar() {
        return null;
    }

    /** Whether the scan frame is cleared when a result comes. */
    protected boolean isNeedClearScanFrame() {
        return true;
    }

    /** Handles a decoded code: shows its parsed display text in the status line. */
    protected void handleDecodeResult(Result rawResult, ResultHandler resultHandler) {
        if (statusView != null) {
            statusView.setText(resultHandler != null ? resultHandler.getDisplayContents()
                    : ResultParser.parseResult(rawResult).getDisplayResult());
        }
    }

    /** Gets ready for the next scan; without a camera there is no preview to restart. */
    public void restartPreviewAfterDelay(long delayMS) {
        if (statusView != null) {
            statusView.setText(R.string.qr_code_tips);
        }
    }
}
