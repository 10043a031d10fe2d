package com.meituan.android.yoda.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.yoda.interfaces.ICreator;

/**
 * Shows the verification fragments in their container, one over the other, so back goes to
 * the previous step.
 */
public final class FragmentManager {

    private static final FragmentManager INSTANCE = new FragmentManager();

    private FragmentManager() {
    }

    public static FragmentManager singleInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the container's fragment with the creator's target; the first fragment of a
     * container is not put on the back stack.
     */
    public void show(FragmentActivity activity, int containerId, ICreator<Fragment> creator) {
        if (activity == null || activity.isFinishing() || creator == null) {
            return;
        }
        Fragment fragment = creator.getTarget();
        if (fragment == null) {
            return;
        }
        android.support.v4.app.FragmentManager manager = activity.getSupportFragmentManager();
        boolean first = manager.findFragmentById(containerId) == null;
        android.support.v4.app.FragmentTransaction transaction =
                manager.beginTransaction().replace(containerId, fragment, creator.getTag());
        if (!first) {
            transaction.addToBackStack(creator.getTag());
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Goes back one step. False when there is no step to go back to, so the host handles it.
     */
    public boolean handleBackPress(FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        android.support.v4.app.FragmentManager manager = activity.getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
            return true;
        }
        return false;
    }

    /**
     * Nothing is held between flows.
     */
    public void recycle() {
    }
}
