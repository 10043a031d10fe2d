/*
 * A confirmation dialog for deleting an item, put together by its nested Builder. Callers set the
 * title and message and, optionally, the positive button label and listener. create() then
 * inflates the layout, fills its text views and wires two buttons. The delete button only reports
 * BUTTON_POSITIVE to the listener, while the quit button dismisses the dialog itself.
 */
package com.dianping.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.android_wedmer_base.R;

/**
 * Description 通用案例删除弹框
 */
public class MomentDeleteFialog extends Dialog {
    public MomentDeleteFialog(@NonNull Context context) {
        super(context);
    }

    public MomentDeleteFialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String msgContent;
        /**
         * Label shown on the delete button when setPositveButton is never called.
         */
        private String postiveButtonText = "确认";
        private DialogInterface.OnClickListener positiveButtonClickListener;
        public Builder(Context context) {
            this.context = context;
        }
        /**
         * Title and message stay null if this is never called, and are passed as they are to the
         * text views in create().
         */
        public Builder setMessage(String title, String msgContent) {
            this.title = title;
            this.msgContent = msgContent;
            return this;
        }
        /**
         * Without a listener the delete button does nothing.
         */
        public Builder setPositveButton(String positve, DialogInterface.OnClickListener listener) {
            this.postiveButtonText = positve;
            this.positiveButtonClickListener = listener;
            return this;
        }
        public MomentDeleteFialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final MomentDeleteFialog dialog = new MomentDeleteFialog(context, R.style.shop_settled_in_dialog);
            View layout = inflater.inflate(com.dianping.andriod_wedmer_home.R.layout.wedmer_layout_moment_delete_alert, null);
            ((TextView) layout.findViewById(com.dianping.andriod_wedmer_home.R.id.title)).setText(title);
            ((TextView) layout.findViewById(com.dianping.andriod_wedmer_home.R.id.sub_title)).setText(msgContent);
            ((TextView) layout.findViewById(com.dianping.andriod_wedmer_home.R.id.delete)).setText(postiveButtonText);
            //设置确认按钮
            (layout.findViewById(com.dianping.andriod_wedmer_home.R.id.delete)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveButtonClickListener != null) {
                        // The dialog is not dismissed here. The listener receives it and must call
                        // dismiss itself if the dialog should close.
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            //设置取消按钮
            layout.findViewById(com.dianping.andriod_wedmer_home.R.id.quit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The layout is added at match-parent size. create() does not show the dialog, so the
            // caller must call show() on the result.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return dialog;
        }
    }
}
