/*
 * Shows a full-screen PopupWindow holding a message, an optional title and two buttons, centred
 * over a parent view. The constructor inflates the layout, wires the buttons and the background
 * click, and picks button colours by style. The button listener is read at click time, so it can
 * be set before or after show. Each button passes its id constant to the listener and then
 * dismisses the popup. A tap on the surrounding area dismisses the popup and hides the root view,
 * and show makes that view visible again.
 */
package com.sankuai.xm.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xm.chatkit.util.UiUtils;
import com.sankuai.xm.protobase.ProtoLog;
import com.sankuai.xm.ui.R;

/**
 * 基于PopupWindow   两个按钮  包含标题
 */
public class SDKDialog extends View{
    private Context mContext = null;
    private View mView = null;
    private View mParentView = null;
    private PopupWindow mPopupWindow = null;
    private RelativeLayout mRlInner= null;
    private Button mBtnPositive = null;
    private Button mBtnNegative = null;
    private OnBtnClickListener mListener = null;
    private TextView mTvTitle = null;
    private TextView mTvContent = null;
    /**
     * One of the STYLE constants; any other value leaves the buttons with their layout
     * backgrounds.
     */
    private int mStyle;
    public static final int ID_POSITIIVE_BTN = 0;
    public static final int ID_NEGATIVE_BTN = 1;
    public static final int STYLE_GRAY_GREEN = 1;
    public static final int STYLE_GREEN_RED = 2;



    public SDKDialog(Context context,View parent,String title,String content,int style) {
        super(context);
        this.mContext = context;
        this.mParentView = parent;
        this.mStyle = style;
        LayoutInflater mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = mLayoutInflater.inflate(R.layout.view_dialog,null);
        mRlInner = (RelativeLayout)mView.findViewById(R.id.rl_inner);
        mTvTitle = (TextView)mView.findViewById(R.id.tv_title);
        mTvTitle.setText(title);
        mTvContent = (TextView)mView.findViewById(R.id.tv_content);
        mTvContent.setText(content);
        // With no title, the content moves up with a 32dp margin on top and sides and gets a
        // larger font, so no gap is left for the missing title.
        if(title == null || title.length()==0){
            mTvTitle.setVisibility(View.GONE);
            RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams)mTvContent.getLayoutParams();
            int margin = (int)mContext.getResources().getDimension(R.dimen.margin_32dp);
            rlParams.setMargins(margin,margin,margin,0);
            mTvContent.setLayoutParams(rlParams);
            // getDimension returns pixels, so dividing by density gives the value that setTextSize
            // reads as sp; for example, 16dp at density 2 is 32px, which is passed as 16.
            mTvContent.setTextSize(mContext.getResources().getDimension(R.dimen.text_size_16)/ UiUtils.getPhoneDensity(mContext));
        }else{
            mTvTitle.setVisibility(View.VISIBLE);
        }
        // Matching the parent in both directions makes the root view cover the window, so its
        // click listener catches taps that no child view handles.
        mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                // Hiding the root here is undone by show, which sets it visible before each
                // display.
                mView.setVisibility(View.GONE);
            }
        });
        mBtnPositive = (Button)mView.findViewById(R.id.btn_positive);
        // The tag carries the id constant, so the click handler can report which button was
        // pressed.
        mBtnPositive.setTag(ID_POSITIIVE_BTN);
        mBtnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer iId = (Integer)v.getTag();
                if (mListener != null) {
                    mListener.onBtnClick(iId);
                }
                if(mPopupWindow!=null) {
                    mPopupWindow.dismiss();
                }
            }
        });
        mBtnNegative = (Button)mView.findViewById(R.id.btn_negative);
        mBtnNegative.setTag(ID_NEGATIVE_BTN);
        mBtnNegative.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Integer iId = (Integer)v.getTag();
                if (mListener != null) {
                    mListener.onBtnClick(iId);
                }
                if(mPopupWindow!=null) {
                    mPopupWindow.dismiss();
                }
            }
        });

        switch(mStyle){
            case STYLE_GRAY_GREEN:
                mBtnNegative.setBackgroundResource(R.drawable.selector_dialog_gray_btn);
                mBtnPositive.setBackgroundResource(R.drawable.selector_dialog_green_btn);
                break;
            case STYLE_GREEN_RED:
                mBtnNegative.setBackgroundResource(R.drawable.selector_dialog_green_btn);
                mBtnPositive.setBackgroundResource(R.drawable.selector_dialog_red_btn);
                break;
            default:
                break;
        }
    }

    /**
     * The left text goes to the negative button and the right text to the positive one; null or
     * empty text keeps the layout's label.
     */
    public SDKDialog(Context context,View parent,String title,String content,String leftBtnText,String rightBtnText,int style){
        this(context,parent,title,content,style);
        if(leftBtnText!=null && leftBtnText.length()>0){
            mBtnNegative.setText(leftBtnText);
        }
        if(rightBtnText!=null && rightBtnText.length()>0){
            mBtnPositive.setText(rightBtnText);
        }
    }

    /**
     * 关闭弹窗
     */
    public void dismiss(){
        mPopupWindow.dismiss();
    }

    /**
     * 设置触摸弹框外区域是否可以取消弹框
     */
    public  void setOutsideTouchable(boolean flag){
        // Turning clickability off stops the root view's dismiss-on-tap listener, so a tap around
        // the buttons no longer closes the dialog; the buttons keep their own listeners.
        mView.setFocusable(flag);
        mView.setClickable(flag);
    }

    /**
     * 设置对话框的按钮文字
     */
    public void setBtnText(int res1,int res2){
        // The first resource labels the positive button and the second the negative one, the
        // opposite order to the left and right text in the longer constructor.
        mBtnPositive.setText(res1);
        mBtnNegative.setText(res2);
    }



    /**
     * 在父视图中央显示弹窗
     */
    public void show(boolean outsides) {
        ProtoLog.log("outside==="+outsides);
        setOutsideTouchable(outsides);
        mView.setVisibility(View.VISIBLE);
        // The popup is made focusable and outside-touchable on every show; whether a background
        // tap closes it depends on the root view flags set just above.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true) ;
        mPopupWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
    }

    /**
     * 设置对话框按钮的点击监听
     * @param listener
     */
    public void setOnBtnClickListener(OnBtnClickListener listener){
        mListener = listener;
    }

    public interface OnBtnClickListener{
        void onBtnClick(int btnID);
    }

}
