/*
 * An ImageView that fetches its picture through DPImageDownloader, keeping one current request, a
 * url and a DataRequireState that moves from IDLE to REQUESTING and then to SUCCEED or FAILED.
 * setImage builds a network or local request and shows the loading placeholder; the downloader's
 * callbacks, checked against the current request, show the bitmap or the error placeholder.
 * Detaching drops an unfinished load and attaching starts it again, while setting a drawable,
 * bitmap or resource directly stops loading and forgets the url.
 */
package com.dianping.imagemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dianping.imagemanager.utils.DataRequireState;
import com.dianping.imagemanager.utils.ImageManagerUtils;
import com.dianping.imagemanager.utils.OnLoadChangeListener;
import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.DPImageDownloader;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.dianping.imagemanager.utils.downloadphoto.ImageDownloadListener;
import com.dianping.imagemanager.utils.downloadphoto.LocalImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.NetworkImageRequest;

/**
 * ImageView that loads its image by url through {@link DPImageDownloader} and shows a placeholder
 * for each state meanwhile: {@link #PLACEHOLDER_EMPTY}, {@link #PLACEHOLDER_LOADING} and
 * {@link #PLACEHOLDER_ERROR}.
 */
public class DPImageView extends ImageView implements ImageDownloadListener {

    /**
     * The states double as indexes into the two placeholder arrays, so only 0 to 2 are valid.
     */
    public static final int PLACEHOLDER_EMPTY = 0;
    public static final int PLACEHOLDER_LOADING = 1;
    public static final int PLACEHOLDER_ERROR = 2;

    /**
     * How long a downloaded image stays valid in the disk cache.
     */
    public enum CacheType {
        /**
         * A day is 86,400,000 ms and half a month 15 days, 1,296,000,000 ms; PERMANENT uses
         * Long.MAX_VALUE as no limit.
         */
        DAILY(24 * 60 * 60 * 1000L),
        HALF_MONTH(15 * 24 * 60 * 60 * 1000L),
        PERMANENT(Long.MAX_VALUE);

        private final long validtime;

        CacheType(long validtime) {
            this.validtime = validtime;
        }

        public long getValidtime() {
            return validtime;
        }
    }

    private final int[] placeholderRes = new int[3];
    private final Drawable[] placeholderDrawables = new Drawable[3];
    private int placeholderBackgroundRes;
    protected boolean isPlaceholder;
    protected String url;
    /**
     * 0 unless setImageSize is called; passed as they are to each new request.
     */
    protected int requestWidth, requestHeight;
    protected int animatedImageLooping = -1;
    protected boolean fadeInDisplayEnabled = true;
    protected BaseImageRequest currentRequest;
    protected DataRequireState dataRequireState = DataRequireState.IDLE;
    private OnLoadChangeListener onLoadChangeListener;

    public DPImageView(Context context) {
        this(context, null);
    }

    public DPImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DPImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAnimatedImageLooping(int looping) {
        animatedImageLooping = looping;
    }

    /**
     * Whether a loaded image fades in instead of appearing at once.
     */
    public void setFadeInDisplayEnabled(boolean enabled) {
        fadeInDisplayEnabled = enabled;
    }

    public void setImageSize(int width, int height) {
        requestWidth = width;
        requestHeight = height;
    }

    /**
     * Setting a resource clears a drawable set earlier for that state, and the other way round, so
     * the last call wins.
     */
    public void setPlaceholder(int state, int resId) {
        placeholderRes[state] = resId;
        placeholderDrawables[state] = null;
    }

    public void setPlaceholder(int state, Drawable drawable) {
        placeholderDrawables[state] = drawable;
        placeholderRes[state] = 0;
    }

    public void setPlaceholders(int emptyRes, int loadingRes, int errorRes) {
        setPlaceholder(PLACEHOLDER_EMPTY, emptyRes);
        setPlaceholder(PLACEHOLDER_LOADING, loadingRes);
        setPlaceholder(PLACEHOLDER_ERROR, errorRes);
    }

    /**
     * resId names a colour or drawable resource laid under the placeholders.
     */
    public void setPlaceholderBackgroundColor(int resId) {
        placeholderBackgroundRes = resId;
    }

    public void setOnLoadChangeListener(OnLoadChangeListener listener) {
        onLoadChangeListener = listener;
    }

    public DataRequireState getDataRequireState() {
        return dataRequireState;
    }

    public String getURL() {
        return url;
    }

    /**
     * Loads the image at url (http(s), file path, content or asset uri). An empty url shows the
     * empty placeholder. The same url again is not loaded twice.
     */
    public boolean setImage(String url) {
        return setImage(url, -1);
    }

