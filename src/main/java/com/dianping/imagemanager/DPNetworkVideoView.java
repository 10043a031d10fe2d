/*
 * Shows a network or local video inside a frame that stacks a player, a thumbnail preview and a
 * loading overlay, and drives a load-and-play state machine from URL to playback. setVideo resets
 * everything, then either runs a cache-only lookup for a network URL or treats the string as a
 * local path and plays it directly. A cache miss leads to a real download or to waiting for a tap,
 * depending on the strategy. Download callbacks, player callbacks, taps and host lifecycle events
 * all go through setLoadState, which also picks what the next tap does via clickFlag. Watched time
 * is measured from render start and reported with the video id when playback is paused, stopped or
 * released.
 */
package com.dianping.imagemanager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.dianping.dataservice.mapi.BaseMApiRequest;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.utils.DataRequireState;
import com.dianping.imagemanager.utils.ImageManagerUtils;
import com.dianping.imagemanager.utils.OnLoadChangeListener;
import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.DPImageDownloader;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.dianping.imagemanager.utils.downloadphoto.ImageDownloadListener;
import com.dianping.imagemanager.utils.downloadphoto.NetworkImageRequest;
import com.dianping.imagemanager.utils.lifecycle.ActivityLifecycle;
import com.dianping.imagemanager.utils.lifecycle.LifecycleHelper;
import com.dianping.imagemanager.utils.lifecycle.LifecycleListener;
import com.dianping.imagemanager.video.ui.VideoLoadingView;
import com.dianping.util.Log;
import com.dianping.videoview.listeners.DpOnCompletionListener;
import com.dianping.videoview.listeners.DpOnErrorListener;
import com.dianping.videoview.listeners.DpOnInfoListener;
import com.dianping.videoview.listeners.DpOnPreparedListener;
import com.dianping.videoview.widget.scale.VideoScaleType;
import com.dianping.videoview.widget.video.DPVideoPlayer;
import com.dianping.videoview.widget.video.ui.VideoPreviewImageView;

import java.util.ArrayList;

/**
 * Handles its own taps, because the public setOnClickListener is overridden to only store a
 * listener. It listens to the player's prepared, info and completion events itself and forwards
 * prepared and completion to the saved external listeners.
 */
