package com.meituan.epassport.base;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

/**
 * One tab of BaseTabActivity: its title, icon and fragment.
 */
public interface ITabHostContent {

    @StringRes
    int getResName();

    @DrawableRes
    int getResIcon();

    Class<? extends Fragment> getClz();
}
