package com.dianping.merchant.main.activity.account;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.ArraySet;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.widget.PhoneNumberLayout;
import com.meituan.android.yoda.callbacks.IActivityLifecycleController;
import com.meituan.android.yoda.fragment.CountryCodeFragment;
import com.meituan.android.yoda.interfaces.IActivityLifecycleCallback;
import com.meituan.android.yoda.interfaces.IActivityMessenger;
import com.meituan.android.yoda.util.Utils;

import java.util.Set;

import de.greenrobot.event.EventBus;

/**
 * The country code list that a phone row (PhoneNumberLayout) opens through
 * dpmer://choosecountrycode: the verification SDK's country list, whose pick goes back to the
 * rows as a label such as "+86(中国)" and closes this screen.
 */
public class ChooseCountryCodeActivity extends MerchantActivity
        implements IActivityLifecycleController, IActivityMessenger {

    private final Set<IActivityMessenger> messengers = new ArraySet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list's headers and letter bar take their sizes from the SDK's context.
        Utils.init(this);
        setTitle("选择手机号归属地");
        messengers.add(this);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new CountryCodeFragment()).commit();
        }
    }

    /**
     * The phone rows of the sign-in and retrieve screens open it before sign-in too.
     */
    @Override
    protected boolean needCheckLogin() {
        return false;
    }

    /**
     * data is {name, code}, as the list's rows give it.
     */
    @Override
    public void setCountryCode(String[] data) {
        EventBus.getDefault().post(new PhoneNumberLayout.CountryCodeSelectEvent(data[1] + "(" + data[0] + ")"));
        finish();
    }

    @Override
    public void add(@NonNull IActivityLifecycleCallback activityLifecycleCallback) {
    }

    @Override
    public boolean remove(@NonNull IActivityLifecycleCallback callback) {
        return true;
    }

    @Override
    public void addMessenger(@NonNull IActivityMessenger messenger) {
        messengers.add(messenger);
    }

    @Override
    public void removeMessenger(@NonNull IActivityMessenger messenger) {
        messengers.remove(messenger);
    }

    @Override
    public Set<? extends IActivityMessenger> getMessengers() {
        return messengers;
    }
}
