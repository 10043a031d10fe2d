/*
 * Shows a module's Picasso view centred in a full-window, half-transparent black frame on a
 * translucent dialog. show lets the dialog appear and then plays the pop-in animation on the
 * wrapped view; dismiss plays the pop-out animation first and only really dismisses when it ends,
 * while destroy skips it. Set the animation types and listeners before calling show or dismiss,
 * since each call reads the current field.
 */
package com.dianping.picassomodule.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.picassomodule.objects.PicassoModuleViewItemData;
import com.dianping.picassomodule.protocols.PicassoModuleViewItemInterface;
import com.dianping.picassomodule.utils.PMConstant;
import com.dianping.picassomodule.utils.PMViewUtils;

import org.json.JSONObject;

/**
 * A module's pop-up view: its Picasso view over a dimmed mask, shown and hidden with the
 * chosen animations. A tap on the mask is reported to the listener; a tap on the view to the
 * view item's click listener.
 */
public class PMDialog extends Dialog {

    public interface TapMaskListener {
        void onClick();
    }

    private final FrameLayout maskLayout;
    private final PMWrapperPicassoView wrapperView;
    /**
     * None, the default, means the dialog appears and goes without animation.
     */
    private PMConstant.PopAnimationType popInAnimationType = PMConstant.PopAnimationType.PopAnimationTypeNone;
    private PMConstant.PopAnimationType popOutAnimationType = PMConstant.PopAnimationType.PopAnimationTypeNone;
    private TapMaskListener tapMaskListener;

    public PMDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        maskLayout = new FrameLayout(context);
        maskLayout.setBackgroundColor(Color.parseColor("#80000000"));
        maskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tapMaskListener != null) {
                    tapMaskListener.onClick();
                }
            }
        });
        wrapperView = new PMWrapperPicassoView(context);
        // Being clickable, the wrapped view takes its own taps, so they don't reach the mask's
        // listener.
        wrapperView.setClickable(true);
        maskLayout.addView(wrapperView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Android needs window features requested before content is set, so this must stay before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(maskLayout);
        if (getWindow() != null) {
            // A transparent window background leaves the mask's colour as the only dimming, and
            // the match-parent layout makes the mask cover the whole window.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public void setTapMaskListener(TapMaskListener listener) {
        this.tapMaskListener = listener;
    }

    /**
     * Replaces any earlier click listener; data is read only when the view is clicked, and the
     * click reports an empty JSON object as its click data.
     */
    public void setPicassoViewClickListener(final PicassoModuleViewItemData data, final PicassoModuleViewItemInterface viewItem) {
        wrapperView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.clickItemListener != null) {
                    data.clickItemListener.onItemClick(viewItem, data, new JSONObject());
                }
            }
        });
    }

    public void setPopInAnimationType(PMConstant.PopAnimationType type) {
        this.popInAnimationType = type;
    }

    public void setPopOutAnimationType(PMConstant.PopAnimationType type) {
        this.popOutAnimationType = type;
    }

    public void setMarginByViewInfo(JSONObject viewInfo) {
        wrapperView.setMarginByViewInfo(viewInfo);
    }

    public void paintPicassoViewInput(HoloAgent agent, PicassoModuleViewItemData data) {
        PMViewUtils.paintPicassoInput(agent, wrapperView, data);
    }

    @Override
    public void show() {
        super.show();
        // Started after super.show, once the dialog's window is showing.
        Animation animation = animation(popInAnimationType, true);
        if (animation != null) {
            wrapperView.startAnimation(animation);
        }
    }

    @Override
    public void dismiss() {
        Animation animation = animation(popOutAnimationType, false);
        // With no out animation, or with nothing showing, there is nothing to play, so it
        // dismisses at once.
        if (animation == null || !isShowing()) {
            super.dismiss();
            return;
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // Calls Dialog's own dismiss, since this class's dismiss would start the animation
                // again.
                PMDialog.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        wrapperView.startAnimation(animation);
    }

    /** Dismisses at once, without the animation. */
    public void destroy() {
        // Cleared so a mask tap arriving after this reports nothing.
        tapMaskListener = null;
        if (isShowing()) {
            // Goes straight to Dialog's dismiss, skipping the out animation in this class's
            // override.
            super.dismiss();
        }
    }

    private static Animation animation(PMConstant.PopAnimationType type, boolean in) {
        Animation animation;
        switch (type) {
            case PopAnimationTypeFade:
                // Fades in from transparent to opaque, and out the other way.
                animation = in ? new AlphaAnimation(0, 1) : new AlphaAnimation(1, 0);
                break;
            case PopAnimationTypeTop:
                // Top starts the in slide one parent height above and ends in place; Left, for
                // example, uses (-1, 0): one parent width to the left.
                animation = slide(0, -1, in);
                break;
            case PopAnimationTypeBottom:
                animation = slide(0, 1, in);
                break;
            case PopAnimationTypeLeft:
                animation = slide(-1, 0, in);
                break;
            case PopAnimationTypeRight:
                animation = slide(1, 0, in);
                break;
            default:
                return null;
        }
        // Every animation made here lasts 250ms.
        animation.setDuration(250);
        return animation;
    }

    private static Animation slide(float x, float y, boolean in) {
        // x and y are fractions of the parent's size: the in slide moves from (x, y) to (0, 0),
        // the out slide from (0, 0) to (x, y).
        return in ? new TranslateAnimation(Animation.RELATIVE_TO_PARENT, x, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, y, Animation.RELATIVE_TO_PARENT, 0)
                : new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, x,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, y);
    }
}
