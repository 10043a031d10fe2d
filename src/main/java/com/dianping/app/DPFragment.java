package com.dianping.app;

import android.support.v4.app.Fragment;

/**
 * Base fragment of the screens built on DPActivity.
 */
public class DPFragment extends Fragment {
}
