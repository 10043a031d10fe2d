// Stand-in for the vendor statistics SDK's (judas) exposure record: the view shown and its positions.
package com.dianping.judas.expose;

import android.view.View;

public class ExposeViewInfo {

    private View exposeView;
    private int index;
    private int fromPos;
    private int toPos;

    public void setExposeView(View exposeView) {
        this.exposeView = exposeView;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setFromPos(int fromPos) {
        this.fromPos = fromPos;
    }

    public void setToPos(int toPos) {
        this.toPos = toPos;
    }
}
