// Stand-in for the Picasso view renderer's group view: a frame that holds the views of a group's
// child models.
package com.dianping.picasso.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PicassoGroupView extends FrameLayout {

    public PicassoGroupView(Context context) {
        super(context);
    }

    public PicassoGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
