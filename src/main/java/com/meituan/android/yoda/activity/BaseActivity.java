package com.meituan.android.yoda.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArraySet;
import android.support.v7.app.AppCompatActivity;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.yoda.callbacks.IActivityLifecycleController;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.interfaces.IActivityLifecycleCallback;
import com.meituan.android.yoda.interfaces.IActivityMessenger;
import com.meituan.android.yoda.model.behavior.Recorder;

import java.util.Set;

/**
 * Wanna show an activity?Just extends BaseActivity and implements getContentView.
 */
abstract class BaseActivity extends AppCompatActivity implements IActivityLifecycleController, IActivityMessenger {
    /**
     * Fetch the view you want to show.
     *
     * @return the view.
     */
    protected abstract int getContentView();

    /**
     * activityLifecycleCallback's scope is the whole Activity.
     */
    protected IActivityLifecycleCallback mActivityLifecycleCallback;

    /**
     * The messengers in Activity, to pass data from one Activity to the other.
     */
    private Set<IActivityMessenger> mActivityMessengers = new ArraySet<>(8);


    /**
     * Order matters: the theme is applied after super.onCreate but before setContentView, because
     * views inflated earlier would keep the old theme. The activity then registers itself as one
     * of its own messengers.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int theme = UIConfigEntrance.get().getTheme();
        // -1 means no theme is configured. Any exception from setTheme is swallowed, and the
        // default theme stays.
        if (theme != -1) {
            try {
                setTheme(theme);
            } catch (Exception e) {
                // 兜底
                // 使用配置文件定义的theme，崩了
            }
        }

        setContentView(getContentView());

        // 页面打点关闭
        String tag = AppUtil.generatePageInfoKey(this);
        // Page identification and automatic PV/PD reporting are both turned off for this page key.
        Statistics.disablePageIdentify(tag);

        // AutoPVPD is disabled.
        Statistics.disableAutoPVPD(tag);

        addMessenger(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // bind
        Recorder.bindActivity(this);
    }


    /**
     * Add your activityLifecycleCallback's scope is the whole Activity.
     *
     * @param activityLifecycleCallback the activity lifecycle callback.
     */
    @Override
    public void add(@NonNull IActivityLifecycleCallback activityLifecycleCallback) {
        // Only one callback is held, so adding replaces the previous one.
        mActivityLifecycleCallback = activityLifecycleCallback;
    }


    /**
     * Remove the callback.
     *
     * @param callback the callback obj
     * @return true if remove success.
     */
    @Override
    public boolean remove(@NonNull IActivityLifecycleCallback callback) {
        // Clears the held callback whatever argument is passed, and always returns true.
        mActivityLifecycleCallback = null;
        return true;
    }


    /**
     * Add activity messenger, to send and receive message among Activities.
     *
     * @param messenger messenger obj
     */
    @Override
    public void addMessenger(@NonNull IActivityMessenger messenger) {
        // Backed by an ArraySet, so adding the same messenger twice keeps a single entry.
        mActivityMessengers.add(messenger);
    }

    /**
     * Remove an activity messenger.
     *
     * @param messenger messenger obj
     */
    @Override
    public void removeMessenger(@NonNull IActivityMessenger messenger) {
        mActivityMessengers.remove(messenger);
    }

    /**
     * Get all messengers.
     *
     * @return the messengers.
     */
    @Override
    public Set<? extends IActivityMessenger> getMessengers() {
        // Returns the live set, not a copy, so changes made by the caller affect this activity's
        // messengers.
        return mActivityMessengers;
    }

    /**
     * Receive country code data; does nothing here.
     *
     * @param data to receive data.
     */
    @Override
    public void setCountryCode(String[] data) {
        // no impl plz
    }
}
