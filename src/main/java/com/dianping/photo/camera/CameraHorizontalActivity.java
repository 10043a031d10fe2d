/*
 * Shows a live camera preview behind a dimmed frame around a target rectangle. The user can tap to
 * focus, take a picture, review it, retake it, and then return the saved file path to the caller.
 * onCreate reads optional settings from the "camera" bundle, derives the rectangle from the screen
 * metrics, hands it to CameraTopRectView and then wires the buttons. The boolean confirm is shared
 * state: false means live capture, true means a captured photo is being reviewed, and both the
 * capture button and onTouchEvent branch on it. Only the takePicture success callback sets it to
 * true, and only the retake button sets it back to false.
 */
package com.dianping.photo.camera;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jla.photo.R;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

public class CameraHorizontalActivity extends Activity {

    private CustomCameraView mCameraSurfaceView;

    private ImageView mCancelButton;

    private int mScreenW;

    private int mScreenH;

    private ImageView mTakePicButton;

    private FrameLayout mMainView;

    private int focus_size;

    private FocusView mFocusView;

    private TextView mRephotoButton;

    private ImageView mPreviewImage;

    private TextView mTipText;

    private CameraTopRectView mCameraTopRectView;

    /**
     * Path of the last successful capture; the success callback sets it and the confirm branch
     * returns it under "IMG_PATH".
     */
    private String filepath;

    /**
     * False while the live preview is shown, true once a capture has succeeded; it decides whether
     * the capture button shoots or confirms and whether taps request focus.
     */
    private boolean confirm = false;

    private Bundle cameraBundle;

    private String tips = "";

    /**
     * Width-to-height ratio of the target rectangle; this 1.667 default applies only when no
     * "camera" bundle is passed, because a bundle without "ratio" yields 1.
     */
    private double ratio = 1.667;

    private boolean hasBorder = true;

    private int rectLeft = 0;

    private int rectTop = 0;

    private int rectRight = 0;

    private int rectBottom = 0;

    private int mHighLightW = 0;

