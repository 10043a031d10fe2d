/*
 * Startup advertisement screen: it shows a cached image, then after a delay opens the home page
 * and finishes. Its settings come from the wedstartuppage preferences: the image file name, the
 * display time and a click URL. Tapping the image cancels the timer, opens the URL and leaves an
 * AdClicked flag, so returning here restarts a shorter countdown to home.
 */
package com.dianping.wedmer.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.dianping.andriod_wedmer_loginandregister.R;
import com.dianping.app.DPActivity;
import com.dianping.app.Environment;
import com.dianping.util.BitmapUtils;
import com.dianping.util.TextUtils;
import com.dianping.utils.DSLog;
import com.dianping.wedmer.utils.SchemeUtils;

import java.io.FileInputStream;
import java.io.IOException;

public class AdActivity extends DPActivity implements View.OnClickListener {
    /**
     * Only MSG_USER_NORMAL leads anywhere: it launches home with a fade animation and finishes
     * this screen, so back does not return to the ad.
     */
    private final Handler startUpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_USER_NORMAL:
                    SchemeUtils.start(AdActivity.this, R.string.wedmer_scheme_home);
                    overridePendingTransition(R.anim.wedmer_splash_screen_fade, R.anim.wedmer_splash_screen_hold);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private final int MSG_USER_NEW = 1;
    private final int MSG_USER_NEW_VERSION = 2;
    private final int MSG_USER_NORMAL = 3;
    private ImageView imageViewBg;
    Bitmap bitmapBg;

    /**
     * The image is decoded from app-private storage and sampled to 800x480 in RGB_565. The click
     * listener is set only when decoding succeeds, so a missing file leaves the view without this
     * bitmap and without a click handler.
     */
    void setupView() {
        imageViewBg = (ImageView) findViewById(R.id.dpwed_startup_imagebg);
        SharedPreferences sp = getSharedPreferences("wedstartuppage", Context.MODE_PRIVATE);
        String image = sp.getString("WEDMERSTARTUP", "");
        if (!TextUtils.isEmpty(image)) {
            FileInputStream fis = null;
            try {
                fis = openFileInput(image);
                bitmapBg = BitmapUtils.decodeSampledBitmapFromStream(Bitmap.Config.RGB_565, fis, 800, 480);
                fis.close();
                imageViewBg.setImageBitmap(bitmapBg);
                imageViewBg.setOnClickListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.wedmer_activity_advertisement);
        setupView();

        // The display time is in milliseconds and is 2000 when none is stored; for example, a
        // stored 3000 keeps the ad up three seconds before home opens.
        int stopMillis = getSharedPreferences("wedstartuppage", Context.MODE_PRIVATE).getInt("WEDMERSHOWSENCOND", 2000);
        Environment.versionCode();
        startUpHandler.sendEmptyMessageDelayed(MSG_USER_NORMAL, stopMillis);
    }

    @Override
    public void onResume() {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("wedstartuppage", Context.MODE_PRIVATE);
        // After an ad click the user comes back here. Home is scheduled again after a fixed two
        // seconds, and the flag is cleared so later resumes do not repeat it.
        if (sp.getBoolean("AdClicked", false)) {
            startUpHandler.sendEmptyMessageDelayed(MSG_USER_NORMAL, 2000);
            sp.edit().putBoolean("AdClicked", false).commit();
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dpwed_startup_imagebg) {
            SharedPreferences sp = getApplicationContext().getSharedPreferences("wedstartuppage", Context.MODE_PRIVATE);
            String clickurl = sp.getString("WEDMERCLICKURL", "");
            // With no click URL the tap does nothing and the countdown keeps running.
            if (!TextUtils.isEmpty(clickurl)) {
                sp.edit().putBoolean("AdClicked", true).commit();
                SchemeUtils.start(AdActivity.this, clickurl);
                // Pending timers are dropped so the screen does not jump to home while the ad page
                // is open.
                startUpHandler.removeMessages(MSG_USER_NEW);
                startUpHandler.removeMessages(MSG_USER_NEW_VERSION);
                startUpHandler.removeMessages(MSG_USER_NORMAL);
            }
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Messages are cleared first so no delayed home launch fires after destruction; the bitmap
        // is then detached from the view before it is recycled.
        startUpHandler.removeCallbacksAndMessages(null);
        imageViewBg.setImageBitmap(null);
        if (bitmapBg != null && !bitmapBg.isRecycled()) {
            bitmapBg.recycle();
            bitmapBg = null;
            DSLog.d("destroy bitmap bg");
        }
    }
}
