package com.meituan.epassport.core.basis;

/**
 * A presenter owned by a controller screen.
 */
public interface ControllerPresenter {

    /**
     * Cancels the pending request.
     */
    void unSubscribe();

    void onDestroy();

    /**
     * Whether the owner screen is still there to receive results.
     */
    boolean isAlive();
}
