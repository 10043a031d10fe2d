/*
 * Shows a dialog with a message and two buttons. newInstance stores the three texts in the
 * arguments bundle and keeps the two click listeners only in fields. onViewCreated reads the texts
 * back through getContent and attaches each listener only when one was given.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meituan.android.yoda.R;

public class InfoErrorDialogFragment extends DialogFragment {

    private static final String KEY_MAIN_CONTENT = "main_content";

    private static final String KEY_LEFT_CONTENT = "left_content";

    private static final String KEY_RIGHT_CONTENT = "right_content";

    private View.OnClickListener mLeftOnClickListener;

    private View.OnClickListener mRightOnClickListener;

    /**
     * Either listener may be null; that button then has no click handler attached.
     */
    static InfoErrorDialogFragment newInstance(String mainContent, String leftButtonContent, View.OnClickListener clickListenerLeft, String rightButtonContent, View.OnClickListener clickListenerRight) {
        InfoErrorDialogFragment infoErrorDialogFragment = new InfoErrorDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_MAIN_CONTENT, mainContent);
        bundle.putString(KEY_LEFT_CONTENT, leftButtonContent);
        bundle.putString(KEY_RIGHT_CONTENT, rightButtonContent);
        infoErrorDialogFragment.mLeftOnClickListener = clickListenerLeft;
        infoErrorDialogFragment.mRightOnClickListener = clickListenerRight;
        infoErrorDialogFragment.setArguments(bundle);
        return infoErrorDialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is built, so YodaAlertDialogStyle
        // applies to it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.YodaAlertDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_infoerrordialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView contentTextView = (TextView) view.findViewById(R.id.yoda_infoerror_content);
        // Texts come from the arguments rather than from fields, so they are still available when
        // the fragment is recreated from its arguments.
        contentTextView.setText(getContent(KEY_MAIN_CONTENT));
        Button leftBtn = (Button) view.findViewById(R.id.yoda_infoerror_button_left);
        leftBtn.setText(getContent(KEY_LEFT_CONTENT));
        if (mLeftOnClickListener != null) {
            leftBtn.setOnClickListener(mLeftOnClickListener);
        }
        Button rightBtn = (Button) view.findViewById(R.id.yoda_infoerror_button_right);
        rightBtn.setText(getContent(KEY_RIGHT_CONTENT));
        if (mRightOnClickListener != null) {
            rightBtn.setOnClickListener(mRightOnClickListener);
        }
    }

    /**
     * Returns an empty string when there are no arguments or the key is absent, so setText never
     * receives null.
     */
    private String getContent(String key) {
        if (getArguments() != null) {
            String result = getArguments().getString(key);
            if (result != null) {
                return result;
            }
        }
        return "";
    }
}
