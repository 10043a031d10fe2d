/*
 * A frameless dialog for entering or editing one short text and handing it to the host activity. A
 * non-empty "title" argument switches it from add mode to edit mode, and a "content" argument
 * pre-fills the field. Confirming validates the text, hides the keyboard, calls doClickAdd or
 * doClickEdit on an activity that implements QuickAddListener, and then dismisses. Cancelling only
 * hides the keyboard and dismisses. Touching the field changes the soft-input modes, and onDismiss
 * restores the activity's resize mode.
 */
package com.dianping.parrot.kit.widget.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.parrot.kit.R;
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

public class AddQuickFragment extends DialogFragment implements View.OnClickListener {
    EditText edContent;
    TextView title;
    /**
     * Stays true unless a non-empty title argument arrives; in that case confirming calls
     * doClickEdit instead of doClickAdd.
     */
    boolean isAdd = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_NoTitleBar);

    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A zero-colour drawable makes the window background transparent, so only the inflated
        // layout is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View root = inflater.inflate(R.layout.layout_add_quick_dialog, container, true);

        root.findViewById(R.id.imgCancel).setOnClickListener(this);

        // The view with id empty is also wired to this listener, but onClick reacts only to ok and
        // imgCancel, so taps on it do nothing.
        root.findViewById(R.id.empty).setOnClickListener(this);

        root.findViewById(R.id.ok).setOnClickListener(this);

        title = (TextView) root.findViewById(R.id.title);

        edContent = (EditText) root.findViewById(R.id.edContent);

        if (getArguments() != null) {
            String titleParam = getArguments().getString("title");
            if (!TextUtils.isEmpty(titleParam)) {
                title.setText(titleParam);
                isAdd = false;
            }
            String content = getArguments().getString("content");
            if (!TextUtils.isEmpty(content)) {
                edContent.setText(content);
                // Places the cursor after the pre-filled text.
                edContent.setSelection(content.length());
            }
        }


        edContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While typing, the dialog window resizes for the keyboard and the activity behind
                // it does not. Returning false lets the EditText still handle the touch itself.
                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

                return false;
            }
        });

        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            // Puts back the activity's resize mode that the touch listener changed. Any exception
            // is only printed, so super.onDismiss in finally still runs.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.onDismiss(dialog);
        }
    }

    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            // The empty check trims the text but the length check does not. For example, "   " is
            // rejected as empty, 140 characters including spaces pass, and 141 characters are
            // rejected.
            if (edContent.getText().toString().trim().length() <= 0) {
                showToast("内容不能为空");
                return;
            } else if (edContent.getText().toString().length() > 140) {
                showToast("内容不能超过140个字");
                return;
            }
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(edContent.getWindowToken(), 0);
            }
            // The else binds to if (isAdd), so edit mode calls doClickEdit. A host that does not
            // implement the interface gets no callback, but the dialog still closes.
            if (getActivity() instanceof QuickAddListener)
                if (isAdd)
                    ((QuickAddListener) getActivity()).doClickAdd(edContent.getText().toString());
            else
                    ((QuickAddListener) getActivity()).doClickEdit(edContent.getText().toString());

            dismiss();
        } else if (v.getId() == R.id.imgCancel) {
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(edContent.getWindowToken(), 0);
            }
            dismiss();
        }
    }

    public void showToast(String msg) {
        // Below Android O a Toast is shown. From O on, a bottom-centred snackbar is shown 50 dp
        // above the bottom edge instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O ) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        } else {
            new SnackbarBuilder(getActivity(), msg, 0).setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL).margins(0, 0, 0, SnackbarBuilder.dp2px(getActivity(), 50)).show();

        }
    }

    public interface QuickAddListener {
        void doClickAdd(String content);

        void doClickEdit(String content);
    }
}
