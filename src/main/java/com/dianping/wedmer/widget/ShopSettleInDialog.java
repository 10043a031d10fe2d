/*
 * Builds a dialog from a fixed layout. The Builder holds a title, a message and a button text,
 * each with a default, and create() inflates the layout, fills it and wires the button, so the
 * setters must run before create().
 */
package com.dianping.wedmer.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.android_wedmer_base.R;
import com.dianping.widget.view.NovaButton;
import com.dianping.widget.view.NovaTextView;

public class ShopSettleInDialog extends Dialog {

    public ShopSettleInDialog(@NonNull Context context) {
        super(context);
    }

    public ShopSettleInDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Each create() call builds a new dialog from the values set at that moment.
     */
    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener positiveButtonClickListener;

        private String title = "恭喜！资质审核成功啦";
        private String msgContent = "快用商户通打造您的专属店铺吧";
        private String postiveButtonText = "开始使用";

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Title and message are always replaced together.
         */
        public Builder setMessage(String title, String msgContent) {
            this.title = title;
            this.msgContent = msgContent;
            return this;
        }

        public Builder setPositveButton(String postiveButtonText, DialogInterface.OnClickListener listener) {
            this.postiveButtonText = postiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * The given context supplies both the inflater and the dialog, which uses the
         * shop_settled_sucess_dialog style.
         */
        public ShopSettleInDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
            );

            final ShopSettleInDialog dialog = new ShopSettleInDialog(context, R.style.shop_settled_sucess_dialog);
            View layout = inflater.inflate(R.layout.shopsettle_in_alert_dialog, null);

            ((NovaTextView) layout.findViewById(R.id.title)).setText(title);
            ((NovaTextView) layout.findViewById(R.id.alert_content)).setText(msgContent);
            ((NovaButton) layout.findViewById(R.id.positive_button)).setText(postiveButtonText);
            ((NovaButton) layout.findViewById(R.id.positive_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before the listener runs; with a null listener the
                    // button only closes it.
                    dialog.dismiss();
                    if (positiveButtonClickListener != null) {
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            // The layout fills the window width and wraps its height.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }
    }
}
