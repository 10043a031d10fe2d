/*
 * Applies the library's alert dialog theme to the platform AlertDialog and to its Builder. It also
 * lets the Builder replace the standard title with an inflated list-style title view. The
 * constructors that take no theme id fall back to the same style resource, so dialogs built either
 * way look alike.
 */
package com.sankuai.xm.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sankuai.xm.ui.R;

/**
 * 样式封装
 */
public class IMAlertDialog extends AlertDialog {
    protected IMAlertDialog(Context context) {
        super(context, R.style.uikit_dialog_Theme_Dialog_Alert);

    }

    protected IMAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected IMAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context, R.style.uikit_dialog_Theme_Dialog_Alert);

        }

        public Builder(Context context, int themeResId) {
            super(context, themeResId);

        }

        public void setListTitle(CharSequence title) {
            setCustomTitle(createListTitle(title));
        }

        /**
         * Resolves the string resource first, so both overloads end in the same custom-title path.
         */
        public void setListTitle(int resId) {
            setListTitle(getContext().getResources().getString(resId));
        }

        private View createListTitle(CharSequence title) {
            // Inflated without a parent because setCustomTitle attaches it; the layout must
            // contain a TextView with the id alertTitle.
            View root = LayoutInflater.from(getContext()).inflate(R.layout.uikit_dialog_abc_alert_dialog_list_title, null);
            TextView titleView = (TextView)root.findViewById(R.id.alertTitle);
            titleView.setText(title);
            return root;
        }

    }
}
