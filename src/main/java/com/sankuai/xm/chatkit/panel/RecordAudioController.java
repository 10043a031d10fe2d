/*
 * Stores the record view given to attach, then calls onAttached, so the hook can already use
 * getRecordView; before attach it returns null.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;

/**
 * 录音控制器
 */
public abstract class RecordAudioController extends Controller {

    private InputPanel.RecordView mRecordView;

    public RecordAudioController(Context context) {
        super(context);
    }

    public void attach(InputPanel.RecordView recordView) {
        mRecordView = recordView;
        onAttached();
    }

    public InputPanel.RecordView getRecordView() {
        return mRecordView;
    }
}
