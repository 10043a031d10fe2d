/*
 * Stores the edit view given to attach, then calls onAttached, so the hook can already use
 * getEditView; before attach it returns null.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;

/**
 * 输入框控制器
 */
public abstract class EditController extends Controller {

    private InputPanel.EditView mEditView;

    public EditController(Context context) {
        super(context);
    }

    public void attach(InputPanel.EditView editView) {
        mEditView = editView;
        onAttached();
    }

    public InputPanel.EditView getEditView() {
        return mEditView;
    }
}
