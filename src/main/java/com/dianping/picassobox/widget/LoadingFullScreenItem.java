/*
 * Shows a full-screen loading item whose icon spins while the item is shown and stops when it is
 * hidden, plus an optional tip text. Android calls onVisibilityChanged when this view or an
 * ancestor changes visibility. The layout must supply children with the ids anim_icon and tips.
 */
package com.dianping.picassobox.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.picassobox.R;
import com.dianping.util.Log;

public class LoadingFullScreenItem extends LinearLayout {
    private static final String TAG = "LoadingFullScreenItem";
    public LoadingFullScreenItem(Context context) {
        this(context,null);
    }

    public LoadingFullScreenItem(Context context,AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Log.d(TAG,"onVisibilityChanged changedView="+changedView+" visibility="+visibility);
        if (visibility == VISIBLE){
            // Starts only if this view itself changed or is itself VISIBLE, so an ancestor
            // becoming visible does not spin a hidden item.
            if (LoadingFullScreenItem.this==changedView || LoadingFullScreenItem.this.getVisibility()==View.VISIBLE){
                // Posting puts the start on a later pass of the UI queue, after the visibility
                // change has been applied.
                post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG,"onVisibilityChanged start anim");
                        ImageView loading = (ImageView) LoadingFullScreenItem.this.findViewById(R.id.anim_icon);
                        // Clearing first means that repeated visible events restart a single
                        // animation instead of stacking; the linear interpolator keeps the
                        // rotation speed constant.
                        loading.clearAnimation();
                        loading.setImageResource(R.drawable.picassobox_loading);
                        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.picassobox_loading_rorate_anim);
                        loading.setAnimation(anim);
                        LinearInterpolator lin = new LinearInterpolator();
                        anim.setInterpolator(lin);
                        loading.startAnimation(anim);
                    }
                });
            } else {
                Log.d(TAG,"onVisibilityChanged not visible itself");
            }
        } else {
            Log.d(TAG,"onVisibilityChanged stop anim");
            // INVISIBLE and GONE both stop the spin; the null check lets this run even when there
            // is no anim_icon child.
            View icon = findViewById(R.id.anim_icon);
            if (icon != null) {
                icon.clearAnimation();
            }
        }
    }

    public void setTips(CharSequence tip){
        // Null or empty tips hide the tips view with GONE, so it takes no space.
        if (!TextUtils.isEmpty(tip)){
            ((TextView)findViewById(R.id.tips)).setText(tip);
            findViewById(R.id.tips).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.tips).setVisibility(GONE);
        }

    }
}
