// Stand-in for the Shield framework's layout manager that keeps sticky cells on top.
package com.dianping.shield.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class TopLinearLayoutManager extends LinearLayoutManager {

    public enum TopState {
        NORMAL, TOP, END
    }

    public TopLinearLayoutManager(Context context) {
        super(context);
    }
}
