/*
 * Builds a themed confirmation dialog from a title, a message and a positive-button label through
 * a fluent Builder. create() inflates the alert layout and fills its three text views. It then
 * wires two buttons: the positive one forwards to the caller's listener, and the quit one
 * dismisses. Each create() call builds a new dialog from the builder's current values.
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

public class ImageUoloaderDialog extends Dialog{
    public ImageUoloaderDialog(@NonNull Context context) {
        super(context);
    }

    public ImageUoloaderDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private String title;
        private String msgContent;
        /**
         * Default label, kept unless setPositveButton replaces it.
         */
        private String postiveButtonText = "确认";
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Title and message are always set together; if this is never called, both text views get
         * null.
         */
        public Builder setMessage(String title, String msgContent) {
            this.title = title;
            this.msgContent = msgContent;
            return this;
        }

        /**
         * Replaces the default label as well as the listener, so passing null text clears the
         * button label.
         */
        public Builder setPositveButton(String positveButtonText,
                                        DialogInterface.OnClickListener listener) {
            this.postiveButtonText = positveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * The builder keeps its values after create(), so it can be called again for another
         * dialog with the same texts.
         */
        public ImageUoloaderDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The dialog uses the shop_settled_in_dialog theme instead of the default dialog
            // theme.
            final ImageUoloaderDialog dialog = new ImageUoloaderDialog(context, R.style.shop_settled_in_dialog);
            View view = inflater.inflate(com.dianping.andriod_wedmer_home.R.layout.wedmer_layout_moment_delete_alert, null);
            ((TextView) view.findViewById(com.dianping.andriod_wedmer_home.R.id.title)).setText(title);
            ((TextView) view.findViewById(com.dianping.andriod_wedmer_home.R.id.sub_title)).setText(msgContent);
            ((TextView) view.findViewById(com.dianping.andriod_wedmer_home.R.id.delete)).setText(postiveButtonText);
            // The positive button does not dismiss the dialog: the listener receives the dialog
            // with BUTTON_POSITIVE and must close it itself. With no listener, the tap does
            // nothing.
            view.findViewById(com.dianping.andriod_wedmer_home.R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (positiveButtonClickListener != null) {
                        positiveButtonClickListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            // The quit view only dismisses and sends no callback to the caller.
            view.findViewById(com.dianping.andriod_wedmer_home.R.id.quit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // The inflated view is added to fill the dialog window in both directions.
            dialog.addContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return dialog;
        }
    }
}
