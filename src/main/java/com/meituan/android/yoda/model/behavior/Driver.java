/*
 * Wires input and window hooks into an activity, its fragments and its dialogs so user behaviour
 * reaches the shared DataKeeper. hookActivity first skips finishing activities, then starts the
 * page timer and registers the activity. Next it hooks fragments already attached, and registers a
 * callback for fragments whose views are created later. Finally it binds input listening to the
 * content view and hooks the activity window. hookDialog does the timer and window work for a
 * dialog, and the two-argument hookViewInput records a given text directly against a view's
 * identity.
 */
package com.meituan.android.yoda.model.behavior;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;

import com.meituan.android.yoda.model.behavior.collection.DataKeeper;
import com.meituan.android.yoda.model.behavior.tool.ActivityLifecycleHookTool;
import com.meituan.android.yoda.model.behavior.tool.InputEventHookTool;
import com.meituan.android.yoda.model.behavior.tool.WindowCallbackHookTool;
import com.meituan.android.yoda.util.ViewUtil;

import java.util.List;

class Driver {

    /**
     * Hook Activity
     *
     * @param fragmentActivity 使用support.v4包下的Activity
     */
    static void hookActivity(FragmentActivity fragmentActivity) {
        // 跳过那些马上就要finish的Activity
        if (ViewUtil.isActivityFinishing(fragmentActivity)) return;

        // 耗时计时开始
        DataKeeper.getSingleInstance().recordPageStartedTime();

        // 注册Activity到集合中
        ActivityLifecycleHookTool.registerActivity(fragmentActivity);

        // 处理fragment的hook
        try {
            // Flushing pending transactions first lets fragments that were committed but not yet
            // attached appear in the list read below. A failure here only means that list may miss
            // some fragments.
            fragmentActivity.getSupportFragmentManager().executePendingTransactions();
        } catch (Exception e) {
            // ignore
        }
        // Fragments already attached will not trigger the view-created callback registered next,
        // so they are hooked here directly.
        List<Fragment> fragments = fragmentActivity.getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                hookFragment(fragment);
            }
        }
        // The true flag makes the callback fire for nested child fragments as well, so fragments
        // inside fragments are hooked when their views are created.
        fragmentActivity
                .getSupportFragmentManager()
                .registerFragmentLifecycleCallbacks(
                        new FragmentManager.FragmentLifecycleCallbacks() {
                            @Override
                            public void onFragmentViewCreated(
                                    FragmentManager fm,
                                    Fragment f,
                                    View v,
                                    Bundle savedInstanceState) {
                                super.onFragmentViewCreated(fm, f, v, savedInstanceState);
                                // At this point the fragment's view has just been created, so the
                                // input hook receives that view rather than null.
                                hookFragment(f);
                            }
                        },
                        true);

        // 绑定根视图
        View content = fragmentActivity.findViewById(android.R.id.content);
        hookViewInput(content);

        // Hook window
        WindowCallbackHookTool.bind(fragmentActivity.getWindow());
    }

    private static void hookFragment(Fragment fragment) {
        // Null entries are skipped; the list returned by the fragment manager can contain nulls.
        if (fragment == null) return;
        // 给fragment的view绑定输入监听
        InputEventHookTool.bind(fragment.getView());

        // fragment为DialogFragment时，同时hook其Dialog的window
        if (fragment instanceof DialogFragment) {
            // The dialog can still be null at this point, in which case only the fragment view's
            // input hook applies.
            Dialog dialog = ((DialogFragment) fragment).getDialog();
            if (dialog != null) {
                WindowCallbackHookTool.bind(dialog.getWindow());
            }
        }
    }

    /**
     * 为某个View(一般为密码输入框)设置bind Input检测
     *
     * @param view 要检测Input事件的密码输入框
     */
    static void hookViewInput(View view) {
        InputEventHookTool.bind(view);
    }

    static void hookViewInput(View view, String passwordText) {
        // The view identity ties the recorded text to its source view, so entries from different
        // fields stay apart.
        DataKeeper.getSingleInstance()
                .recordInputEvent(passwordText, ViewUtil.getViewIdentity(view));
        Printer.printInput(String.valueOf(ViewUtil.getViewIdentity(view)), passwordText);
    }

    static void hookDialog(Dialog dialog) {
        if (dialog == null) return;

        // 耗时计时开始
        DataKeeper.getSingleInstance().recordPageStartedTime();

        Window window = dialog.getWindow();
        if (window != null) {
            WindowCallbackHookTool.bind(window);
            InputEventHookTool.bind(window.getDecorView());
        }
    }
}