public class DPNetworkVideoView extends FrameLayout implements View.OnClickListener, DpOnPreparedListener,
        DpOnInfoListener, DpOnCompletionListener {

    private static final String TAG = "DPNetworkVideoView";
    /**
     * Tap actions for onClick. clickFlag holds one of these, and setLoadState rewrites it on most
     * state changes, so a tap acts on the current state.
     */
    private static final int CLICK_WHEN_LOADING = 0;
    private static final int CLICK_TO_DOWNLOAD = 1;
    private static final int CLICK_TO_PLAY = 2;
    private static final int CLICK_TO_CUSTOM_LISTENER = 3;

    private String videoUrl = null;
    private String thumbUrl = null;
    private String videoId;
    private String videoSource;

    /**
     * Used when no XML attribute is given: download and autoplay only on Wi-Fi, as decided by
     * isDownloadImediately and isPlayImediately.
     */
    private Strategy strategy = Strategy.DOWNLOAD_IMEDIATELY_IN_WIFI_AND_AUTOPLAY;

    /**
     * Current step of the load/play machine. Change it through setLoadState so the overlay,
     * preview visibility and clickFlag follow; onClick's download case is the one place that
     * assigns it directly.
     */
    protected LoadState loadState = LoadState.IDLE;
    private int clickFlag = CLICK_WHEN_LOADING;
    /**
     * Called on taps while a cache check or download is running.
     */
    private View.OnClickListener loadingClickListener = null;
    /**
     * Called on taps while PLAYING, or in any state right after setOnClickListener until the next
     * state change rewrites clickFlag.
     */
    private View.OnClickListener customClickListener = null;

    DPVideoPlayer videoPlayer = null;
    private VideoLoadingView overlayView = null;
    VideoPreviewImageView previewImageView = null;
    private VideoScaleType videoScaleType = VideoScaleType.FIT_X;
    private int watermarkResId = 0;

    /**
     * The two outstanding requests. Download callbacks compare the incoming request to these by
     * reference to tell a cache lookup from a full download, and to ignore callbacks once a field
     * has been nulled.
     */
    private BaseImageRequest checkVideoCacheRequest;
    private BaseImageRequest videoRequest;
    private LifecycleListener lifecycleListener;
    // support Lifecycle
    ActivityLifecycle lifecycle;

    /**
     * Set by start, resume and requireAndStartPlay, cleared by pause and stopAndRelease. While
     * set, isPlayImediately is true, and for TRIGGER_PROGRAMMATICALLY so is isDownloadImediately.
     */
    private volatile boolean forcePlay = false;
    /**
     * Set when the player reports prepared; start and resume then hide the preview at once instead
     * of calling videoPlayer.resume. Cleared at the end of stopAndRelease.
     */
    protected boolean isVideoPrepared = false;
    /**
     * True after the first rendered frame. start only takes a timestamp when this is true; before
     * that, onInfo sets the timestamp itself.
     */
    protected boolean hasRenderStart = false;
    /**
     * Wall-clock millis when the current watched stretch began. Zero or less means nothing to
     * report, and addPlayCount resets it to -1 after each call that gets past its checks.
     */
    private long startTimeStamp = -1L;

    /**
     * Opaque light gray in ARGB, applied only when the layout gave no background.
     */
    public static final int DEFAULT_BACKGROUND_COLOR = 0xfff0f0f0;

    /**
     * Looping is done by onCompletion, not by the player, which is always set to not loop.
     */
    private boolean isLooping = true;
    private boolean isMute = true;

    protected DpOnPreparedListener savedOnPreparedListener;
    protected DpOnCompletionListener savedOnCompletionListener;
    private OnPlayStartListener onPlayStartListener;

    public DPNetworkVideoView(Context context) {
        this(context, null);
    }

    public DPNetworkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read before initView so the player and preview get the configured scale
        // type and the overlay gets the watermark. Scale type and strategy are stored as enum
        // ordinals, so attribute values must match the ordinal order of VideoScaleType and
        // Strategy.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.DPNetworkVideoView, 0, 0);
        if (mTypedArray != null) {
            int scaleType = mTypedArray.getInt(R.styleable.DPNetworkVideoView_videoScaleType, VideoScaleType.FIT_X.ordinal());
            videoScaleType = VideoScaleType.values()[scaleType];

            int stratege = mTypedArray.getInt(R.styleable.DPNetworkVideoView_stratege, Strategy.DOWNLOAD_IMEDIATELY_IN_WIFI_AND_AUTOPLAY.ordinal());
            strategy = Strategy.values()[stratege];

            watermarkResId = mTypedArray.getResourceId(R.styleable.DPNetworkVideoView_watermark, 0);

            isLooping = mTypedArray.getBoolean(R.styleable.DPNetworkVideoView_isLooping, true);
            isMute = mTypedArray.getBoolean(R.styleable.DPNetworkVideoView_isMute, true);

            mTypedArray.recycle();
        }

        // 默认背景色
        if (getBackground() == null)
            setBackgroundColor(DEFAULT_BACKGROUND_COLOR);

        initView();
    }

    private void initView() {
        DPImageEnvironment.getInstance().ensureInit(getContext());

        // Player, preview and overlay are added in that order, so the overlay draws on top and the
        // preview covers the player until it is hidden.
        videoPlayer = new DPVideoPlayer(getContext());
        videoPlayer.setVideoScaleType(videoScaleType);
        videoPlayer.setOnInfoListener(this);
        videoPlayer.setOnPreparedListener(this);
        videoPlayer.setOnCompletionListener(this);
        videoPlayer.setOnSurfaceTextureListener(mSurfaceTextureListener);
        // The player never loops by itself; onCompletion seeks back to 0 when isLooping is set,
        // which lets a non-looping view notify savedOnCompletionListener instead.
        videoPlayer.setLooping(false);
        videoPlayer.setMute(isMute);

        overlayView = new VideoLoadingView(getContext());
        overlayView.setWatermark(watermarkResId);

        previewImageView = new VideoPreviewImageView(getContext());
        previewImageView.setPlaceholders(android.R.color.transparent, android.R.color.transparent,
                android.R.color.transparent);
        previewImageView.setPlaceholderBackgroundColor(android.R.color.transparent);
        previewImageView.setVideoScaleType(videoScaleType);
        // Tells the overlay whether a thumbnail is showing so it can adjust its look; reset to
        // false at each load start and on failure.
        previewImageView.setOnLoadChangeListener(new OnLoadChangeListener() {
            @Override
            public void onImageLoadStart() {
                overlayView.hasThumb(false);
            }

            @Override
            public void onImageLoadSuccess(Bitmap bitmap) {
                overlayView.hasThumb(true);
            }

            @Override
            public void onImageLoadFailed() {
                overlayView.hasThumb(false);
            }
        });

        addView(videoPlayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(previewImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 内部处理点击
        super.setOnClickListener(this);

        // The lifecycle is looked up from the view's context. If none is found, the view gets no
        // start, stop or destroy callbacks and relies on attach and detach alone.
        if (lifecycle == null) {
            lifecycle = LifecycleHelper.getLifecycle(getContext());
        }
        if (lifecycle != null) {
            if (lifecycleListener == null) {
                lifecycleListener = new LifecycleListener() {
                    @Override
                    public void onStart() {
                        // deal with wake up.
                        if (loadState == LoadState.PLAYING) {
                            // Only a view left in PLAYING is restarted. A fresh timestamp begins a
                            // new watched stretch, since onStop already reported the previous one.
                            startTimeStamp = System.currentTimeMillis();
                            videoPlayer.resume();
                            videoPlayer.start();
                        }
                    }

                    @Override
                    public void onStop() {
                        // Reports watched time before stopping. The state stays PLAYING so onStart
                        // can restart playback; the preview covers the player meanwhile.
                        addPlayCount();
                        if (loadState == LoadState.PLAYING) {
                            videoPlayer.stopPlayback();
                            previewImageView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onDestroy() {
                        // Releases playback and unregisters so the listener is not called again
                        // for this host.
                        stopAndRelease();
                        lifecycle.removeListener(this);
                    }
                };
            }
            lifecycle.addListener(lifecycleListener);
        }
    }

    public void setVideo(String videoUrl, String thumbUrl) {
        setVideo(videoUrl, thumbUrl, null);
    }

    public void setVideo(String videoUrl, String thumbUrl, String videoId) {
        // An empty URL is treated like null. When both the new and the current URL are null there
        // is nothing to reset, so the call returns early; for example, setVideo("", thumb) on a
        // fresh view does nothing, not even set the thumbnail.
        if (videoUrl != null && videoUrl.length() == 0) {
            videoUrl = null;
        }

        if (videoUrl == null && this.videoUrl == null) {
            return;
        }

        Log.d(TAG, "view:" + hashCode() + " setVideo:" + videoUrl);

        // Any running request or playback is torn down before the fields are replaced, so late
        // callbacks for old requests fail the reference checks.
        stopAndRelease();
        setLoadState(LoadState.IDLE);

        this.thumbUrl = thumbUrl;
        this.videoUrl = videoUrl;
        this.videoId = videoId;

        previewImageView.setImage(thumbUrl);
        startTimeStamp = -1;

        // Three paths: no URL hides the player and stays IDLE; a network URL starts with a
        // cache-only lookup; anything else is used as a local path and played or held according to
        // the strategy.
        if (videoUrl == null) {
            videoPlayer.setVisibility(View.GONE);
        } else if (ImageManagerUtils.isNetworkUrl(videoUrl)) {
            videoPlayer.setVisibility(View.VISIBLE);
            checkVideoCache();
        } else {
            videoPlayer.setVisibility(View.VISIBLE);
            setLoadState(LoadState.SUCCEED);
            videoPlayer.setVideoPath(videoUrl);
            tryToStartPlay();
        }
    }

    /**
     * Sets only the values sent by addPlayCount; nothing is reloaded.
     */
    public void setVideoInfo(String videoId, String videoSource) {
        this.videoId = videoId;
        this.videoSource = videoSource;
    }

    /**
     * Decides on a cache miss whether to fetch now or wait for a tap. For example, with the
     * default Wi-Fi strategy on mobile data it returns false, and onDownloadFailed moves the view
     * to WAIT_FOR_DOWNLOAD.
     */
    private boolean isDownloadImediately() {
        if (strategy == Strategy.TRIGGER_PROGRAMMATICALLY) {
            return forcePlay;
        } else if (strategy == Strategy.DOWNLOAD_WHEN_CLICK_AND_AUTOPLAY) {
            return false;
        } else if (strategy == Strategy.DOWNLOAD_IMEDIATELY_AND_AUTOPLAY
                || strategy == Strategy.DOWNLOAD_IMEDIATELY_AND_PLAY_WHEN_CLICK) {
            return true;
        } else if (strategy == Strategy.DOWNLOAD_IMEDIATELY_IN_WIFI_AND_AUTOPLAY
                || strategy == Strategy.DOWNLOAD_IMEDIATELY_IN_WIFI_AND_PLAY_WHEN_CLICK) {
            return ImageManagerUtils.isWIFIConnection(getContext());
        }
        return false;
    }

    /**
     * True when playback should begin as soon as the file is ready: when forced, or for any
     * autoplay strategy. DOWNLOAD_WHEN_CLICK_AND_AUTOPLAY is included, so after the tap-started
     * download it plays without a second tap.
     */
    private boolean isPlayImediately() {
        return forcePlay || strategy == Strategy.DOWNLOAD_IMEDIATELY_AND_AUTOPLAY
                || strategy == Strategy.DOWNLOAD_IMEDIATELY_IN_WIFI_AND_AUTOPLAY
                || strategy == Strategy.DOWNLOAD_WHEN_CLICK_AND_AUTOPLAY;
    }

    /**
     * Cache-only lookup with half-month validity. A hit arrives through onDownloadSucceed and
     * plays; a miss arrives through onDownloadFailed. REQUEST_CACHE routes taps to the loading
     * listener.
     */
    private void checkVideoCache() {
        NetworkImageRequest.Builder builder = new NetworkImageRequest.Builder(videoUrl);
        builder.setCacheType(CacheType.HALF_MONTH.getValidtime());
        builder.setContentType(DownloadContent.TYPE_VIDEO);
        builder.setCacheOnly(true);
        checkVideoCacheRequest = builder.build();

        DPImageDownloader.getInstance().loadImage(checkVideoCacheRequest, mDownloadListener);
        setLoadState(LoadState.REQUEST_CACHE);
    }

    private void requireVideo() {
        // Proceeds only from REQUEST_CACHE (a cache miss) or WAIT_FOR_DOWNLOAD (a tap or
        // requireAndStartPlay), and does nothing from any other state.
        if (loadState != LoadState.REQUEST_CACHE && loadState != LoadState.WAIT_FOR_DOWNLOAD) {
            return;
        }
        if (videoUrl == null) {
            setLoadState(LoadState.EMPTY);
        } else if (ImageManagerUtils.isNetworkUrl(videoUrl)) {
            // Same validity as the lookup but without cache-only, so the downloader fetches from
            // the network. The state becomes LOADING when onDownloadStarted reports this request.
            NetworkImageRequest.Builder builder = new NetworkImageRequest.Builder(videoUrl);
            builder.setCacheType(CacheType.HALF_MONTH.getValidtime());
            builder.setContentType(DownloadContent.TYPE_VIDEO);
            videoRequest = builder.build();

            DPImageDownloader.getInstance().loadImage(videoRequest, mDownloadListener);
        } else {
            setLoadState(LoadState.SUCCEED);
            videoPlayer.setVideoPath(videoUrl);
            tryToStartPlay();
        }
    }

    /**
     * A single listener instance serves both requests, so discard can detach it from either. Each
     * callback forwards to a protected method that subclasses can override.
     */
    private ImageDownloadListener mDownloadListener = new ImageDownloadListener() {

        @Override
        public void onDownloadStarted(final BaseImageRequest request) {
            DPNetworkVideoView.this.onDownloadStarted(request);
        }

        @Override
        public void onDownloadCanceled(final BaseImageRequest request) {
            DPNetworkVideoView.this.onDownloadCanceled(request);
        }

        @Override
        public void onDownloadProgress(final BaseImageRequest request, final int loaded, final int total) {
            DPNetworkVideoView.this.onDownloadProgress(request, loaded, total);
        }

        @Override
        public void onDownloadFailed(final BaseImageRequest request, final DownloadContent downloadContent) {
            DPNetworkVideoView.this.onDownloadFailed(request, downloadContent);
        }

        @Override
        public void onDownloadSucceed(final BaseImageRequest request, final DownloadContent downloadContent) {
            DPNetworkVideoView.this.onDownloadSucceed(request, downloadContent);
        }
    };

    protected void onDownloadStarted(BaseImageRequest request) {
        if (request == checkVideoCacheRequest) {
            setLoadState(LoadState.REQUEST_CACHE);
        } else if (request == videoRequest) {
            setLoadState(LoadState.LOADING);
        }
    }

    protected void onDownloadCanceled(BaseImageRequest request) {

    }

    protected void onDownloadProgress(BaseImageRequest request, int loaded, int total) {
        if (request == videoRequest) {
            if (total > 0) {
                // Computed as a long so large byte counts cannot overflow int; for example,
                // 3,000,000 loaded of 12,000,000 gives 25. A zero or negative total is skipped.
                long progress100 = loaded * 100L / total;
                setProgress((int) progress100);
            }
        }
    }

    protected void onDownloadFailed(BaseImageRequest request, DownloadContent downloadContent) {

        // A cache miss is an expected failure: it moves on to the download or waits for a tap. A
        // failed real download shows retry, and the retry tap reaches requireVideo through
        // CLICK_TO_DOWNLOAD.
        if (request == checkVideoCacheRequest) {
            if (isDownloadImediately()) {
                // requireVideo checks for REQUEST_CACHE, which checkVideoCache set, so the state
                // must not change before this call.
                requireVideo();
            } else {
                setLoadState(LoadState.WAIT_FOR_DOWNLOAD);
            }
            checkVideoCacheRequest = null;
        } else if (request == videoRequest) {
            setLoadState(LoadState.FAILED);
            videoRequest = null;
        }
    }

    /**
     * A successful request is accepted here whether it was the cache lookup or the download, as
     * long as it is still the current one. Both references are cleared afterwards.
     */
    protected void onDownloadSucceed(BaseImageRequest req, DownloadContent downloadContent) {
        if (req != videoRequest && req != checkVideoCacheRequest) {
            return;
        }
        // The request fields are cleared only in this branch; a callback without successful
        // content leaves the state and both fields as they were.
        if (downloadContent != null && downloadContent.isSucceed()) {
            setLoadState(LoadState.SUCCEED);
            // Plays from the downloaded local file rather than the URL.
            videoPlayer.setVideoPath(downloadContent.getRawFilePath());
            tryToStartPlay();

            videoRequest = null;
            checkVideoCacheRequest = null;
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickFlag = CLICK_TO_CUSTOM_LISTENER;
        customClickListener = l;
    }

    @Override
    public void onClick(View v) {
        switch (clickFlag) {
            case CLICK_TO_CUSTOM_LISTENER:
                if (customClickListener != null) {
                    customClickListener.onClick(v);
                }
                break;
            case CLICK_WHEN_LOADING:
                if (loadingClickListener != null) {
                    loadingClickListener.onClick(v);
                }

                break;
            case CLICK_TO_PLAY:
                start();
                break;
            case CLICK_TO_DOWNLOAD:
                // Assigned directly rather than through setLoadState, so requireVideo's guard
                // passes (for example, from FAILED) without redrawing the overlay first.
                loadState = LoadState.WAIT_FOR_DOWNLOAD;
                requireVideo();
                break;
            default:
                break;
        }
    }

    private boolean discard() {
        Log.d(TAG, "view:" + hashCode() + "loadState=" + loadState + " discard url=" + videoUrl);

        // Cancels only while a request can be pending. Both requests are discarded because either
        // may be outstanding, and the fields are nulled so late callbacks no longer match. The
        // method always returns true.
        if (videoUrl != null && (loadState == LoadState.LOADING || loadState == LoadState.REQUEST_CACHE
                || loadState == LoadState.WAIT_FOR_DOWNLOAD)) {
            Log.d(TAG, "discard loading, url=" + videoUrl);
            DPImageDownloader.getInstance().discard(videoRequest, mDownloadListener);
            DPImageDownloader.getInstance().discard(checkVideoCacheRequest, mDownloadListener);
            videoRequest = null;
            checkVideoCacheRequest = null;
        }

        return true;
    }

    private void setProgress(int progress) {
        overlayView.setProgress(progress);
    }

    public void setStrategy(Strategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public void onCompletion() {
        // With looping on, the player is restarted if needed and sent back to 0. The completion
        // listener is called only when not looping.
        if (isLooping) {
            if (!videoPlayer.isPlaying()) {
                videoPlayer.start();
            }
            videoPlayer.seekTo(0);
        } else {
            if (savedOnCompletionListener != null) {
                savedOnCompletionListener.onCompletion();
            }
        }
    }

    @Override
    public boolean onInfo(int what, int extra) {
        Log.d(TAG, "onInfo, what = " + what + " extra=" + extra);
        // The preview is hidden only on the first rendered frame, and only if still PLAYING; this
        // is also where the watch timer starts. Returning false leaves the event unconsumed.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            hasRenderStart = true;
            if (loadState == LoadState.PLAYING) {
                previewImageView.setVisibility(GONE);
                startTimeStamp = System.currentTimeMillis();
            }
        }
        return false;
    }

    @Override
    public void onPrepared() {
        isVideoPrepared = true;

        if (savedOnPreparedListener != null) {
            savedOnPreparedListener.onPrepared();
        }
    }

    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Shows the preview to cover the lost surface. Returning false tells TextureView not
            // to release the SurfaceTexture itself.
            if (previewImageView != null) {
                previewImageView.setVisibility(VISIBLE);
            }

            return false;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // A view still in PLAYING restarts once a new surface exists.
            if (loadState == LoadState.PLAYING) {
                videoPlayer.start();
            }
        }
    };

    protected void setLoadState(LoadState loadState) {
        // Ties each state to the overlay look, preview visibility and tap action. SUCCEED changes
        // nothing visible because its callers go straight on to tryToStartPlay. EMPTY and
        // DETACHED_FROM_WINDOW fall to default and keep the previous clickFlag and overlay.
        this.loadState = loadState;

        switch (this.loadState) {
            case IDLE:
                overlayView.setState(VideoLoadingView.STATE_IDLE);
                previewImageView.setVisibility(View.VISIBLE);
                break;
            case REQUEST_CACHE:
                clickFlag = CLICK_WHEN_LOADING;

                break;
            case LOADING:
                overlayView.setProgress(0);

                clickFlag = CLICK_WHEN_LOADING;

                overlayView.setState(VideoLoadingView.STATE_LOADING);
                break;
            case SUCCEED:
                break;
            case FAILED:
                clickFlag = CLICK_TO_DOWNLOAD;

                overlayView.setState(VideoLoadingView.STATE_RETRY);
                // On failure the preview is hidden unless its thumbnail actually loaded.
                if (previewImageView.getDataRequireState() != DataRequireState.SUCCEED) {
                    previewImageView.setVisibility(GONE);
                }
                break;
            case WAIT_FOR_PLAY:
                clickFlag = CLICK_TO_PLAY;
                overlayView.setState(VideoLoadingView.STATE_WAIT_FOR_PLAY);
                break;
            case PLAYING:
                clickFlag = CLICK_TO_CUSTOM_LISTENER;

                // Called on every move into PLAYING, including after a pause.
                if (onPlayStartListener != null) {
                    onPlayStartListener.onPlayStart(videoUrl);
                }
                overlayView.setState(VideoLoadingView.STATE_PLAYING);
                break;
            case WAIT_FOR_DOWNLOAD:
                clickFlag = CLICK_TO_DOWNLOAD;
                overlayView.setState(VideoLoadingView.STATE_WAIT_FOR_DOWNLOAD);
                previewImageView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public void setLooping(boolean isLooping) {
        this.isLooping = isLooping;
    }

    public void setMute(boolean isMute) {
        this.isMute = isMute;
        if (videoPlayer != null) {
            videoPlayer.setMute(isMute);
        }
    }

    public void setVideoScaleType(VideoScaleType scaleType) {
        videoScaleType = scaleType;

        // Applied to both player and preview so the thumbnail and the video frame are scaled the
        // same way.
        if (videoPlayer != null) {
            videoPlayer.setVideoScaleType(videoScaleType);
            previewImageView.setVideoScaleType(videoScaleType);
        }
    }

    @Deprecated
    public void setVideoScaleType(com.dianping.imagemanager.video.VideoScaleType scaleType) {
        // Maps the older enum by ordinal, so both enums must list their constants in the same
        // order.
        videoScaleType = VideoScaleType.values()[scaleType.ordinal()];
        if (videoPlayer != null) {
            videoPlayer.setVideoScaleType(videoScaleType);
            previewImageView.setVideoScaleType(videoScaleType);
        }
    }

    public void setWatermark(int watermarkResId) {
        // Only the overlay is updated; watermarkResId keeps the XML value.
        overlayView.setWatermark(watermarkResId);
    }

    /**
     * 如果满足自动播放条件，马上播放，否则等待播放
     */
    private void tryToStartPlay() {
        // The player is started before the state changes, so onPlayStartListener hears about a
        // playback that has already been started.
        if (isPlayImediately()) {
            videoPlayer.start();
            setLoadState(LoadState.PLAYING);
        } else {
            setLoadState(LoadState.WAIT_FOR_PLAY);
            previewImageView.setVisibility(View.VISIBLE);
        }
    }

    // 强制开始播放，当处于LoadState.WAIT_FOR_PLAY或者LoadState.WAIT_FOR_DOWNLOAD状态时，也进行播放
    public void requireAndStartPlay() {
        Log.d(TAG, "requireAndStartPlay. view:" + hashCode() + "loadState:" + loadState + " url:" + videoUrl);
        // Setting forcePlay first makes isPlayImediately true, and isDownloadImediately true under
        // TRIGGER_PROGRAMMATICALLY, so a later cache miss or finished download plays without a
        // tap. In other states only the flag is recorded.
        forcePlay = true;
        if (loadState == LoadState.WAIT_FOR_DOWNLOAD) {
            requireVideo();
        } else if (loadState == LoadState.WAIT_FOR_PLAY) {
            start();
        }
    }

    // 强制开始播放， 当视频状态为非播放状态时，进行播放
    public void start() {
        Log.d(TAG, "start. view:" + hashCode() + " url:" + videoUrl);
        forcePlay = true;
        // Restarts from position 0 unless already PLAYING. If prepared, the preview is hidden at
        // once; otherwise videoPlayer.resume is called and the preview stays up until onInfo hides
        // it at render start.
        if (loadState != LoadState.PLAYING) {
            // preview image must be hidden.
            if (isVideoPrepared) {
                previewImageView.setVisibility(GONE);
            } else {
                videoPlayer.resume();
            }

            // The timestamp is taken only if a frame has rendered before; otherwise onInfo sets it
            // when rendering starts.
            if (hasRenderStart) {
                startTimeStamp = System.currentTimeMillis();
            }

            videoPlayer.seekTo(0);
            setLoadState(LoadState.PLAYING);
            videoPlayer.start();
        }
    }

    public void resume() {
        Log.d(TAG, "start. view:" + hashCode() + " url:" + videoUrl);
        forcePlay = true;
        // Unlike start, acts only from WAIT_FOR_PLAY and does not seek, so playback continues
        // where pause left it.
        if (loadState == LoadState.WAIT_FOR_PLAY) {
            // preview image must be hidden.
            if (isVideoPrepared) {
                previewImageView.setVisibility(GONE);
            } else {
                videoPlayer.resume();
            }

            setLoadState(LoadState.PLAYING);
            videoPlayer.start();
        }

    }

    // 强制停止播放
    public void pause() {
        // Reports watched time first, then pauses only a playing view and leaves it in
        // WAIT_FOR_PLAY, so a tap calls start. Clearing forcePlay lets the strategy decide
        // autoplay again.
        forcePlay = false;
        addPlayCount();

        if (loadState == LoadState.PLAYING) {
            videoPlayer.pause();
            setLoadState(LoadState.WAIT_FOR_PLAY);
        }
    }

    // 停止播放并清理
    public void stopAndRelease() {
        // Reports time and cancels requests. A pending load falls back to WAIT_FOR_DOWNLOAD; a
        // loaded video releases the player and waits for play. Other states, such as IDLE or
        // FAILED, are kept. isVideoPrepared is cleared last so the next start calls
        // videoPlayer.resume.
        forcePlay = false;
        addPlayCount();
        startTimeStamp = -1;
        hasRenderStart = false;
        discard();

        if (loadState == LoadState.LOADING || loadState == LoadState.REQUEST_CACHE) {
            setLoadState(LoadState.WAIT_FOR_DOWNLOAD);
        } else if (loadState == LoadState.PLAYING || loadState == LoadState.WAIT_FOR_PLAY) {
            videoPlayer.releaseAll();
            setLoadState(LoadState.WAIT_FOR_PLAY);
            previewImageView.setVisibility(View.VISIBLE);
        }
        isVideoPrepared = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Acts only after a detach; on the first attach the state is not DETACHED_FROM_WINDOW. If
        // the player still holds a playable state it plays or waits per strategy; otherwise the
        // whole setVideo flow reruns with the saved URLs and id.
        if (loadState == LoadState.DETACHED_FROM_WINDOW) {
            if (videoPlayer.isInPlaybackState()) {
                tryToStartPlay();
            } else {
                setVideo(videoUrl, thumbUrl, videoId);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // stopAndRelease runs before the state is overwritten, so it sees the real state, such as
        // PLAYING, and releases the player.
        stopAndRelease();
        setLoadState(LoadState.DETACHED_FROM_WINDOW);
    }

    public LoadState getLoadState() {
        return loadState;
    }

    public enum LoadState {
        // 空状态
        IDLE,
        // 无视频资源
        EMPTY,
        // 等待下载
        WAIT_FOR_DOWNLOAD,
        // 需要检查缓存
        REQUEST_CACHE,
        // 下载中
        LOADING,
        // 下载成功
        SUCCEED,
        // 下载失败
        FAILED,
        // 等待播放
        WAIT_FOR_PLAY,
        // 播放中
        PLAYING,
        // 已从窗口移除
        DETACHED_FROM_WINDOW
    }

    /**
     * Validity in milliseconds; for example, HALF_MONTH is 15 × 86,400,000 = 1,296,000,000 ms. The
     * L on the last factor makes the final multiply long, which PERMANENT needs: its
     * 31,536,000,000 ms exceeds the int range.
     */
    public enum CacheType {
        DAILY(24 * 3600 * 1000L), // 24hrs
        HALF_MONTH(15 * 24 * 3600 * 1000L), // 15天
        PERMANENT(365 * 24 * 3600 * 1000L); // 长久保存

        CacheType(long validtime) {
            this.validtime = validtime;
        }

        private long validtime;

        public long getValidtime() {
            return validtime;
        }
    }

    /**
     * Read by ordinal from XML in the constructor, so the constant order is the attribute
     * contract; flag repeats the ordinal.
     */
    public enum Strategy {
        DOWNLOAD_IMEDIATELY_AND_AUTOPLAY(0),
        DOWNLOAD_WHEN_CLICK_AND_AUTOPLAY(1),
        DOWNLOAD_IMEDIATELY_AND_PLAY_WHEN_CLICK(2),
        DOWNLOAD_IMEDIATELY_IN_WIFI_AND_AUTOPLAY(3),
        DOWNLOAD_IMEDIATELY_IN_WIFI_AND_PLAY_WHEN_CLICK(4),
        TRIGGER_PROGRAMMATICALLY(5);

        Strategy(int strategy) {
            flag = strategy;
        }

        int flag;
    }

    public void setOnPreparedListener(DpOnPreparedListener listener) {
        savedOnPreparedListener = listener;
    }

    public void setOnCompletionListener(DpOnCompletionListener listener) {
        savedOnCompletionListener = listener;
    }

    public void setOnErrorListener(DpOnErrorListener listener) {
        // Passed straight to the player, while prepared and completion are received by this view
        // and forwarded.
        videoPlayer.setOnErrorListener(listener);
    }

    public void setOnPlayStartListener(OnPlayStartListener onPlayStartListener) {
        this.onPlayStartListener = onPlayStartListener;
    }

    public void setOnClickWhenLoadingListener(OnClickListener listener) {
        loadingClickListener = listener;
    }

    /**
     * Static service used by addPlayCount to send the report; the exec call sits inside a try that
     * catches any Exception.
     */
    public static MApiService mApiService;

    public void seekTo(int msec) {
        videoPlayer.seekTo(msec);
    }

    public void setABRepeating(int fromPositionInMilliSeconds, int toPositionInMilliSeconds) {
        if (videoPlayer != null)
            videoPlayer.setABRepeating(fromPositionInMilliSeconds, toPositionInMilliSeconds);
    }

    public void keepScreenOnWhilePlaying(boolean screenOn) {
        videoPlayer.keepScreenOnWhilePlaying(screenOn);
    }

    private void addPlayCount() {
        // Sends nothing without a start time or a video id.
        if (startTimeStamp <= 0 || TextUtils.isEmpty(videoId))
            return;
        // A delta of zero or less sends nothing but still resets the timestamp below, so each
        // watched stretch is reported at most once.
        long delta = System.currentTimeMillis() - startTimeStamp;
        if (delta > 0) {
            try {
                // Parameters go as alternating key and value strings; source is added only when
                // set.
                ArrayList<String> list = new ArrayList<String>();
                list.add("videoid");
                list.add(videoId);
                if (!TextUtils.isEmpty(videoSource)) {
                    list.add("source");
                    list.add(videoSource);
                }
                // Seconds are rounded up; for example, 2,300 ms becomes 3.
                int sec = (int) (Math.ceil(delta / 1000.0));
                list.add("duration");
                list.add(String.valueOf(sec));

                BaseMApiRequest req = (BaseMApiRequest) BaseMApiRequest.mapiPost(
                        "http://mapi.example/mapi/uservideo/addvideoplay.bin",
                        list.toArray(new String[list.size()]));

                // No response handler is given, so the report's result is not checked.
                mApiService.exec(req, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        startTimeStamp = -1;
    }

    public DPVideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    /**
     * Receives the current URL each time the view enters PLAYING.
     */
    public interface OnPlayStartListener {
        void onPlayStart(String videoUrl);
    }
}
