/*
 * Shows and clears an overlay (mask) over a host's Picasso view by adding a tagged view to that
 * view's parent. showLoading and showError only act for a PicassoVCHost, and they post their work
 * to its UI thread. Each removes any view already tagged TAG_MASK, then adds a new view built by
 * loadingView or errorView. Because the tag is shared, each call replaces the previous mask.
 * Tapping the error mask removes it and reports success through the callback.
 */
package com.dianping.bridge.module;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso_jla.R;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PicassoVCHost;

public class VCMaskLayout {

    /**
     * findViewWithTag returns the first match in the parent or its descendants, so each call
     * removes at most one mask.
     */
    public static final String TAG_MASK = "PicassoMask";

    /**
     * data must be non-null, because arg.show is read later inside the posted runnable. When show
     * is false the call only clears an existing mask.
     */
    public void showLoading(final PCSHost host, LoadingArgument data) {
        if (host instanceof PicassoVCHost) {
            final LoadingArgument arg = data;
            ((PicassoVCHost) host).postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // The mask is added as a sibling of the Picasso view. Nothing happens if the
                    // view is missing or its parent is not a ViewGroup.
                    if (((PicassoVCHost) host).getPicassoView() != null && ((PicassoVCHost) host).getPicassoView().getParent() instanceof ViewGroup) {
                        ViewGroup parent = (ViewGroup) ((PicassoVCHost) host).getPicassoView().getParent();
                        View v = parent.findViewWithTag(TAG_MASK);
                        if (v != null) {
                            parent.removeView(v);
                        }
                        if (arg.show) {
                            parent.addView(loadingView(host.getContext()));
                        }
                    }
                }
            });
        }
    }

    /**
     * data is never read here, so the error mask is always added. callback must be non-null,
     * because it is invoked on tap.
     */
    public void showError(final PCSHost host, LoadingArgument data, final PCSCallback callback) {
        if (host instanceof PicassoVCHost) {
            ((PicassoVCHost) host).postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (((PicassoVCHost) host).getPicassoView() != null && ((PicassoVCHost) host).getPicassoView().getParent() instanceof ViewGroup) {
                        final ViewGroup parent = (ViewGroup) ((PicassoVCHost) host).getPicassoView().getParent();
                        View v = parent.findViewWithTag(TAG_MASK);
                        if (v != null) {
                            parent.removeView(v);
                        }
                        parent.addView(errorView(host.getContext(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The mask is looked up by tag when the tap happens.
                                // sendSuccess(null) is called even if no tagged view is found.
                                View errorView = parent.findViewWithTag(TAG_MASK);
                                if (errorView != null) {
                                    parent.removeView(errorView);
                                }
                                callback.sendSuccess(null);
                            }
                        }));
                    }
                }
            });
        }
    }

    /**
     * Payload for showLoading. show defaults to false, which means clear only.
     */
    public static class LoadingArgument {
        public boolean show;
    }

    /**
     * Builds a vertical, centered layout with an animated image above the loading text. The same
     * LayoutParams instance is reused for both children.
     */
    public static View loadingView(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setBackgroundColor(0xfff0f0f0);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER;
        linearLayout.addView(imageView, param);
        TextView textView = new TextView(context);
        textView.setText("努力加载中...");
        textView.setTextColor(0xff878787);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        linearLayout.addView(textView, param);
        // Three frames of 200 ms each, looping because setOneShot(false) is set, give a 600 ms
        // cycle. The animation starts before the view is attached.
        AnimationDrawable animationDrawable = new AnimationDrawable();
        imageView.setImageDrawable(animationDrawable);
        animationDrawable.addFrame(context.getResources().getDrawable(R.drawable.cnbbox_loading_anim_01), 200);
        animationDrawable.addFrame(context.getResources().getDrawable(R.drawable.cnbbox_loading_anim_02), 200);
        animationDrawable.addFrame(context.getResources().getDrawable(R.drawable.cnbbox_loading_anim_03), 200);
        animationDrawable.setOneShot(false);
        animationDrawable.start();
        // This tag is what lets showLoading and showError find and remove the view later.
        linearLayout.setTag(TAG_MASK);
        return linearLayout;
    }

    /**
     * Uses the same layout as loadingView, but with a static image that has 40 dp of bottom
     * padding. The listener is set on the whole layout, so a tap anywhere on the mask triggers it.
     */
    public static View errorView(Context context, View.OnClickListener listener) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setBackgroundColor(0xfff0f0f0);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.cnbbox_loading_big);
        imageView.setPadding(0, 0, 0, PicassoUtils.dip2px(context, 40));
        linearLayout.addView(imageView);
        TextView textView = new TextView(context);
        textView.setText("网络出错啦，请点击按钮重新加载");
        textView.setTextColor(0xff878787);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        linearLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOnClickListener(listener);
        linearLayout.setTag(TAG_MASK);
        return linearLayout;
    }
}
