/*
 * Builds a dialog with a title, a message and one positive button from the common_alert_dialog
 * layout, styled with shop_settled_in_dialog. A caller fills the Builder through setMessage and
 * setPositveButton, then calls create, which inflates the layout, copies the stored texts into its
 * views and wires the button to the stored listener.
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

public class AlertDialog extends Dialog {

    public AlertDialog(@NonNull Context context) {
        super(context);
    }

    public AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        /**
         * Only postiveButtonText has a default; title and msgContent stay null until setMessage is
         * called.
         */
        private String title,msgContent,postiveButtonText = "确认";
        private DialogInterface.OnClickListener positiveButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String title,String msgContent){
            this.title = title;
            this.msgContent = msgContent;
            return this;
        }
        public Builder setPositveButton(String postiveButtonText,DialogInterface.OnClickListener listener){
            this.postiveButtonText = postiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }
        public AlertDialog create(){
            final LayoutInflater inflater = (LayoutInflater)context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final AlertDialog dialog =  new AlertDialog(context,R.style.shop_settled_in_dialog);
            View layout = inflater.inflate(R.layout.common_alert_dialog,null);
            final NovaTextView titleView = layout.findViewById(R.id.title);
            titleView.setText(title);
            final NovaTextView contentView = layout.findViewById(R.id.alert_content);
            contentView.setText(msgContent);
            NovaButton positiveButton = layout.findViewById(R.id.positive_button);
            positiveButton.setText(postiveButtonText);
            // The click does not dismiss the dialog: the listener receives the dialog and
            // BUTTON_POSITIVE and must dismiss it itself, and with no listener set the click does
            // nothing.
            layout.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (positiveButtonClickListener != null) {
                        positiveButtonClickListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            // MATCH_PARENT width and WRAP_CONTENT height make the layout span the dialog window's
            // width while its height follows its own content.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }


    }


}