    private int mHighLightH = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horizontal_camera);

        // All three settings are optional; a missing bundle keeps the field defaults.
        cameraBundle = getIntent().getBundleExtra("camera");
        if (cameraBundle != null) {
            tips = cameraBundle.getString("title");
            ratio = cameraBundle.getDouble("ratio", 1);
            hasBorder = cameraBundle.getBoolean("hasBorder", true);
        }

        WindowManager WM = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        WM.getDefaultDisplay().getMetrics(outMetrics);

        mScreenH = outMetrics.heightPixels;
        mScreenW = outMetrics.widthPixels;

        // Passed to FocusView: a quarter of the screen width, e.g. 270 on a 1080-wide screen.
        focus_size = mScreenW / 4;

        // The rectangle is two thirds of the screen height tall and ratio times that wide. If that
        // overflows the screen, only the width falls back to 5/9 of the screen width. Example on
        // 1080x1920: height 1280, width 1280*1.667=2133, which is more than 1080, so the width
        // becomes 600.
        mHighLightH = mScreenH * 2 / 3;
        mHighLightW = (int) (mHighLightH * ratio);
        if (mHighLightW > mScreenW) {
            mHighLightW = mScreenW * 5 / 9;
        }
        // Centres the rectangle; with the numbers above, left = (1080-600)/2 = 240, top =
        // (1920-1280)/2 = 320, right = 840, bottom = 1600.
        rectLeft = (mScreenW - mHighLightW) / 2;
        rectTop = (mScreenH - mHighLightH) / 2;
        rectBottom = rectTop + mHighLightH;
        rectRight = rectLeft + mHighLightW;

        mMainView = (FrameLayout) findViewById(R.id.mainview);
        mFocusView = new FocusView(CameraHorizontalActivity.this, focus_size);
        FrameLayout.LayoutParams focus_param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        focus_param.gravity = Gravity.CENTER;
        mFocusView.setLayoutParams(focus_param);
        mFocusView.setVisibility(View.INVISIBLE);
        mMainView.addView(mFocusView);

        mCameraSurfaceView = (CustomCameraView) this.findViewById(R.id.cameraSurfaceView);
        // Passes width then height together with the portrait constant; CameraVerticalActivity
        // passes the dimensions in the opposite order with the landscape constant.
        mCameraSurfaceView.setCameraScreen(mScreenW, mScreenH);
        mCameraSurfaceView.setScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
        mCameraTopRectView = (CameraTopRectView) this.findViewById(R.id.rectOnCamera);
        // Without a border the highlight spans the whole screen, so the overlay dims nothing. The
        // overlay takes the screen height before the width.
        mCameraTopRectView.setHighLightScreen(hasBorder ? rectLeft : 0,
                hasBorder ? rectTop : 0,
                hasBorder ? rectRight : mScreenW,
                hasBorder ? rectBottom : mScreenH,
                mScreenH,
                mScreenW);
        mTipText = (TextView) findViewById(R.id.tip_text);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTipText.getLayoutParams();
        // The bottom margin is 100 px less than rectTop, e.g. 320 - 100 = 220; a rectTop under 100
        // gives a negative margin.
        lp.bottomMargin = rectTop - 100;
        mTipText.setLayoutParams(lp);
        mTipText.setText(tips);
        mCameraSurfaceView.setCameraTopRectView(mCameraTopRectView);

        mCancelButton = (ImageView) this.findViewById(R.id.cancel_button);
        mPreviewImage = (ImageView) this.findViewById(R.id.previewImage);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with the platform default
                // RESULT_CANCELED and no path.
                finish();
            }
        });

        mRephotoButton = (TextView) this.findViewById(R.id.rephotoButton);
        mRephotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to live capture by restoring the capture icon and swapping the preview
                // back for the camera view. Clearing confirm lets taps request focus again and
                // makes the next press take a new picture.
                mTakePicButton.setImageDrawable(getResources().getDrawable(R.drawable.camera_takepicture));
                mPreviewImage.setVisibility(View.GONE);
                mCameraSurfaceView.setVisibility(View.VISIBLE);
                mRephotoButton.setVisibility(View.GONE);
                mTipText.setVisibility(View.VISIBLE);
                confirm = false;
            }
        });

        mTakePicButton = (ImageView) this.findViewById(R.id.takePic);
        mTakePicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Second press after a successful capture logs the click, then returns the stored
                // path with RESULT_OK and closes.
                if (confirm) {
                    String page_info_key = AppUtil.generatePageInfoKey(CameraHorizontalActivity.this);
                    Statistics.getChannel("techportal").writeModelClick(page_info_key, "b_1hqduije", null,
                            "c_ikzawayp");

                    Intent intentData = new Intent().putExtra("IMG_PATH", filepath);
                    setResult(RESULT_OK, intentData);
                    finish();
                } else {
                    // First press shoots through CustomCameraView; the screen changes only in the
                    // success callback.
                    mCameraSurfaceView.takePicture(new CameraCallbackListener() {
                        @Override
                        public void success(Bitmap bitmap, String filepath2) {
                            // Enters review mode with the confirm icon and the captured bitmap in
                            // place of the live view. It keeps the returned path for the confirm
                            // branch and shows the retake button.
                            mTakePicButton.setImageDrawable(getResources().getDrawable(R.drawable.camera_confirm));
                            mTipText.setVisibility(View.GONE);
                            filepath = filepath2;
                            mCameraSurfaceView.setVisibility(View.GONE);
                            mPreviewImage.setVisibility(View.VISIBLE);
                            mPreviewImage.setImageBitmap(bitmap);
                            mRephotoButton.setVisibility(View.VISIBLE);
                            confirm = true;
                        }

                        // The failure callback does nothing, so after a failed capture confirm
                        // stays false and the screen stays in capture mode.
                        @Override
                        public void faile(Bitmap bitmap, String filepath2) {}
                    });
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only ACTION_DOWN is acted on; returning true for every event makes the activity consume
        // the whole gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Focus is requested only in capture mode and only for single-finger touches.
                if (!confirm && event.getPointerCount() == 1) {
                    setFocusViewWidthAnimation(event.getX(), event.getY());
                }
                break;
        }
        return true;

    }

    private void setFocusViewWidthAnimation(float x, float y) {
        mFocusView.setVisibility(View.VISIBLE);
        // Clamps the point so the focus ring stays inside the screen horizontally and below the
        // top edge. If the ring is 270 px wide on a 1080-wide screen, x is kept between 135 and
        // 945. The y value is clamped with the ring's width, and only at the top.
        if (x < mFocusView.getWidth() / 2) {
            x = mFocusView.getWidth() / 2;
        }
        if (x > mScreenW - mFocusView.getWidth() / 2) {
            x = mScreenW - mFocusView.getWidth() / 2;
        }
        if (y < mFocusView.getWidth() / 2) {
            y = mFocusView.getWidth() / 2;
        }
        // Sends the clamped point to the camera for focusing; the ring is hidden only when
        // focusing reports success.
        mCameraSurfaceView.handleFocus(this, x, y, new CustomCameraView.FocusCallback() {

            @Override
            public void focusSuccess() {
                mFocusView.setVisibility(View.INVISIBLE);
            }
        });
        // Positions the ring so that its centre lies on the clamped point.
        mFocusView.setX(x - mFocusView.getWidth() / 2);
        mFocusView.setY(y - mFocusView.getHeight() / 2);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mFocusView, "scaleX", 1, 0.6f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mFocusView, "scaleY", 1, 0.6f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mFocusView, "alpha", 1f, 0.3f, 1f, 0.3f, 1f,
                0.3f, 1f);
        AnimatorSet animSet = new AnimatorSet();
        // Shrinks the ring to 60% and then blinks its alpha three times. setDuration on the set
        // gives each child 400 ms, so the sequence lasts 800 ms.
        animSet.play(scaleX).with(scaleY).before(alpha);
        animSet.setDuration(400);
        animSet.start();
    }
}
