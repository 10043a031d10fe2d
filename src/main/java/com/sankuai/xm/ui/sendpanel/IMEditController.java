/*
 * Ties the chat input box to draft storage and to @-mention detection. When attached, it restores
 * the stored draft into the edit view and registers itself as the text watcher and as the
 * ActionManager's AtInputListener. saveAsDraft writes the text back, and onDestroy clears the
 * listener. The watcher pairs beforeTextChanged, which records the old length, with onTextChanged,
 * which uses it to react only to insertions.
 */
package com.sankuai.xm.ui.sendpanel;

import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;

import com.sankuai.xm.chatkit.panel.controller.DefaultEditController;
import com.sankuai.xm.ui.action.ActionManager;
import com.sankuai.xm.ui.action.actionInterface.AtInputListener;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.session.SessionActivity;

public class IMEditController extends DefaultEditController implements TextWatcher, AtInputListener {
    private static final int REQUEST_CODE_AT = 54333;
    private int mPreviousLength;
    private boolean mAtEnable;

    private SessionActivity mActivity;

    public IMEditController(SessionActivity activity) {
        super(activity);
        mActivity = activity;
    }

    /**
     * Detection stays off until this is called with true, since the field defaults to false; it
     * returns this so calls can be chained.
     */
    public IMEditController setAtEnable(boolean atEnable) {
        mAtEnable = atEnable;
        return this;
    }

    public void saveAsDraft() {
        if (getEditView().getText() != null) {
            MessageTransferManager.getInstance().setDraft(getEditView().getText()
                    .toString());
        }
    }

    @Override
    protected void onAttached() {
        String draft = MessageTransferManager.getInstance().getDraft();
        if (draft != null) {
            getEditView().setText(draft);
        }
        getEditView().getEditText().addTextChangedListener(this);
        ActionManager.getInstance().setAtInputListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActionManager.getInstance().setAtInputListener(null);
    }

    @Override
    public void onAtInput(Fragment fragment, int requestCode) {
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (s != null)
            mPreviousLength = s.length();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Skips deletions (text shorter than before) and any change that is not exactly one
        // inserted character, such as a paste.
        if (!mAtEnable || s == null || mPreviousLength > s.length() || count != 1) {
            return;
        }

        // Fires only for a half- or full-width at sign at the very start or after a space or
        // another at sign: typing @ in "hi @" triggers it, in "a@" it does not.
        if ((s.charAt(start) != '@' && s.charAt(start) != '＠')
                || (start != 0 && s.charAt(start - 1) != ' ' && s.charAt(start - 1) != '@' && s.charAt(start - 1) != '＠')) {
            return;
        }

        // The listener is read back from ActionManager, so whichever one is registered at that
        // moment receives the call.
        AtInputListener listener = ActionManager.getInstance().getAtInputListener();
        if (listener != null) {
            listener.onAtInput(mActivity.getSessionFragment(), 1);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
