/*
 * Runs a portrait photo capture inside a target rectangle with a dimmed surround, tap-to-focus, a
 * review step with retake, and a confirm press that returns the saved file path. onCreate merges
 * the optional "camera" bundle into the defaults, computes the centred rectangle from the display
 * size, gives it to the overlay and then installs the button listeners. The field confirm
 * separates live capture (false) from review of a captured photo (true). The capture button and
 * onTouchEvent both read it, the takePicture success callback sets it, and the retake button
 * clears it.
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

public class CameraVerticalActivity extends Activity {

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

    /**
     * Set only when a capture succeeds; returned under "IMG_PATH" on confirm.
     */
    private String filepath;

    private CameraTopRectView mCameraTopRectView;

    /**
     * True while a captured photo is on screen; it disables tap focus and turns the capture button
     * into a confirm button.
     */
    private boolean confirm = false;

    private Bundle cameraBundle;

    /**
     * Has no default, so it stays null when there is no bundle or the bundle has no "title".
     */
    private String tips;

    /**
     * Default ratio used only without a bundle; a bundle lacking "ratio" gives 1.
     */
    private double ratio = 0.667;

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
        setContentView(R.layout.activity_vertical_camera);

        // A missing bundle leaves tips, ratio and hasBorder at their field values.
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

        focus_size = mScreenW / 4;

        // The rectangle is three fifths of the screen height tall and ratio times that wide, with
        // the width capped at 3/4 of the screen when it would overflow. On 1080x1920 the height is
        // 1152 and the default width is 768. With ratio 1, 1152 exceeds 1080, so the width becomes
        // 810.
        mHighLightH = mScreenH * 3 / 5;
        mHighLightW = (int) (mHighLightH * ratio);
        if (mHighLightW > mScreenW) {
            mHighLightW = mScreenW * 3 / 4;
        }
        // Centres it: left = (1080-768)/2 = 156, top = (1920-1152)/2 = 384, right = 924, bottom =
        // 1536.
        rectLeft = (mScreenW - mHighLightW) / 2;
        rectTop = (mScreenH - mHighLightH) / 2;
        rectBottom = rectTop + mHighLightH;
        rectRight = rectLeft + mHighLightW;

        mMainView = (FrameLayout) findViewById(R.id.mainview);
        mFocusView = new FocusView(CameraVerticalActivity.this, focus_size);
        FrameLayout.LayoutParams focus_param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        focus_param.gravity = Gravity.CENTER;
        mFocusView.setLayoutParams(focus_param);
        mFocusView.setVisibility(View.INVISIBLE);
        mMainView.addView(mFocusView);

        mCameraSurfaceView = (CustomCameraView) this.findViewById(R.id.cameraSurfaceView);
        // Passes height then width together with the landscape constant, the reverse order of
        // CameraHorizontalActivity.
        mCameraSurfaceView.setCameraScreen(mScreenH, mScreenW);
        mCameraSurfaceView.setScreenOrientation(Configuration.ORIENTATION_LANDSCAPE);

        mCameraTopRectView = (CameraTopRectView) this.findViewById(R.id.rectOnCamera);
        // hasBorder false makes the highlight cover the full screen so no mask is drawn; the
        // overlay's screen-size arguments are height then width.
        mCameraTopRectView.setHighLightScreen(hasBorder ? rectLeft : 0,
                hasBorder ? rectTop : 0,
                hasBorder ? rectRight : mScreenW,
                hasBorder ? rectBottom : mScreenH,
                mScreenH,
                mScreenW);
        mTipText = (TextView) findViewById(R.id.tip_text);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTipText.getLayoutParams();
        // The top margin is rectTop minus 100, e.g. 284 in the example above; it turns negative if
        // rectTop is under 100.
        lp.topMargin = rectTop - 100;
        mTipText.setLayoutParams(lp);
        mTipText.setText(tips);
        mCameraSurfaceView.setCameraTopRectView(mCameraTopRectView);

        mCancelButton = (ImageView) this.findViewById(R.id.cancel_button);
        mPreviewImage = (ImageView) this.findViewById(R.id.previewImage);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without a result, so the caller receives RESULT_CANCELED.
                finish();
            }
        });
        mRephotoButton = (TextView) this.findViewById(R.id.rephotoButton);
        mRephotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back to live capture: the shutter icon, the camera view and the tip return, and
                // the retake button and preview are hidden. Resetting confirm makes the next press
                // shoot again and lets taps focus.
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
                // Confirm press records the click and returns the path from the last successful
                // capture with RESULT_OK.
                if (confirm) {
                    String page_info_key = AppUtil.generatePageInfoKey(CameraVerticalActivity.this);
                    Statistics.getChannel("techportal").writeModelClick(page_info_key, "b_1hqduije", null,
                            "c_ikzawayp");
                    Intent intentData = new Intent().putExtra("IMG_PATH", filepath);
                    setResult(RESULT_OK, intentData);
                    finish();
                } else {
                    // Shutter press; nothing on screen changes until the success callback runs.
                    mCameraSurfaceView.takePicture(new CameraCallbackListener() {
                        @Override
                        public void success(Bitmap bitmap, String filepath2) {
                            // Switches to review: confirm icon, captured bitmap in place of the
                            // live view, retake button shown, and the path saved for the confirm
                            // press.
                            mTakePicButton.setImageDrawable(getResources().getDrawable(R.drawable.camera_confirm));
                            mTipText.setVisibility(View.GONE);
                            filepath = filepath2;
                            mCameraSurfaceView.setVisibility(View.GONE);
                            mPreviewImage.setVisibility(View.VISIBLE);
                            mPreviewImage.setImageBitmap(bitmap);
                            mRephotoButton.setVisibility(View.VISIBLE);
                            confirm = true;
                        }

                        // Does nothing, so a failed capture keeps the activity in capture mode
                        // with confirm false.
                        @Override
                        public void faile(Bitmap bitmap, String filepath2) {}
                    });
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Acts only on ACTION_DOWN and reports every event as handled.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Focus only while capturing and only for a one-finger touch.
                if (!confirm && event.getPointerCount() == 1) {
                    setFocusViewWidthAnimation(event.getX(), event.getY());
                }
                break;
        }
        return true;
    }

    private void setFocusViewWidthAnimation(float x, float y) {
        mFocusView.setVisibility(View.VISIBLE);
        // Keeps the ring's centre at least half a ring width from the left, right and top edges.
        // For example, with a 270 px ring, a tap at x = 40 is moved to x = 135. The bottom edge
        // has no clamp.
        if (x < mFocusView.getWidth() / 2) {
            x = mFocusView.getWidth() / 2;
        }
        if (x > mScreenW - mFocusView.getWidth() / 2) {
            x = mScreenW - mFocusView.getWidth() / 2;
        }
        if (y < mFocusView.getWidth() / 2) {
            y = mFocusView.getWidth() / 2;
        }
        // Starts focusing at the clamped point; the callback hides the ring once focus succeeds.
        mCameraSurfaceView.handleFocus(this, x, y, new CustomCameraView.FocusCallback() {

            @Override
            public void focusSuccess() {
                mFocusView.setVisibility(View.INVISIBLE);
            }
        });
        // Places the ring centred on the clamped point.
        mFocusView.setX(x - mFocusView.getWidth() / 2);
        mFocusView.setY(y - mFocusView.getHeight() / 2);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mFocusView, "scaleX", 1, 0.6f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mFocusView, "scaleY", 1, 0.6f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mFocusView, "alpha", 1f, 0.3f, 1f, 0.3f, 1f,
                0.3f, 1f);
        AnimatorSet animSet = new AnimatorSet();
        // Scale from 1 to 0.6, then alpha blinking down to 0.3 and back three times; each child
        // runs 400 ms, 800 ms in total.
        animSet.play(scaleX).with(scaleY).before(alpha);
        animSet.setDuration(400);
        animSet.start();
    }
}
