/*
 * Shows one network image in a dialog sized to the full screen. The dialog closes when its view is
 * touched or when the image fails to load. Back presses and touches outside do not close it.
 * setImageUrl starts the load. On failure the dialog dismisses itself and, if an element id was
 * set, reports a "view" statistics event. Touch-driven closing also notifies an optional dismiss
 * listener.
 */
package com.dianping.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.android_jla_basic_dppos.R;
import com.dianping.base.widget.NetworkImageView;
import com.dianping.utils.ScreenUtils;
import com.dianping.widget.view.GAHelper;

public class FullScreenDialog extends Dialog {
    private View dialogView;
    private NetworkImageView contentView;
    private String loadErrorElementId;
    private OnFullScreenDialogDismissListener onFullScreenDialogDismissListener;

    public FullScreenDialog(Context context) {
        super(context, R.style.DialogTheme_Pop);
        setupView();
    }

    private void setupView(){
        dialogView = View.inflate(getContext(), R.layout.fullscreen_dialog, null);
        // Every touch event that reaches this view closes the dialog, and returning false leaves
        // the event unconsumed.
        dialogView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(isShowing()){
                    dismiss();
                }
                // The listener is called on each touch event handled here, whether or not the
                // dialog was still showing.
                if(onFullScreenDialogDismissListener != null){
                    onFullScreenDialogDismissListener.onFullScreenDialogDismiss();
                }
                return false;
            }
        });
        contentView = (NetworkImageView)dialogView.findViewById(R.id.dlg_content);
        contentView.setLoadChangeListener(new OnLoadChangeListener() {
            @Override
            public void onImageLoadStart() {

            }

            @Override
            public void onImageLoadSuccess(Bitmap bitmap) {

            }

            @Override
            public void onImageLoadFailed() {
                // A failed load closes the dialog, so a broken image is never left on screen.
                if(isShowing()){
                    dismiss();
                }
                // The statistics event is sent only when an element id was set; for a null or
                // empty id it is skipped.
                if(!TextUtils.isEmpty(loadErrorElementId)){
                    GAHelper.instance().contextStatisticsEvent(getContext(),loadErrorElementId,null,"view");
                }
            }
        });
        // Sizes the content to the screen width and height in pixels, not to MATCH_PARENT.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ScreenUtils.getScreenWidthPixels(getContext()),ScreenUtils.getScreenHeightPixels(getContext()));
        setContentView(dialogView, params);
        // Blocks the back key and outside touches, leaving the touch listener and load failure as
        // this class's own ways to close.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
    /**
     * Id used for the load-failure statistics event; with null or empty, no event is sent.
     */
    public void setImageLoadErrorElementId(String elementId){
        this.loadErrorElementId = elementId;
    }
    public void setImageUrl(String url){
        // Starts the image load in NetworkImageView, whose failure callback is set up in
        // setupView.
        contentView.setImage(url);
    }

    public void setFullScreenDialogDismissListener(OnFullScreenDialogDismissListener onFullScreenDialogDismissListener) {
        this.onFullScreenDialogDismissListener = onFullScreenDialogDismissListener;
    }

    public interface OnFullScreenDialogDismissListener{
        public void onFullScreenDialogDismiss();
    }
}
