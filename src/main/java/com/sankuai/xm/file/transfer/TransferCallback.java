package com.sankuai.xm.file.transfer;

import com.sankuai.xm.file.bean.TransferContext;

/**
 * Events of a transfer task: state changes (FileConstants.STATE_*), progress in bytes, and
 * errors with a FileError code and its message.
 */
public interface TransferCallback {

    void onStateChanged(TransferContext context, int state);

    void onProgress(TransferContext context, double current, double total);

    void onError(TransferContext context, int code, String desc);
}
