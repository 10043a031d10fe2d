/*
 * Base dialog fragment that takes its frameless style and theme from BizThemeManager and keeps a
 * LoadingProvider made once the view exists, hiding its progress when the fragment is destroyed.
 */
package com.meituan.epassport.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.meituan.epassport.core.error.LoadingProvider;
import com.meituan.epassport.theme.BizThemeManager;

public class BaseDialogFragment extends DialogFragment {
    protected LoadingProvider loadingProvider;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog itself is built, so the style applies to it.
        setStyle(STYLE_NO_FRAME, BizThemeManager.THEME.getThemeId());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingProvider = new LoadingProvider(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Still null if the view was never created, since onViewCreated is where it is set.
        if (loadingProvider != null) {
            loadingProvider.showProgress(false);
        }
    }
}
