package com.dianping.video.shopshortvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The camera preview. It takes the preview's aspect ratio and sizes itself to cover the
 * container (adapter size) without stretching; the parts outside are cut off by the container.
 */
public class PreviewTextureView extends TextureView {

    private int adapterWidth;
    private int adapterHeight;
    private int previewWidth;
    private int previewHeight;
    private int viewWidth;
    private int viewHeight;

    public PreviewTextureView(Context context) {
        this(context, null);
    }

    public PreviewTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapterSize(int width, int height) {
        adapterWidth = width;
        adapterHeight = height;
    }

    public void setPreviewWidth(int width) {
        previewWidth = width;
    }

    public void setPreviewHeight(int height) {
        previewHeight = height;
    }

    /**
     * Recomputes the size from the container and preview sizes and lays the view out again.
     */
    public void adapterViewSize() {
        if (adapterWidth <= 0 || adapterHeight <= 0 || previewWidth <= 0 || previewHeight <= 0) {
            return;
        }
        float scale = Math.max(adapterWidth / (float) previewWidth, adapterHeight / (float) previewHeight);
        viewWidth = Math.round(previewWidth * scale);
        viewHeight = Math.round(previewHeight * scale);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (viewWidth > 0 && viewHeight > 0) {
            setMeasuredDimension(viewWidth, viewHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
