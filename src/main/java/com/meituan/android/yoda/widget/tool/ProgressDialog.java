/*
 * Wraps an AlertDialog that shows a spinner with optional text, and delays showing it by 100 ms
 * through a main-looper Handler, so a dismiss within that window means it never appears.
 * Builder.newInstance picks one of two concrete builders by style. Each builder lays out its own
 * root LinearLayout with a ProgressBar in its constructor, setContent adds the text view lazily
 * through the subclass's addContentTextView, and build wraps the created dialog. show only queues
 * the delayed message, the handler shows the dialog when the message arrives, and dismiss removes
 * any pending message before closing a visible dialog.
 */
package com.meituan.android.yoda.widget.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;

/**
 * 自定义进度对话框
 */
public final class ProgressDialog {

    /*样式*/
    public static final int STYLE_HORIZONTAL = 0;
    public static final int STYLE_IOS = 1;

    /*显示progress消息*/
    private static final int MSG_SHOW_PROGRESS_DIALOG = 11;

    /*延迟显示的时间，毫秒*/
    private static final int TIME_DELAYED = 100;

    private AlertDialog mAlertDialog;

    /**
     * Messages are handled on the main thread whatever thread called show. The isShowing check
     * prevents showing an already visible dialog a second time.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_PROGRESS_DIALOG:
                    if (!isShowing()) mAlertDialog.show();
                    break;
            }
        }
    };

    private ProgressDialog(AlertDialog alertDialog) {
        mAlertDialog = alertDialog;
        // Touches outside do not close the dialog, but the back key still can, because both
        // builders set cancelable to true.
        mAlertDialog.setCanceledOnTouchOutside(false);
    }

    public boolean isShowing() {
        return mAlertDialog.isShowing();
    }

    public void show() {
        // Together the two checks keep at most one pending message, so two show calls within 100
        // ms schedule a single display.
        if (!isShowing() && !mHandler.hasMessages(MSG_SHOW_PROGRESS_DIALOG)) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SHOW_PROGRESS_DIALOG), TIME_DELAYED);
        }
    }

    public boolean dismiss() {
        // Removing the message first means a show followed by dismiss within 100 ms cancels the
        // display; in that case the method returns false, because the dialog was never visible.
        mHandler.removeMessages(MSG_SHOW_PROGRESS_DIALOG);
        boolean dismissed = false;
        if (isShowing()) {
            mAlertDialog.dismiss();
            dismissed = true;
        }

        return dismissed;
    }

    /**
     * ProgressDialog 构造者
     */
    public static abstract class Builder {

        /**
         * Any style value other than the two constants falls back to IOSBuilder. The horizontal
         * style is tinted with the primary colour from the UI config.
         */
        public static Builder newInstance(Activity activity, @IntRange(from = STYLE_HORIZONTAL, to = STYLE_IOS) int style) {
            Builder builder;
            switch (style) {
                case STYLE_HORIZONTAL:
                    builder = new HorizontalBuilder(activity, UIConfigEntrance.get().getPrimaryColor());
                    break;
                case STYLE_IOS:
                    builder = new IOSBuilder(activity);
                    break;
                default:
                    // use default = IOS
                    builder = new IOSBuilder(activity);
            }

            return builder;
        }

        protected Builder(Activity activity) {
            mContext = activity;
        }

        public Builder setContent(String content) {
            if (!TextUtils.isEmpty(content)) {
                // The text view is added only when none exists or it has been detached, so
                // repeated calls reuse one view and just replace its text. Null or empty content
                // leaves the builder unchanged.
                if (mContextTextView == null || mContextTextView.getParent() == null) {
                    // 这个TextView默认没有加载, 真正需要使用的时候在加载
                    addContentTextView();
                }
                mContextTextView.setText(content);
            }
            return this;
        }

        /**
         * The dialog's content is mParent as it stands now, so setContent must be called before
         * this.
         */
        public ProgressDialog build() {
            return new ProgressDialog(mDialogBuilder.create());
        }

        /**
         * Implementations must create mContextTextView and attach it to mParent, because
         * setContent calls setText on it right after.
         */
        abstract Builder addContentTextView();

        protected Context mContext;

        protected AlertDialog.Builder mDialogBuilder;

        protected LinearLayout mParent;

        protected TextView mContextTextView;
    }

    /*内嵌Builder Start*/
    private static class IOSBuilder extends Builder {

        private static final int PADDING_LR = (int) Utils.dp2px(30);

        private static final int PADDING_TB = (int) Utils.dp2px(15);