    /**
     * As {@link #setImage(String)}; imageId is the MediaStore id of a local image, so its
     * thumbnail can be used.
     */
    public boolean setImage(String url, Integer imageId) {
        if (TextUtils.isEmpty(url)) {
            discardRequest();
            this.url = null;
            dataRequireState = DataRequireState.IDLE;
            showPlaceholder(PLACEHOLDER_EMPTY);
            return false;
        }
        // The same url is skipped only while it is loading or loaded; after a failure, or with
        // IDLE after a detach, it is requested again.
        if (url.equals(this.url) && (dataRequireState == DataRequireState.SUCCEED
                || dataRequireState == DataRequireState.REQUESTING)) {
            return true;
        }
        discardRequest();
        this.url = url;
        BaseImageRequest request;
        // Urls that isNetworkUrl accepts load from the network, all others locally; the MediaStore
        // id is used only when zero or more, so the -1 from setImage(String) adds none.
        if (ImageManagerUtils.isNetworkUrl(url)) {
            request = new NetworkImageRequest.Builder(url).setWidth(requestWidth).setHeight(requestHeight).build();
        } else {
            LocalImageRequest.Builder builder = new LocalImageRequest.Builder(url)
                    .setWidth(requestWidth).setHeight(requestHeight);
            if (imageId != null && imageId >= 0) {
                builder.setImageId(imageId);
            }
            request = builder.build();
        }
        // Set before loadImage, so the callbacks for this request match it.
        currentRequest = request;
        dataRequireState = DataRequireState.REQUESTING;
        showPlaceholder(PLACEHOLDER_LOADING);
        // When the downloader refuses the request the failure path runs at once; clearing
        // currentRequest first lets onDownloadFailed pass its check.
        if (!DPImageDownloader.getInstance().loadImage(request, this)) {
            currentRequest = null;
            onDownloadFailed(request, null);
            return false;
        }
        return true;
    }

    protected void discardRequest() {
        if (currentRequest != null) {
            DPImageDownloader.getInstance().discard(currentRequest, this);
            currentRequest = null;
        }
    }

    /**
     * A drawable set for the state wins over its resource; with neither, the view shows no image.
     */
    protected void showPlaceholder(int state) {
        Drawable drawable = placeholderDrawables[state];
        if (drawable == null && placeholderRes[state] != 0) {
            drawable = getResources().getDrawable(placeholderRes[state]);
        }
        if (placeholderBackgroundRes != 0) {
            // The background stays under each placeholder until a bitmap arrives and removes it.
            setBackgroundResource(placeholderBackgroundRes);
        }
        isPlaceholder = true;
        setImageDrawableInternal(drawable, false, true);
    }

    /**
     * Every drawable shown by this view passes here, the placeholders included.
     */
    protected void setImageDrawableInternal(Drawable drawable, boolean fadein, boolean ignoreStateChange) {
        super.setImageDrawable(drawable);
        if (fadein && fadeInDisplayEnabled) {
            // Fades from transparent to opaque over 200 ms; placeholders pass fadein false, so
            // only loaded bitmaps fade.
            setAlpha(0f);
            animate().alpha(1f).setDuration(200).start();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        setImageDrawable(bm == null ? null : new BitmapDrawable(getResources(), bm));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // An image set from outside stops any load and clears url, so a late download can't
        // replace it and reattaching does not reload.
        discardRequest();
        isPlaceholder = false;
        url = null;
        setImageDrawableInternal(drawable, false, false);
    }

    @Override
    public void setImageResource(int resId) {
        discardRequest();
        isPlaceholder = false;
        url = null;
        super.setImageResource(resId);
    }

    @Override
    public void onDownloadStarted(BaseImageRequest request) {
        if (request == currentRequest && onLoadChangeListener != null) {
            onLoadChangeListener.onImageLoadStart();
        }
    }

    @Override
    public void onDownloadCanceled(BaseImageRequest request) {
    }

    @Override
    public void onDownloadFailed(BaseImageRequest request, DownloadContent content) {
        // A failure is ignored only while another request is current; with none current it is
        // shown, which is how the refusal in setImage gets through.
        if (request != currentRequest && currentRequest != null) {
            return;
        }
        currentRequest = null;
        dataRequireState = DataRequireState.FAILED;
        showPlaceholder(PLACEHOLDER_ERROR);
        if (onLoadChangeListener != null) {
            onLoadChangeListener.onImageLoadFailed();
        }
    }

    @Override
    public void onDownloadProgress(BaseImageRequest request, int len, int total) {
    }

    @Override
    public void onDownloadSucceed(BaseImageRequest request, DownloadContent content) {
        if (request != currentRequest) {
            return;
        }
        currentRequest = null;
        Bitmap bitmap = content == null ? null : content.getDecodedBitmap();
        // A download without a decoded bitmap counts as failed; currentRequest is already null, so
        // onDownloadFailed accepts it.
        if (bitmap == null) {
            onDownloadFailed(request, content);
            return;
        }
        dataRequireState = DataRequireState.SUCCEED;
        isPlaceholder = false;
        if (placeholderBackgroundRes != 0) {
            setBackgroundResource(0);
        }
        setImageDrawableInternal(new BitmapDrawable(getResources(), bitmap), true, false);
        if (onLoadChangeListener != null) {
            onLoadChangeListener.onImageLoadSuccess(bitmap);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only an unfinished load is dropped and reset to IDLE; a loaded or failed image keeps its
        // state, so attaching again does not reload it.
        if (currentRequest != null) {
            discardRequest();
            dataRequireState = DataRequireState.IDLE;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A url with IDLE here is one whose load was dropped on detach; url is cleared and
        // setImage sets it again as it starts the new load.
        if (url != null && dataRequireState == DataRequireState.IDLE) {
            String u = url;
            url = null;
            setImage(u);
        }
    }
}
