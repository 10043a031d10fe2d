/*
 * Extends the loader callback base by capturing the activity's application context once, at
 * construction, so subclasses can use it without holding the activity.
 */
package com.meituan.android.yoda.callbacks;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.meituan.retrofit2.androidadapter.CallLoaderCallbacks;

abstract class BaseCallLoaderCallbacks<T> extends CallLoaderCallbacks<T> {

    private Context mApplicationContext;


    public BaseCallLoaderCallbacks(FragmentActivity activity) {
        super(activity);
        // With a null activity the stored context stays null.
        if (activity != null) {
            mApplicationContext = activity.getApplicationContext();
        }
    }

    protected Context getApplicationContext() {
        return mApplicationContext;
    }


}