        /**
         * Without text, the horizontal padding stays the same and the vertical padding grows by 10
         * dp, e.g. roughly 15 + 10 = 25 dp on the top and bottom.
         */
        private static final int PADDING_LR_NO_TEXT = PADDING_LR;// Dialog Left_Right Padding (no Text)

        private static final int PADDING_TB_NO_TEXT = PADDING_TB + (int) Utils.dp2px(10);// Dialog Top_Bottom Padding (no Text)

        private IOSBuilder(@NonNull Activity activity) {
            super(activity);
            // content_View
            mParent = new LinearLayout(mContext);
            mParent.setOrientation(LinearLayout.VERTICAL);
            mParent.setGravity(Gravity.CENTER_HORIZONTAL);
            mParent.setBackgroundResource(R.drawable.yoda_dialog_ios_bg);
            mDialogBuilder = new AlertDialog.Builder(activity, R.style.YodaAlertDialogStyle_IOSLoading)
                .setCancelable(true)
                .setView(mParent);
            ProgressBar mProgressBar = new ProgressBar(activity);
            mProgressBar.setIndeterminateDrawable(Utils.getDrawable(R.drawable.yoda_dialog_ios_anim_rotation));
            mProgressBar.setIndeterminate(true);
            // The spinner is a fixed 45 dp square, whatever the drawable's own size.
            int progressBarWidthAndHeight = (int) Utils.dp2px(45);
            LinearLayout.LayoutParams mProgressBarLp = new LinearLayout.LayoutParams(progressBarWidthAndHeight,
                    progressBarWidthAndHeight);
            mParent.addView(mProgressBar, mProgressBarLp);
            // 尤其注意这里也得setPadding，作用于Dialog整体
            mParent.setPadding(PADDING_LR_NO_TEXT, PADDING_TB_NO_TEXT, PADDING_LR_NO_TEXT, PADDING_TB_NO_TEXT);
        }

        /**
         * The 10 dp top margin separates the text from the spinner above it. The vertical padding
         * then drops back from PADDING_TB_NO_TEXT to PADDING_TB, partly offsetting the added text
         * height.
         */
        Builder addContentTextView() {
            // 这里不需要设置padding了，排版聚中，居上，和Line样式的Progressbar的dialog区别对待
            mContextTextView = new AppCompatTextView(mContext);
            mContextTextView.setTextColor(Color.WHITE);
            mContextTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            LinearLayout.LayoutParams mContextTextViewLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mContextTextViewLp.gravity = Gravity.CENTER_HORIZONTAL;
            mContextTextViewLp.topMargin = (int) Utils.dp2px(10);
            mParent.addView(mContextTextView, mContextTextViewLp);

            // 有文字时改用带文字的padding
            mParent.setPadding(PADDING_LR, PADDING_TB, PADDING_LR, PADDING_TB);
            return this;
        }
    }

    /**
     * Lays the spinner and text in one horizontal row, and its padding does not change when text
     * is added.
     */
    private static class HorizontalBuilder extends Builder {

        private static final int PADDING_LR = (int) Utils.dp2px(30);

        private static final int PADDING_TB = (int) Utils.dp2px(20);

        private HorizontalBuilder(@NonNull Activity activity, int color) {
            super(activity);

            mParent = new LinearLayout(activity);
            mParent.setOrientation(LinearLayout.HORIZONTAL);
            mParent.setGravity(Gravity.CENTER_VERTICAL);
            mParent.setPadding(PADDING_LR, PADDING_TB, PADDING_LR, PADDING_TB);


            mDialogBuilder = new AlertDialog.Builder(activity)
                    .setCancelable(true)
                    .setView(mParent);
            // progress
            ProgressBar progressBar = new ProgressBar(activity);
            // The colour passed in from newInstance tints the spinner.
            ViewUtil.setProgressBarColor(progressBar, color);

            LinearLayout.LayoutParams mProgressBarLayoutParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mProgressBarLayoutParam.gravity = Gravity.CENTER_VERTICAL;
            mParent.addView(progressBar, mProgressBarLayoutParam);
        }

        Builder addContentTextView() {
            // 文字放在进度条右侧，垂直居中
            mContextTextView = new AppCompatTextView(mContext);
            LinearLayout.LayoutParams mContextTextViewLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mContextTextViewLp.gravity = Gravity.CENTER_VERTICAL;
            // The horizontal padding value doubles as the gap between the spinner and the text.
            mContextTextViewLp.leftMargin = PADDING_LR;
            mParent.addView(mContextTextView, mContextTextViewLp);
            return this;
        }
    }
}
