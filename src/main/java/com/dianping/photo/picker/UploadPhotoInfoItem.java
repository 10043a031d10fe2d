/*
 * Shows one photo in a zoomable image view and lets the user turn it a quarter turn at a time. A
 * photo is either fetched through the shared ImageLoader when its path is an http or https URL, or
 * decoded directly from a local path; in both cases its stored direction is applied as a rotation.
 * The field mBitmap holds the last rotated or decoded bitmap and is shared by both paths, so turns
 * add up: a photo stored with direction 90 shows at 180 after one rotate.
 */
package com.dianping.photo.picker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dianping.base.util.ImageUtils;
import com.dianping.imagemanager.DPZoomImageView;
import com.dianping.photo.ShopImageData;
import com.jla.photo.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class UploadPhotoInfoItem extends FrameLayout {

    Bitmap mBitmap;

    /**
     * Bound only in onFinishInflate, so the view must be inflated from a layout before setPhoto or
     * onRotateRight is called.
     */
    DPZoomImageView thumb;

    public UploadPhotoInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UploadPhotoInfoItem(Context context) {
        super(context);
    }

    public UploadPhotoInfoItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        thumb = (DPZoomImageView) findViewById(R.id.upload_photo);
    }

    public void onRotateRight() {
        // The context is later cast to Activity, so this view must live inside an Activity.
        final ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setMessage("正在处理，请稍候...");
        dialog.show();
        // Rotate off the UI thread, then show the result on the UI thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // When a remote photo loaded with direction 0, mBitmap was never set, so the shown
                // drawable's bitmap is used instead.
                if(mBitmap == null && thumb.getDrawable() instanceof BitmapDrawable) {
                    mBitmap = ((BitmapDrawable)thumb.getDrawable()).getBitmap();
                }
                if(mBitmap != null) {
                    mBitmap = ImageUtils.rotateImg(mBitmap, 90);
                }
                ((Activity)getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mBitmap != null && !mBitmap.isRecycled()) {
                            thumb.setImageBitmap(mBitmap);
                        }
                        dialog.dismiss();
                    }
                });
            }
        }).start();
    }

    public void setPhoto(ShopImageData photo) {
        String url = photo.oriPath;
        // Any path without one of these schemes is treated as a local file.
        if(url.startsWith("http://") || url.startsWith("https://")) {
            final int direction = photo.direction;
            ImageLoader.getInstance().displayImage(photo.oriPath, thumb, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // With direction 0 the loader's own bitmap stays on screen and mBitmap is left
                    // unchanged.
                    if(direction != 0 && loadedImage != null) {
                        mBitmap = ImageUtils.rotateImg(loadedImage, direction);
                        thumb.setImageBitmap(mBitmap);
                    }
                }
            });
        } else {
            mBitmap = ImageUtils.decodeShowImage(getContext(), photo.oriPath);
            thumb.setImageBitmap(mBitmap);
            if(photo.direction != 0) {
                mBitmap = ((BitmapDrawable)thumb.getDrawable()).getBitmap();
                mBitmap = ImageUtils.rotateImg(mBitmap,  photo.direction);
                thumb.setImageBitmap(mBitmap);
            }
        }
    }
}
