/*
 * Acts as a two-segment title tab, left and right, that can sit in a title bar as its content. A
 * click on either segment goes through setCurrentTabByIndex, which marks the chosen segment
 * selected and notifies the listener only when the index actually changes. Each segment carries a
 * small badge that starts hidden and is shown or cleared through setRedDot. The title-text methods
 * required by the title bar interface do nothing, and the reported width is the view's current
 * width.
 */
package com.dianping.merchant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dianping.android_jla_reputation_dppos.R;
import com.dianping.base.widget.BadgeView;
import com.dianping.titans.widget.BaseTitleBar;
import com.dianping.util.TextUtils;

import org.json.JSONObject;

public class ReputationTitleTab extends LinearLayout implements View.OnClickListener, BaseTitleBar.ITitleContent {

    public interface TitleTabChangeListener {
        void onTitleTabChanged(View tabView, int pos);
    }

    TitleTabChangeListener listener;
    FrameLayout leftLayout;
    FrameLayout rightLayout;
    /**
     * Starts at -1 rather than 0, so the first call with index 0 still reaches the listener even
     * though the left segment is already drawn selected.
     */
    int currentIndex = -1;
    private RelativeLayout mReputationLinearlayout;
    BadgeView segment_left_badge;
    BadgeView segment_right_badge;

    public ReputationTitleTab(Context context) {
        this(context, null);
    }

    public ReputationTitleTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
        mReputationLinearlayout = (RelativeLayout) findViewById(R.id.reputation_tilte_layout);

        leftLayout = (FrameLayout) findViewById(R.id.segment_left_layout);
        leftLayout.setSelected(true);
        leftLayout.setOnClickListener(this);

        rightLayout = (FrameLayout) findViewById(R.id.segment_right_layout);
        rightLayout.setOnClickListener(this);
        
        segment_left_badge=(BadgeView) findViewById(R.id.segment_left_badge);
        segment_left_badge.setVisibility(View.INVISIBLE);
        segment_right_badge=(BadgeView) findViewById(R.id.segment_right_badge);
        segment_right_badge.setVisibility(View.INVISIBLE);

        // Sizes set here on the existing params are raw pixels, so each badge is 50 by 40 px
        // whatever the screen density.
        ViewGroup.LayoutParams lpLeft = segment_left_badge.getLayoutParams();
        //取控件当前的布局参数
        lpLeft.width = 50;// 控件的宽强制设成50
        lpLeft.height = 40;
        segment_left_badge.setTextSize(10);
        segment_left_badge.setLayoutParams(lpLeft);
        
        ViewGroup.LayoutParams lpRight = segment_right_badge.getLayoutParams();
        //取控件当前的布局参数
        lpRight.width = 50;// 控件的宽强制设成50
        lpRight.height = 40;
        segment_right_badge.setLayoutParams(lpRight);
        segment_right_badge.setTextSize(10);
    }


    /**
     * Subclasses may swap the layout, but it must contain every id the constructor looks up right
     * after this call.
     */
    protected void inflateLayout(Context context) {
        inflate(context, R.layout.reputation_custom_title_tab, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setTitleTabChangeListener(TitleTabChangeListener listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(View v) {
        if (v == leftLayout) {
            setCurrentTabByIndex(0);
        } else if (v == rightLayout) {
            setCurrentTabByIndex(1);
        }
    }

    public void setCurrentTabByIndex(int index) {
        // Any other index is ignored, leaving both selection and listener untouched.
        if (index == 0 || index == 1) {
            // Selection states are reapplied even when the index is unchanged, so a repeat call
            // restores the pair if something else altered them.
            leftLayout.setSelected(index == 0);
            rightLayout.setSelected(index == 1);
            if (currentIndex != index) {
                currentIndex = index;
                if (listener != null) {
                    listener.onTitleTabChanged(currentIndex == 0 ? leftLayout : rightLayout, index);
                }
            }
        }
    }

    @Override
    public void setTitleText(String title) {

    }

    @Override
    public String getTitleText() {
        return "";
    }

    @Override
    public int getCalculatedWidth() {
        // Returns zero until the view has been laid out.
        return getWidth();
    }

    @Override
    public void setTitleContentParams(JSONObject jsonObject) {

    }
    //设置左右标签的红点提示
    public void setRedDot(int index, String tips, boolean isRed){
        // A badge appears only when isRed is set and tips has text; otherwise that index's badge
        // is emptied and hidden. Indices other than 0 and 1 change nothing.
        if (isRed&&!TextUtils.isEmpty(tips)){
            if (index==0){
                segment_left_badge.setVisibility(View.VISIBLE);
                segment_left_badge.setText(tips);
            }else if(index==1){
                segment_right_badge.setVisibility(View.VISIBLE);
                segment_right_badge.setText(tips);
            }
        }else{
            if (index==0){
                segment_left_badge.setText("");
                segment_left_badge.setVisibility(View.INVISIBLE);
            }else if(index==1){
                segment_right_badge.setText("");
                segment_right_badge.setVisibility(View.INVISIBLE);
            }
        }
    }
}
