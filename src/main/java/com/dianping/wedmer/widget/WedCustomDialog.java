/*
 * Shows a modal popup of one image, with a close button and an optional bottom button, sized to
 * three quarters of the screen width. setupView wires the views once in the constructor. The image
 * area starts at a fixed ratio of its width and is resized to the loaded bitmap's aspect. The
 * close button reports onCustomDialogCancel, the bottom button reports onCustomDialogDismiss, and
 * a failed image load closes the dialog; clicks and load failures log statistics events when
 * element ids were set.
 */
package com.dianping.wedmer.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dianping.android_jla_basic_dppos.R;
import com.dianping.base.widget.NetworkImageView;
import com.dianping.utils.PXUtils;
import com.dianping.utils.ScreenUtils;
import com.dianping.widget.OnLoadChangeListener;
import com.dianping.widget.view.GAHelper;

/**
 * 可自定义的弹出框
 */
public class WedCustomDialog extends Dialog {

    private View containerView;
    private NetworkImageView contentView;
    private Button operateBtn;
    private OnCustomDialogDismissListener onCustomDialogDismissListener;
    private String btnClickedElementId;
    private String loadErrorElementId;

    public WedCustomDialog(Context context) {
        super(context, R.style.DialogTheme_Pop);
        setupView();
    }

    /**
     * Only the height changes; the width comes from the layout.
     */
    private void setImageScale(int height){
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        lp.height = height;
        contentView.setLayoutParams(lp);
    }
    private void setupView(){
        View rootView = View.inflate(getContext(), com.dianping.android_wedmer_base.R.layout.wed_normal_dlg, null);
        containerView = rootView.findViewById(R.id.dlg_container);
        //关闭按钮
        rootView.findViewById(R.id.dlg_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel callback fires only if the dialog was showing when tapped.
                if(isShowing()){
                    dismiss();
                    if(onCustomDialogDismissListener != null){
                        onCustomDialogDismissListener.onCustomDialogCancel();
                    }
                }
            }
        });

        //内容区域
        contentView = (NetworkImageView) rootView.findViewById(R.id.dlg_content);
        // Example: a 1080 px screen at 3 px per dp gives a window of 810, an image width of 810 −
        // 2 × 45 = 720, and an initial height of 720 × 0.8888889 = 640.
        int windowWidth = (int) (ScreenUtils.getScreenWidthPixels(getContext()) * 0.75);
        final int imageWidth = windowWidth - PXUtils.dip2px(getContext(), 15) * 2;
        setImageScale((int)(imageWidth * 0.8888889f));
        contentView.setLoadChangeListener(new OnLoadChangeListener() {
            @Override
            public void onImageLoadStart() {

            }

            @Override
            public void onImageLoadSuccess(Bitmap bitmap) {
                if(bitmap != null){
                    // Keeps the bitmap's aspect at the fixed width: a 600×900 bitmap at width 720
                    // gives a height of 1080.
                    float a = bitmap.getHeight() / (float)bitmap.getWidth();
                    int imageHeight = (int)(((float)imageWidth) * a);
                    setImageScale(imageHeight);
                }
            }

            @Override
            public void onImageLoadFailed() {
                // Closes the popup when the image cannot be loaded, and logs a view event if
                // loadErrorElementId is set.
                if(isShowing()){
                    dismiss();
                }

                if(!TextUtils.isEmpty(loadErrorElementId)){
                    GAHelper.instance().contextStatisticsEvent(getContext(), loadErrorElementId, null, Integer.MAX_VALUE, "view");
                }
            }
        });

        //底部确认按钮
        operateBtn = (Button) rootView.findViewById(R.id.operate_btn);
        operateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the close button, this button fires the dismiss callback even if the
                // dialog was not showing.
                if(isShowing()){
                    dismiss();
                }
                if(onCustomDialogDismissListener != null){
                    onCustomDialogDismissListener.onCustomDialogDismiss();
                }
                if(!TextUtils.isEmpty(btnClickedElementId)){
                    GAHelper.instance().contextStatisticsEvent(getContext(), btnClickedElementId, null, Integer.MAX_VALUE, "tap");
                }
            }
        });

        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(rootView, params);
        // The back key and outside touches do not close the dialog; only the two buttons or a
        // failed load do.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * 设置弹框底色
     * */
    public void setDialogBgColor(String colorStr){
        // Expects the container background to be a GradientDrawable. An unparseable color string
        // makes Color.parseColor throw IllegalArgumentException, which is caught and printed,
        // leaving the color unchanged; empty or null input is ignored.
        if(!TextUtils.isEmpty(colorStr)){
            try{
                GradientDrawable bgShape = (GradientDrawable) containerView.getBackground();
                bgShape.setColor(Color.parseColor(colorStr));
            }catch (IllegalArgumentException exception){
                exception.printStackTrace();
            }
        }
    }

    public void setImageLoadErrorElementId(String errorElementId){
        this.loadErrorElementId = errorElementId;
    }

    /**
     * 设置展示内容的网络url
     * */
    public void setImageUrl(String url){
        contentView.setImage(url);
    }

    /**
     * 设置展示内容的本地drawable
     * */
    public void setLocalDrawable(Drawable drawable){
        contentView.setLocalDrawable(drawable);
    }

    /**
     * 按钮文案
     * */
    public void setBtnContent(String content){
        // Empty or null text hides the button.
        if(!TextUtils.isEmpty(content)){
            operateBtn.setText(content);
            operateBtn.setVisibility(View.VISIBLE);
        }else{
            operateBtn.setVisibility(View.GONE);
        }
    }

    public void setBtnClickedElementId(String elementId){
        this.btnClickedElementId = elementId;
    }

    public void setCustomDialogDismissListener(OnCustomDialogDismissListener onCustomDialogDismissListener){
        this.onCustomDialogDismissListener = onCustomDialogDismissListener;
    }

    /**
     * onCustomDialogDismiss follows the bottom button and onCustomDialogCancel follows the close
     * button.
     */
    public interface OnCustomDialogDismissListener{
        /**
         * 弹框消失回调
         * */
        void onCustomDialogDismiss();

        /**
         * 弹框取消回调
         * */
        void onCustomDialogCancel();
    }
}
