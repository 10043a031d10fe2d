/*
 * Builds a themed alert dialog with a message line, a confirm button and a quit button. The
 * Builder collects the message, the button text and a click listener, and create inflates the
 * layout, fills it in and wires the buttons; nothing is shown until the caller calls show on the
 * result.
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

public class CaseMoveAlertFialog extends Dialog {

    public CaseMoveAlertFialog(@NonNull Context context) {
        super(context);
    }

    public CaseMoveAlertFialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private String title;
        private String msgContent;
        /**
         * Button text used when setPositveButton is never called.
         */
        private String postiveButtonText = "确认";

        private Context context;
        private DialogInterface.OnClickListener
                positiveButtonClickListener;

        public Builder(Context context) {
            this.context = context;

        }

        public Builder setMessage(String title, String content) {
            this.title = title;
            this.msgContent = content;
            return this;
        }

        /**
         * This also overwrites msgContent, so whichever of setMessage and setPositveButton runs
         * last decides the message text.
         */
        public Builder setPositveButton(String positiveButtonText, String content,
                                        DialogInterface.OnClickListener listener) {
            this.postiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            this.msgContent = content;
            return this;
        }

        public CaseMoveAlertFialog create() {
            // The context must be able to supply a LayoutInflater; each call to create builds a
            // new, separate dialog from the current builder values.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CaseMoveAlertFialog dialog = new CaseMoveAlertFialog(context, R.style.shop_settled_in_dialog);
            View layout = inflater.inflate(com.dianping.andriod_wedmer_home.R.layout.wedmer_layout_case_move_alert, null);

            ((TextView) layout.findViewById(com.dianping.andriod_wedmer_home.R.id.sub_title)).setText(msgContent);
            ((TextView) layout.findViewById(com.dianping.andriod_wedmer_home.R.id.confirm)).setText(postiveButtonText);

            // The confirm button does not dismiss the dialog. The listener set through
            // setPositveButton decides what happens.
            layout.findViewById(com.dianping.andriod_wedmer_home.R.id.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (positiveButtonClickListener != null) {
                        // The listener gets the dialog itself and BUTTON_POSITIVE, so it can close
                        // the dialog when it is done.
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });

            layout.findViewById(com.dianping.andriod_wedmer_home.R.id.quit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The quit button only dismisses; no listener is told.
                    dialog.dismiss();
                }
            });

            // The layout fills the dialog window; how large that window is comes from the theme.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return dialog;
        }
    }
}
