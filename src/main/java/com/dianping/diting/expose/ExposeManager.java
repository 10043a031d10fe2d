package com.dianping.diting.expose;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

/**
 * Every call is scoped to a page, identified by the page info key of the given activity or of the
 * view's context.
 */
public abstract class ExposeManager {

    private static volatile ExposeManager mInstance;

    /**
     * Creates the ExposeManagerImpl lazily on first use. Later calls return the same instance.
     */
    public static ExposeManager getInstance() {
        if (mInstance == null) {
            synchronized (ExposeManager.class) {
                if (mInstance == null) {
                    mInstance = new ExposeManagerImpl();
                }
            }
        }
        return mInstance;
    }

    /**
     * Register a view for exposure tracking on its page.
     *
     * @param viewRef A bid should be provided; for scroll items an index (unique in the scroll view)
     *                should be provided as well, so that repeated bids can be told apart.
     *                Use this method with {@link #expose(Activity)} manually or with auto mode enabled.
     */
    public abstract void addView(@NonNull View viewRef);

    /**
     * Remove the record of the given view
     */
    public abstract void removeView(@NonNull View ViewRef);

    /**
     * auto mode will be enabled by default
     */
    public abstract void createPage(@NonNull Activity activity);

    /**
     * remove cached page record of the activity
     */
    public abstract void dropPage(@NonNull Activity activity);

    /**
     * clean cached activity's view records, call this function will still keep the page record maintained
     */
    public abstract void cleanPage(@NonNull Activity activity);

    /**
     * forget the view which has been exposed
     */
    public abstract void resetHistory(@NonNull Activity activity);

    /**
     * enable auto module, by default this switch will be turned on
     */
    public abstract void enableAutoExpose(@NonNull Activity activity, boolean enable);

    /**
     * check all added views based on the current screen display
     */
    public abstract void expose(@NonNull Activity activity);
}
