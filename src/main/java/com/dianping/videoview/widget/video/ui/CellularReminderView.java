/*
 * Shows a full-size overlay, inflated from cellular_reminder_layout, that asks whether to play the
 * video over mobile data instead of WiFi. A tap on its button is reported through
 * OnProceedClickListener. The overlay consumes touches so that views beneath it do not react while
 * it is shown.
 */
package com.dianping.videoview.widget.video.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.imagemanager.videoview.R;

public class CellularReminderView extends FrameLayout {
    protected TextView mText;
    protected TextView mBtn;
    protected OnProceedClickListener proceedListener;

    public interface OnProceedClickListener {
        public void onProceed();
    }

    public CellularReminderView(@NonNull Context context) {
        super(context);
        initView();
    }

    public CellularReminderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CellularReminderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor ends here, so the text and the button listener are set up whichever way
     * the view is created.
     */
    protected void initView() {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(params);
        LayoutInflater.from(getContext()).inflate(R.layout.cellular_reminder_layout, this, true);
        mText = (TextView) findViewById(R.id.gprs_reminder_text);
        mText.setText("当前为非WIFI环境\n是否使用流量播放视频");
        mBtn = (TextView) findViewById(R.id.gprs_reminder_btn);
        mBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setOnProceedListener may be called at any
                // point after construction; with no listener set, a tap does nothing.
                if (proceedListener != null) {
                    proceedListener.onProceed();
                }
            }
        });
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        //拦截触摸事件
        return true;
    }

    public void setOnProceedListener(OnProceedClickListener listener) {
        this.proceedListener = listener;
    }
}
