/*
 * Offers to send a picture that was just added to the device gallery. showWindowIfNeed stores the
 * anchor view and runs a background media-store query for the newest image added within the last
 * 60 seconds. If that file exists and its path differs from the one stored under the image_tip
 * preference, a popup with a thumbnail appears just above the anchor. Tapping the popup sends the
 * image to the session list fragment, and any dismissal stores the image's path so the same
 * picture isn't offered again. The popup closes by itself after 10 seconds, and checkState closes
 * it once the file is gone.
 */
package com.sankuai.xm.ui.sendpanel;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sankuai.xm.base.BaseAsyncTask;
import com.sankuai.xm.base.util.permission.PermissionUtils;
import com.sankuai.xm.chatkit.util.PicLoadUtils;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.utils.IMSharedPreference;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.session.SessionFragment;
import com.sankuai.xm.ui.util.IMKitMessageUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PictureQuickSendManager {

    /**
     * Both values are milliseconds: the first is compared against System.currentTimeMillis, the
     * second is the auto-close delay.
     */
    private static final long VALID_TIME_DIFF = 60000; //有效时间差，用户上次截屏到现在的时间
    private static final long WINDOW_TIMEOUT = 10000; //用吹时间10s

    /**
     * Holds the application context, so this manager keeps no strong reference to the activity;
     * the fragment manager and the anchor are held through weak references.
     */
    private final Context context;
    private File mTargetImage;
    private PopupWindow window;
    private static final String KEY = "image_tip";
    private static final float IMG_SIZE_IN_DP = 63;
    private static final int WINDOW_PADDING = 6;
    private final WeakReference<FragmentManager> fmRef;
    private WeakReference<View> anchorView;
    /**
     * A single task instance, run again by every showWindowIfNeed call.
     */
    private BaseAsyncTask<File> mTask = new BaseAsyncTask<File>(null) {
        @Override
        public File call() throws Exception {
            File file = null;
            // Without a context or storage permission the query is skipped and the task yields
            // null.
            if (getThisContext() != null && PermissionUtils.checkSelfStoragePermission(getThisContext())) {
                Cursor cursor = getThisContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns.DATE_ADDED, MediaStore.Images.ImageColumns.DATA}, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            // DATE_ADDED is in seconds, hence the multiplication before comparing
                            // it with the millisecond clock.
                            long date = cursor.getLong(0) * 1000;
                            long curTime = System.currentTimeMillis();
                            // Rows come newest first, so the first row at least 60 seconds old
                            // ends the scan; with now at 1,000,000 ms, a row at 950,000 is
                            // examined and one at 940,000 stops the loop.
                            if (date <= curTime - VALID_TIME_DIFF) {
                                break;
                            }
                            // This check additionally skips rows dated more than 60 seconds in the
                            // future.
                            if (Math.abs(curTime - date) < VALID_TIME_DIFF) { //只要发现以之前有效，就thread退出
                                String picturePath = cursor.getString(1);
                                file = new File(picturePath);
                                // A file that doesn't exist moves the scan to the next row. The
                                // first existing file decides the result, and if its path equals
                                // the stored one the task yields null without looking further.
                                if (file.exists()) {
                                    String lastownedTime = IMSharedPreference.getInstance().getString(KEY, null);
                                    if (!TextUtils.equals(lastownedTime, picturePath)) {
                                        return file;
                                    } else {
                                        return null;
                                    }
                                }
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onSuccess(final File result) throws Exception {
            if (result != null) {
                // The found file's path is handed to the main looper, where the popup is built and
                // shown.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showTipWindow(result.getAbsolutePath());
                    }
                }, 0);
            }
        }
    };

    public PictureQuickSendManager(FragmentActivity activity) {
        context = activity.getApplicationContext();
        fmRef = new WeakReference<>(activity.getSupportFragmentManager());
    }

    public void showWindowIfNeed(View anchorView) {
        if (anchorView == null) {
            return;
        }
        this.anchorView = new WeakReference<>(anchorView);
        mTask.execute();
    }

    public void checkState() {
        // Only a showing popup is checked, and it closes when the offered file no longer exists;
        // through the dismiss listener, that path is also recorded.
        if (window != null && window.isShowing()) {
            if (mTargetImage != null && !mTargetImage.exists()) {
                window.dismiss();
            }
        }
    }

    private Context getThisContext() {
        return context;
    }

    private ViewGroup createView(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_white_round_cornor));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView textView = new TextView(context);
        textView.setTextSize(12);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setText(R.string.image_quick_send_tip);
        textView.setPadding(0, 0, 0, 10);

        // Converts 63 dp to pixels for the current display, e.g. 126 px at density 2.0; the tip
        // text gets the same width as the square thumbnail.
        int pictureSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, IMG_SIZE_IN_DP, context.getResources().getDisplayMetrics());
        linearLayout.addView(textView, new LinearLayout.LayoutParams(pictureSize, ViewGroup.LayoutParams.WRAP_CONTENT));

        // showTipWindow reads the thumbnail as child 1, so the text must stay the first child and
        // the image the second.
        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_no_cornor_gray_border));
        linearLayout.addView(imageView, new LinearLayout.LayoutParams(pictureSize, pictureSize));
        return linearLayout;
    }

    private void showTipWindow(final String path) {
        if (anchorView == null || anchorView.get() == null) {
            return;
        }
        ViewGroup contentView = createView(context);
        ImageView imageView = (ImageView) contentView.getChildAt(1); //在createView方法中已经确保了只有两个children
        // The earlier popup is dismissed before mTargetImage is reassigned, so its dismiss
        // listener still records the earlier path.
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
        // The last argument makes the window focusable; with the non-null background set next and
        // outside touches enabled, a touch outside closes it.
        window = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        // Measuring up front gives the content a height before it is shown, which the placement
        // above the anchor needs.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mTargetImage = new File(path);
        PicLoadUtils.loadPic(context, mTargetImage, imageView);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The listener reads the field when it fires, so it stores whichever image is
                // current at that moment.
                IMSharedPreference.apply(IMSharedPreference.getInstance().putString(KEY, mTargetImage.getAbsolutePath()));
            }
        });
        // The timeout captures this particular window, so an old timer never closes a later
        // replacement assigned to the field.
        final PopupWindow shownWindow = window;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shownWindow != null && shownWindow.isShowing()) {
                    try {
                        shownWindow.dismiss();
                    } catch (Exception e) {
                        //已被显示或释放
                    }
                }
            }
        }, WINDOW_TIMEOUT);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first fires the listener, so a sent image is also recorded as already
                // offered.
                window.dismiss();
                window = null;
                sendImageMessage(path);
            }
        });

        final View anchorViewIns = anchorView.get();
        if (anchorViewIns != null) {
            int[] location = new int[2];
            anchorViewIns.getLocationInWindow(location);
            // WINDOW_PADDING is in raw pixels. With the anchor at (0, 1000) in its window and a
            // measured height of 200, the popup's top-left lands at (6, 794), just above the
            // anchor.
            window.showAtLocation(anchorViewIns, Gravity.NO_GRAVITY, location[0] + WINDOW_PADDING, location[1] - window.getContentView().getMeasuredHeight() - WINDOW_PADDING);
        }
    }

    private void sendImageMessage(String path) {
        // If the fragment manager has been collected, the tap sends nothing.
        if (fmRef == null || fmRef.get() == null) {
            return;
        }
        ImageMessage finalImageMessage = IMKitMessageUtils.createImageMessage(path, false);
        ArrayList<IMMessage> imageMessages = new ArrayList<>();
        imageMessages.add(finalImageMessage);
        SessionFragment chatFragment = (SessionFragment) fmRef.get().findFragmentById(R.id.list);
        if (chatFragment != null && !imageMessages.isEmpty()) {
            chatFragment.sendMessages(imageMessages);
        }
    }
}
