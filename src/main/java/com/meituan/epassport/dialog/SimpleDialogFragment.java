/*
 * Renders a dialog with a title, a message and up to two text buttons, all set up through a
 * Builder. The builder is handed over with setBuilder, or by build, before the view exists, and
 * onViewCreated then copies its texts and listener into the views. A text left empty hides its
 * view, and button taps go to the builder's listener when one is set. The builder is a plain
 * field, so a subclass that must survive recreation sets it again in onCreate.
 */
package com.meituan.epassport.dialog;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.epassport.R;

/**
 * 简单的DiaLog, 只有一个取消, 和一个确定按钮, 可以通过{@link Builder} 来配置对应的信息
 */
@Deprecated
public class SimpleDialogFragment extends DialogFragment {


    /**
     * Receives taps on the two buttons together with the fragment, so the handler can dismiss it.
     */
    public interface OnDialogBtnClickListener {
        void onLeftBtnClick(View view, DialogFragment fragment);

        void onRightBtnClick(View view, DialogFragment fragment);
    }

    /**
     * Collects the texts and listener that onViewCreated applies; each setter returns the builder
     * so calls can be chained.
     */
    public static class Builder {
        public String mTitle;
        public String mContent;
        public String mLeftBtnText;
        public String mRightBtnText;
        private OnDialogBtnClickListener listener;

        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        public Builder setContent(String content) {
            this.mContent = content;
            return this;
        }

        public Builder setLeftBtnText(String leftBtn) {
            this.mLeftBtnText = leftBtn;
            return this;
        }

        public Builder setRightBtnText(String rightBtn) {
            this.mRightBtnText = rightBtn;
            return this;
        }

        public Builder setOnBtnClickListener(OnDialogBtnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public SimpleDialogFragment build() {
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            fragment.setBuilder(this);
            return fragment;
        }
    }
    private TextView mTitle;
    private TextView mContent;
    private TextView mLeftBtn;
    private TextView mRightBtn;
    private OnDialogBtnClickListener listener;

    /**
     * Read only in onViewCreated, so it must be set before the view is created. Setting it later
     * changes nothing on screen.
     */
    private Builder mBuilder;

    public void setBuilder(Builder builder) {
        this.mBuilder = builder;
    }

    public SimpleDialogFragment() {

    }

    /**
     * Both button getters return null until onViewCreated has run.
     */
    public TextView getLeftBtn() {
        return mLeftBtn;
    }

    public TextView getRightBtn() {
        return mRightBtn;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window feature must be requested before the dialog's content is set, which happens
        // after onCreateView returns. The layout supplies its own title view.
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        return inflater.inflate(R.layout.biz_dialog_simple, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mTitle = (TextView) view.findViewById(R.id.title);
        mContent = (TextView) view.findViewById(R.id.content);
        mLeftBtn = (TextView) view.findViewById(R.id.left_btn);
        mRightBtn = (TextView) view.findViewById(R.id.right_btn);
        // Buttons take the theme's colorAccent, falling back to black when the theme does not
        // define it. The TypedArray is recycled once read.
        final int[] attrsArray = {android.support.v7.appcompat.R.attr.colorAccent};
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrsArray);
        final int accentColor = typedArray.getColor(0, Color.BLACK);
        mLeftBtn.setTextColor(accentColor);
        mRightBtn.setTextColor(accentColor);
        typedArray.recycle();

        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is read at tap time, so the assignment from the builder further down
                // still takes effect.
                if (listener != null) {
                    listener.onLeftBtnClick(v, SimpleDialogFragment.this);
                }
            }
        });
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightBtnClick(v, SimpleDialogFragment.this);
                }
            }
        });

        // Without a builder the views keep their layout defaults, visibility included, and taps go
        // nowhere.
        if (mBuilder != null) {
            mTitle.setText(mBuilder.mTitle);
            mContent.setText(mBuilder.mContent);
            mLeftBtn.setText(mBuilder.mLeftBtnText);
            mRightBtn.setText(mBuilder.mRightBtnText);
            listener = mBuilder.listener;

            // Empty or null text hides the view. For example, a builder with no left button text
            // shows only the right button.
            mTitle.setVisibility(TextUtils.isEmpty(mBuilder.mTitle) ? View.GONE : View.VISIBLE);
            mContent.setVisibility(TextUtils.isEmpty(mBuilder.mContent) ? View.GONE : View.VISIBLE);
            mLeftBtn.setVisibility(TextUtils.isEmpty(mBuilder.mLeftBtnText) ? View.GONE : View.VISIBLE);
            mRightBtn.setVisibility(TextUtils.isEmpty(mBuilder.mRightBtnText) ? View.GONE : View.VISIBLE);

        }
    }

}
