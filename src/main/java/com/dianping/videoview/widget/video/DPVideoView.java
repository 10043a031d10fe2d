package com.dianping.videoview.widget.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.imagemanager.utils.ImageManagerUtils;
import com.dianping.imagemanager.utils.lifecycle.ActivityLifecycle;
import com.dianping.imagemanager.utils.lifecycle.FullLifecycleListener;
import com.dianping.imagemanager.utils.lifecycle.LifecycleHelper;
import com.dianping.imagemanager.videoview.R;
import com.dianping.util.ViewUtils;
import com.dianping.videoview.base.IMVideoEnvironment;
import com.dianping.videoview.cache.CacheListener;
import com.dianping.videoview.cache.HttpProxyCacheServer;
import com.dianping.videoview.listeners.DpOnBufferingUpdateListener;
import com.dianping.videoview.listeners.DpOnCompletionListener;
import com.dianping.videoview.listeners.DpOnErrorListener;
import com.dianping.videoview.listeners.DpOnInfoListener;
import com.dianping.videoview.listeners.DpOnPreparedListener;
import com.dianping.videoview.listeners.DpOnSeekCompletelistener;
import com.dianping.videoview.listeners.DpOnVideoSizeChangedListener;
import com.dianping.videoview.utils.Log;
import com.dianping.videoview.utils.OrientationChangeMonitor;
import com.dianping.videoview.utils.SharedProgressHelper;
import com.dianping.videoview.utils.WifiStatusMonitor;
import com.dianping.videoview.utils.buffermonitor.BufferTimeOutMonitor;
import com.dianping.videoview.utils.buffermonitor.Monitor;
import com.dianping.videoview.utils.cellularfree.CellularFreeHelper;
import com.dianping.videoview.utils.cellularfree.CellularIgnoreHelper;
import com.dianping.videoview.utils.cellularfree.CheckFreeCallBack;
import com.dianping.videoview.widget.control.SimpleMediaPlayerControl;
import com.dianping.videoview.widget.scale.VideoScaleType;
import com.dianping.videoview.widget.video.ui.CellularReminderView;
import com.dianping.videoview.widget.video.ui.SimpleControlPanel;
import com.dianping.videoview.widget.video.ui.VideoPreviewImageView;
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Implements the panel's control interface, so the panel calls back into start, pause, seekTo and
 * the fullscreen methods here; it also receives cache, lifecycle, Wi-Fi and free-data callbacks.
 */
public class DPVideoView extends FrameLayout implements CacheListener, SimpleMediaPlayerControl, FullLifecycleListener, WifiStatusMonitor.WifiStatusChangedListener, CheckFreeCallBack {
    private static final String TAG = "DPVideoView";

    // default panel
    public static final int DEFAULT_PANEL_LAYOUT_RES_ID = R.layout.panel_default_layout_new;

    // default background color
    public static final int DEFAULT_BACKGROUND_COLOR = 0xFF000000;

    // light flags for the control panel
    public static final int FLAG_ALWAYS_LIGHT_ON = 0;
    /**
     * Initial value of defaultLightFlag, used by start() and by the automatic restarts; light
     * flags are passed unchanged to the panel's markStart.
     */
    public static final int FLAG_IMMEDIATELY_LIGHT_OFF = 1;
    public static final int FLAG_LIGHT_ON_TEMPORARILY = 2;
    /**
     * Used when a looping video restarts after completion, so the panel's light state is left as
     * it was.
     */
    public static final int FLAG_DONT_CHANGE = 3;

    // reasons passed to AutoStartBlockListener
    public static final int WIFI_NOT_PLAY_IN_WIFI = 1;
    /**
     * Reported by autoStart(true) on a non-Wi-Fi network, where no free-data check runs and the
     * video waits for Wi-Fi.
     */
    public static final int GPRS_ONLY_CARE_WIFI = 2;
    /**
     * Reported from showCellularReminder each time the reminder is shown.
     */
    public static final int GPRS_SHOW_REMINDER = 3;

    /**
     * Returned by getVideoDisplayRect when there is no player; every such call gets this same
     * instance.
     */
    private static final Rect DEFAULT_DISPLAY_RECT = new Rect(0,0,0,0);

    /**
     * startLevel uses ZERO for not started, SOFT for a programmatic start and HARD for a user
     * start; pauseLevel uses ZERO for not paused, SOFT and HARD in the same way, and BLOCK for
     * playback held back by a network rule until Wi-Fi or a free-data result allows it.
     */
    protected enum MediaControlLevel {
        ZERO, BLOCK, SOFT, HARD
    }

    // Reserved, for internal usage
    private static final int TEMPORARY_LEFT_FLAG_ACTIVITY = 0x10000;
    // User can use these flags
    public static final int TEMPORARY_LEFT_FLAG_USER_CUSTOMIZE_MASK = 0xFFFF;
    // Do NOT override these flags
    private static final int TEMPORARY_LEFT_FLAG_RESERVED_MASK = 0xFFFF0000;

    /**
     * Milliseconds between progress pushes to the panel; copied into the updater when initView
     * builds it.
     */
    private long progressUpdateInterval = 500L;
    protected boolean isAutoPlayInWifi;
    protected boolean autoStartOnlyCareWifi;
    protected HttpProxyCacheServer proxy;
    protected String url;
    protected boolean isControlPanelAttach = true;
    private boolean mute = false;
    private DPVideoPlayer videoPlayer = null;
    private VideoScaleType videoScaleType = VideoScaleType.FIT_X;

    /**
     * Set on a non-looping completion and cleared by startInternal; it ends the progress loop and
     * makes updateSharedProgress return -1.
     */
    private boolean isEndOfPlay = false;
    private boolean tempPaused;
    /**
     * pauseLevel starts at HARD so that a lifecycle resume arriving before any start does not
     * begin playback, because performResumeBackFromTemporaryLeft restarts only from SOFT or BLOCK.
     */
    protected MediaControlLevel startLevel = MediaControlLevel.ZERO, pauseLevel = MediaControlLevel.HARD;
    /**
     * Looping is done here in onCompletion, not by the player, which initView sets to non-looping.
     */
    protected boolean looping = false;
    /**
     * True from the moment the url is handed to the player until stop or cleanUp, so the path is
     * set once per playback session.
     */
    protected boolean hasSetVideoPathToPlayer = false;
    /**
     * Set by onPrepared; when true, startInternal starts the progress loop and hides the front
     * images at once instead of waiting for the render-start event.
     */
    protected boolean isVideoPrepared = false;

    /**
     * Zero means no layout resource, in which case inflateControlPanel builds a plain
     * SimpleControlPanel that is not attached.
     */
    protected int panelLayoutResId = 0;

    private boolean changeViewHeightAdaptively = false;
    private boolean changeViewWidthAdaptively = false;

    LinearInterpolator linearInterpolator = new LinearInterpolator();

    protected ImageView loadingIcon;
    boolean showLoading = false;

    private Monitor mBufferMonitor;

    // screen orientation
    ActivityLifecycle lifecycle;

    /**
     * Last orientation reported by the orientation monitor; the listener compares against it so
     * only real changes reach onRealScreenOrientationChanged.
     */
    protected int mRealOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * Orientation most recently requested from the activity; fullscreenInternal requests a new one
     * only when the target differs from this.
     */
    protected int mCurrentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    OrientationChangeMonitor.ScreenOrientationChangeListener mOrientationListener;

    /**
     * When true, starting or resuming registers the orientation listener and sensor changes toggle
     * fullscreen; when false, the first sensor change unregisters the listener.
     */
    private boolean mAutoSetOrientation = false;

    /**
     * Set in onVideoSizeChanged; together with fullscreenPortraitVideoSensitive it keeps
     * fullscreen in portrait and makes sensor changes ignored.
     */
    protected boolean isPortraitVideo = false;
    private boolean fullscreenPortraitVideoSensitive = false;

    /**
     * When true, detaching from the window does not stop playback; a temporary detach still stops
     * it.
     */
    private boolean notStopWhenDetach = false;
    private int defaultLightFlag = FLAG_IMMEDIATELY_LIGHT_OFF;
    private int loadingIconResId = 0;

    /**
     * Guards the detach handlers so stop runs once even when a temporary detach is followed by a
     * real detach.
     */
    private boolean isAttached;

    private boolean showToastWhenError = true;

    protected boolean isFullscreen = false;
    protected boolean isLandscape = false;

    /**
     * System UI flags captured while the activity requests portrait; OR-ed into the fullscreen
     * flags and restored on exit.
     */
    private int savedWindowSystemUiVisibility = 0;
    /**
     * Whether the support action bar was showing when fullscreen began, so exitFullscreen shows it
     * again only in that case.
     */
    private boolean savedActionBarExists = false;

    VideoPreviewImageView previewImageView;
    VideoPreviewImageView captureImageView;

    private TemporaryDetachListener temporaryDetachListener;

    private OnFullScreenStatusChangedListener onFullScreenStatusChangedListener;

    private OnVideoCompletionListener onVideoCompletionListener;

    private OnVideoDisplayUpdateListener onVideoDisplayUpdateListener;

    private OnVideoRotationChangeListener onVideoRotationChangeListener;

    private OnVideoPreparedListener onVideoPreparedListener;

    /**
     * Handler loop that pushes position and duration to the panel; started once playback is known
     * to render and stopped on pause, seek, stop and completion.
     */
    VideoProgressUpdater updater;

    // cellular reminder
    private boolean mCellularReminderEnabled = true;
    /**
     * With this target a free-data result falls to the default branch and is ignored; stop and
     * Wi-Fi changes set it to drop results still pending.
     */
    private static final int FREE_CHECK_NONE = 1;
    private static final int FREE_CHECK_AUTO_START = 2;
    private static final int FREE_CHECK_START = 3;
    private static final int FREE_CHECK_NETCHANGE = 4;
    private int freeCheckTarget = FREE_CHECK_NONE; // indicates which type of action triggers free-check

    private AutoStartBlockListener autoStartBlockListener;

    // support for resuming at last seek position when paused / stopped / onDestroy
    protected int seekPositionWhenResume = -1;

    // when not 0, video doesn't start or keep playing
    private int temporaryLeftFlag = 0;

    private static final int MSG_HIDE_IMAGES = 0;
    private static final int MSG_SHOW_CAPTURE_IMAGE = 1;
    /**
     * Reused as the destination of the next capture; filled on the calling thread, prepared on a
     * background thread and then shown by FrontImageHandler.
     */
    Bitmap lastCapture;
    // via this to hide images to show some animation
    FrontImageHandler mFrontImageHandler = new FrontImageHandler();

    // video view container for gesture trigger
    private ContainerFrameLayout mContainer;
    /**
     * Kept in a field because setBackground can run before initView has built the container; the
     * field has no initializer, so a value set during the superclass constructor survives and
     * initView applies it.
     */
    private Drawable mContainerBackgroundDrawable;
    // default or custom control panel
    private SimpleControlPanel controlPanel;
    private SimpleControlPanel.PanelStatusListener panelStatusListener;

    private CellularReminderView cellularReminderView;

    /**
     * Tracks whether the capture view sits in the container, so enabling twice creates one view
     * and disabling removes it once.
     */
    boolean isCaptureAddToContainer = false;

    /**
     * Spins the loading icon one full turn per second; withEndAction(this) chains the next turn,
     * and the chain ends once showLoading is false or the animation is cancelled.
     */
    private Runnable showLoadingViewRunnable = new Runnable() {
        @Override
        public void run() {
            if (loadingIcon != null && showLoading) {
                loadingIcon.setVisibility(View.VISIBLE);
                loadingIcon.animate()
                        .rotationBy(360)
                        .withEndAction(this)
                        .setDuration(1000)
                        .setInterpolator(linearInterpolator)
                        .start();
            }
        }
    };

    // cross-videoview progress
    public static final int MODE_MEMORY = 0;
    public static final int MODE_PERSIST = 1;
    /**
     * Storage mode passed to every SharedProgressHelper call; set together with the category in
     * setSharedProgressParams.
     */
    private int sharedProgressMode = MODE_MEMORY;
    /**
     * Null or empty disables shared progress: the getter returns -1 and update and remove do
     * nothing.
     */
    private String sharedProgressCategory;

    /**
     * Shared progress saved when the view was last temporarily left; compared on return to tell
     * whether another view changed it meanwhile.
     */
    private int tempLeftProgress;
    /**
     * shouldHandleCapture returns true only with this on and a capture view present.
     */
    boolean enableShowCapture = false;

    /**
     * Holds the start arguments while a free-data check is pending, so the callback or a switch to
     * Wi-Fi can start with the caller's byUser and lightFlag.
     */
    private SaveStartParam savedStartParam;

    /**
     * Plain holder; onWifiStatusChanged and onCheckCallback read its fields directly.
     */
    private class SaveStartParam {
        boolean isByUser;
        int lightFlag;


        public SaveStartParam(boolean isByUser, int lightFlag) {
            this.isByUser = isByUser;
            this.lightFlag = lightFlag;
        }

        public boolean isByUser() {
            return isByUser;
        }

        public void setLightFlag(int lightFlag) {
            this.lightFlag = lightFlag;
        }
    }

    /**
     * Inner container holding the player, images, loading icon and panel; this is the view moved
     * into the decor view for fullscreen.
     */
    private static class ContainerFrameLayout extends FrameLayout {
        /**
         * Set by enterFullscreen and exitFullscreen; touches re-hide the system bars only while it
         * is true.
         */
        public boolean isFullscreen;

        public ContainerFrameLayout(@NonNull Context context) {
            super(context);
        }

        /**
         * Each touch reapplies the immersive flags before normal handling, so bars that came back
         * after a swipe are hidden again while fullscreen.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            hideNaviBarInternal();
            return super.onTouchEvent(event);
        }

        protected void hideNaviBarInternal() {
            if (isFullscreen && getContext() instanceof Activity) {
                // Starts from the window's current flags rather than the saved ones, so other
                // flags stay set when the hide flags are added.
                int savedWindowSystemUiVisibility = getWindowSystemUiVisibility();
                View decorView = ((Activity) getContext()).getWindow().getDecorView();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    // Hide the nav and status bar
                    int uiOptions = savedWindowSystemUiVisibility | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    decorView.setSystemUiVisibility(uiOptions);
                } else {
                    int uiOptions = savedWindowSystemUiVisibility | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN; // hide status bar
                    decorView.setSystemUiVisibility(uiOptions);
                }
            }
        }
    }

    public DPVideoView(Context context, @LayoutRes int panelLayoutResId) {
        super(context);
        // Zero falls back to the default panel layout, so this constructor always inflates a
        // layout-based panel.
        this.panelLayoutResId = panelLayoutResId == 0 ? DEFAULT_PANEL_LAYOUT_RES_ID : panelLayoutResId;
        this.isControlPanelAttach = true;
        initView();
    }

    public DPVideoView(Context context) {
        this(context, DEFAULT_PANEL_LAYOUT_RES_ID);
    }

    public DPVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * A null panel with panelLayoutResId 0 makes initView build a plain SimpleControlPanel; attach
     * is false in that case, so it is not added to the container.
     */
    public DPVideoView(Context context, SimpleControlPanel controlPanel, boolean attachPanel) {
        super(context);
        this.controlPanel = controlPanel;
        this.panelLayoutResId = 0;
        this.isControlPanelAttach = (controlPanel != null && attachPanel);
        initView();
    }

    public DPVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // XML attributes are read before initView so the scale type, mute, looping and icon
        // choices are in place when the child views are built.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DPVideoView, defStyleAttr, 0);
        if (typedArray != null) {
            int scaleType = typedArray.getInt(R.styleable.DPVideoView_videoScaleType, VideoScaleType.FIT_X.ordinal());
            // The attribute value is used as an index into VideoScaleType.values(), so it has to
            // be a valid ordinal of that enum.
            videoScaleType = VideoScaleType.values()[scaleType];
            mute = typedArray.getBoolean(R.styleable.DPVideoView_isMute, false);
            looping = typedArray.getBoolean(R.styleable.DPVideoView_isLooping, false);
            loadingIconResId = typedArray.getResourceId(R.styleable.DPVideoView_loadingIconRes, 0);
            isControlPanelAttach = typedArray.getBoolean(R.styleable.DPVideoView_attachPanel, true);
            // Without a panel layout attribute panelLayoutResId stays 0, so inflateControlPanel
            // builds a plain SimpleControlPanel and marks it unattached.
            if (isControlPanelAttach && typedArray.hasValue(R.styleable.DPVideoView_panelLayoutResource)) {
                panelLayoutResId = typedArray.getResourceId(R.styleable.DPVideoView_panelLayoutResource, DEFAULT_PANEL_LAYOUT_RES_ID);
            }
            typedArray.recycle();
        }
        initView();
    }

    /**
     * Builds the children in z-order: player at index 0, preview image, loading icon, then the
     * panel and the cellular reminder on top. Every constructor calls it after setting its own
     * fields.
     */
    protected void initView() {
        isAutoPlayInWifi = true;
        mBufferMonitor = new BufferTimeOutMonitor();
        // Environment setup runs before the proxy is fetched below.
        IMVideoEnvironment.getInstance().ensureInit(getContext());
        autoStartOnlyCareWifi = false;
        CellularFreeHelper.getInstance().installContext(getContext());
        proxy = IMVideoEnvironment.getInstance().getVideoProxy();

        mContainer = new ContainerFrameLayout(getContext());
        if (mContainerBackgroundDrawable == null) {
            mContainer.setBackgroundColor(DEFAULT_BACKGROUND_COLOR);
        } else {
            mContainer.setBackground(mContainerBackgroundDrawable);
        }
        addView(mContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // All player events go to one holder, which forwards them to the protected on* hooks of
        // this view.
        videoPlayer = new DPVideoPlayer(getContext());
        videoPlayer.setVideoScaleType(videoScaleType);
        videoPlayer.setMute(mute);
        DpVideoViewListenerHolder holder = new DpVideoViewListenerHolder();
        videoPlayer.setLooping(false);
        videoPlayer.setOnInfoListener(holder);
        videoPlayer.setOnPreparedListener(holder);
        videoPlayer.setOnCompletionListener(holder);
        videoPlayer.setOnSeekCompleteListener(holder);
        videoPlayer.setOnVideoSizeChangedListener(holder);
        videoPlayer.setOnErrorListener(holder);
        // The player stays hidden until startInternal shows it, and stop hides it again, leaving
        // the preview image in view.
        videoPlayer.setVisibility(GONE);
        mContainer.addView(videoPlayer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        previewImageView = new VideoPreviewImageView(getContext());
        previewImageView.setPlaceholder(1, android.R.color.black);
        previewImageView.setVideoScaleType(videoScaleType);
        FrameLayout.LayoutParams frontImageLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        frontImageLP.gravity = Gravity.CENTER;
        mContainer.addView(previewImageView, frontImageLP);

        loadingIcon = new ImageView(getContext());
        loadingIcon.setVisibility(GONE);
        loadingIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        loadingIcon.setImageResource((loadingIconResId == 0) ? R.drawable.videoplayer_loading_new : loadingIconResId);
        // The icon is 40 dp square, e.g. 40 × 2.0 + 0.5 rounds to 80 px at density 2.0.
        FrameLayout.LayoutParams centerViewLP = new FrameLayout.LayoutParams(dip2px(getContext(), 40), dip2px(getContext(), 40));
        centerViewLP.gravity = Gravity.CENTER;
        mContainer.addView(loadingIcon, centerViewLP);

        // inflate/replace the default/custom control panel
        if (controlPanel == null) {
            // A panel passed to the constructor is kept; otherwise one is built from
            // panelLayoutResId.
            controlPanel = inflateControlPanel();
        }
        controlPanel.setMediaPlayerControl(this);

        // An unattached panel still controls playback through setMediaPlayerControl; the caller
        // places it elsewhere.
        if (isControlPanelAttach) {
            mContainer.addView(controlPanel);
        }

        updater = new VideoProgressUpdater(progressUpdateInterval);

        // The lifecycle is looked up from the context; if none is found the lifecycle callbacks
        // below do not arrive and cleanUp must be called by hand.
        if (lifecycle == null) {
            lifecycle = LifecycleHelper.getLifecycle(getContext());
        }
        if (lifecycle != null) {
            lifecycle.addListener(this);
        }

        // cellular reminder overlay, only created when the user has not chosen to ignore it
        if (!CellularIgnoreHelper.getInstance().isIgnore() && enableCellularReminder()) {
            // Built once here; if the reminder was ignored or disabled at construction,
            // cellularReminderView stays null and every reminder step below is skipped.
            cellularReminderView = initCellularReminderView();
            cellularReminderView.setVisibility(GONE);
            cellularReminderView.setOnProceedListener(new CellularReminderView.OnProceedClickListener() {
                @Override
                public void onProceed() {
                    hideCellularReminder();
                    CellularIgnoreHelper.getInstance().setIgnore();
                    // Starts directly, bypassing start(), so no free-data check repeats after the
                    // user accepts cellular playback; the ignore choice is stored for all views.
                    startInternal(false, defaultLightFlag);
                    savedStartParam = null;
                }
            });
            addViewToContainer(cellularReminderView);
        }

        // Registered while playing with mAutoSetOrientation on, and removed on pause-when-left,
        // reset and cleanUp.
        mOrientationListener = new OrientationChangeMonitor.ScreenOrientationChangeListener() {
            @Override
            public void onOrientationChanged(int orientation) {
                if (mRealOrientation != orientation) {
                    mRealOrientation = orientation;
                    onRealScreenOrientationChanged();
                }
            }
        };
    }

    /**
     * Landscape and reverse landscape enter fullscreen at that orientation; any other reported
     * orientation leaves it. Portrait videos in sensitive mode ignore the sensor.
     */
    void onRealScreenOrientationChanged() {
        if (!fullscreenPortraitVideoSensitive || !isPortraitVideo) {
            if (mAutoSetOrientation) {
                fullscreenInternal(
                        mRealOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                                || mRealOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
                        mRealOrientation);
            } else {
                // Without auto orientation the listener is not needed, so it removes itself on the
                // first change.
                OrientationChangeMonitor.getInstance().removeListener(mOrientationListener);
            }
        }
    }

    public void setPreviewImage(String url) {
        previewImageView.setImage(url);
    }

    /**
     * set video resource path
     * if the previous url is the same with this new one, you can just call {@link #start()}.
     * But if the url is different from pre, don't just call start method.
     * it'll cause video reset.
     *
     * @param url
     */
    public void setVideo(String url) {
        // A null or unchanged url is ignored, so calling setVideo again with the same url keeps
        // the current playback.
        if (url != null && !url.equals(this.url)) {
            onVideoPathChanged(url);
        }
    }

    /**
     * Stops only when playing; the new url is stored and handed to the player by the next
     * startInternal.
     */
    protected void onVideoPathChanged(String url) {
        if (isPlaying()) {
            stop();
        }
        this.url = url;
    }

    /**
     * Network urls go through the caching proxy when one exists, so the player reads the proxy's
     * address; file paths, and urls when there is no proxy, go to the player directly.
     */
    protected void setVideoPathToPlayer() {
        if (url != null && !hasSetVideoPathToPlayer) {
            isVideoPrepared = false;
            if (ImageManagerUtils.isNetworkUrl(url) && proxy != null) {
                String proxyUrl = proxy.getProxyUrl(url);
                getVideoPlayer().setVideoPath(proxyUrl);
            } else {
                getVideoPlayer().setVideoPath(url);
            }
            hasSetVideoPathToPlayer = true;
        }
    }

    /**
     * Only logs; the view takes no action on cache progress.
     */
    @Override
    public void onCacheAvailable(File file, String url, int percentsAvailable) {
        Log.d(TAG, String.format("onCacheAvailable. percents: %d, file: %s, url: %s", percentsAvailable, file, url));
    }

    // progress
    protected void updateVideoProgress() {
        // Called by the updater on each tick.
        getControlPanel().updateVideoProgress(videoPlayer.getCurrentPosition(), videoPlayer.getDuration());
    }

    /**
     * Automatic start under the Wi-Fi policy. On Wi-Fi it plays when auto-play is allowed, or when
     * the reminder is showing over a video already past position 0; otherwise it reports
     * WIFI_NOT_PLAY_IN_WIFI. Off Wi-Fi the decision waits for the free-data check.
     */
    public void autoStart() {
        if (TextUtils.isEmpty(url))
            return;
        autoStartOnlyCareWifi = false;
        // Registering here lets a later switch to Wi-Fi restart a blocked video through
        // onWifiStatusChanged.
        WifiStatusMonitor.getInstance().addListener(this);
        if (ImageManagerUtils.isWIFIConnection(getContext())) {
            if (isAutoPlayInWifi || (mCellularReminderEnabled && cellularReminderView != null && cellularReminderView.getVisibility() == VISIBLE && getCurrentPosition() != 0)) {
                start();
            } else if (!isAutoPlayInWifi && autoStartBlockListener != null) {
                autoStartBlockListener.onAutoPlayBlocked(WIFI_NOT_PLAY_IN_WIFI);
            }
        } else {
            // The result arrives in onCheckCallback, which reads this target to choose the
            // auto-start branch.
            freeCheckTarget = FREE_CHECK_AUTO_START;
            CellularFreeHelper.getInstance().check(this);
        }
    }

    /**
     * With onlyCareWifi true, any non-Wi-Fi network blocks without a free-data check; with false
     * it behaves like autoStart().
     */
    public void autoStart(boolean onlyCareWifi) {
        if (TextUtils.isEmpty(url))
            return;
        autoStartOnlyCareWifi = onlyCareWifi;
        WifiStatusMonitor.getInstance().addListener(this);
        if (onlyCareWifi) {
            if (ImageManagerUtils.isWIFIConnection(getContext())) {
                if (isAutoPlayInWifi || (mCellularReminderEnabled && cellularReminderView != null && cellularReminderView.getVisibility() == VISIBLE && getCurrentPosition() != 0)) {
                    start();
                } else if (!isAutoPlayInWifi && autoStartBlockListener != null) {
                    autoStartBlockListener.onAutoPlayBlocked(WIFI_NOT_PLAY_IN_WIFI);
                }
            } else {
                // BLOCK marks the video as waiting, so onWifiStatusChanged and a lifecycle resume
                // both retry it.
                startLevel = MediaControlLevel.ZERO;
                pauseLevel = MediaControlLevel.BLOCK;
                if (autoStartBlockListener != null) {
                    autoStartBlockListener.onAutoPlayBlocked(GPRS_ONLY_CARE_WIFI);
                }
            }
        } else {
            autoStart();
        }
    }

    @Override
    public void start() {
        start(false, defaultLightFlag);
    }

    @Override
    public void start(boolean byUser) {
        start(byUser, defaultLightFlag);
    }

    /**
     * Entry point for every start. A network url on a mobile connection defers to the asynchronous
     * free-data check and returns; other cases start at once. An empty url does nothing.
     */
    @Override
    public void start(boolean byUser, int lightFlag) {
        if (TextUtils.isEmpty(url))
            return;
        if (ImageManagerUtils.isNetworkUrl(url)) {
            WifiStatusMonitor.getInstance().addListener(this);
            if (WifiStatusMonitor.getInstance().getCurrentNetType() == WifiStatusMonitor.NET_TYPE.MOBILE) {
                // The parameters are kept for the FREE_CHECK_START branch of onCheckCallback,
                // which starts with them once the check allows it.
                savedStartParam = new SaveStartParam(byUser, lightFlag);
                freeCheckTarget = FREE_CHECK_START;
                CellularFreeHelper.getInstance().check(this);
                return;
            }
        }
        hideCellularReminder();
        startInternal(byUser, lightFlag);
    }

    /**
     * Performs the start after the network rules have passed. The path is set before
     * videoPlayer.start, and the pending seek runs after start so it applies to the new session.
     */
    private void startInternal(boolean byUser, int lightFlag) {
        if (cellularReminderView != null) {
            cellularReminderView.setVisibility(GONE);
        }
        videoPlayer.setVisibility(VISIBLE);
        // Hands the url to the player on the first start after setVideo or stop.
        if (!hasSetVideoPathToPlayer) {
            setVideoPathToPlayer();
        }

        // A user start (HARD) stays HARD through later automatic starts until a pause resets
        // startLevel to ZERO.
        if (startLevel != MediaControlLevel.HARD) {
            startLevel = byUser ? MediaControlLevel.HARD : MediaControlLevel.SOFT;
        }
        pauseLevel = MediaControlLevel.ZERO;

        Log.d(TAG, "start, level=" + startLevel);
        isEndOfPlay = false;

        // The icon shows only while the player is not yet in a playback state; preparation,
        // buffering end or render start dismiss it.
        if (!videoPlayer.isInPlaybackState()) {
            showLoadingAnimation();
        }

        getControlPanel().markStart(lightFlag);
        // A prepared player will not report render-start again, so the progress loop and image
        // hiding run here.
        if (isVideoPrepared) {
            updater.start();
            hideFrontImages(0);
        }
        videoPlayer.start();

        // Consumes the resume position (saved by onError or taken from another view's shared
        // progress) once, then clears it to -1.
        if (seekPositionWhenResume != -1) {
            seekTo(seekPositionWhenResume);
        }
        seekPositionWhenResume = -1;

        // A start clears all temporary-left flags, so later resume calls find nothing pending.
        temporaryLeftFlag = 0;

        if (mAutoSetOrientation) {
            OrientationChangeMonitor.getInstance().addListener(mOrientationListener);
        }
    }

    /**
     * A user pause sets HARD, which performResumeBackFromTemporaryLeft will not undo; a
     * programmatic pause sets SOFT, which it will. HARD stays until the next start.
     */
    @Override
    public void pause(boolean byUser) {
        // Saves shared progress only once prepared, since before that there is no valid position.
        if (isVideoPrepared) {
            updateSharedProgress(false);
        }
        getControlPanel().markPause();
        updater.stop();
        videoPlayer.pause();
        dismissLoadingAnimation();

        startLevel = MediaControlLevel.ZERO;
        if (pauseLevel != MediaControlLevel.HARD) {
            pauseLevel = byUser ? MediaControlLevel.HARD : MediaControlLevel.SOFT;
        }
        Log.d(TAG, "pause, level=" + pauseLevel);
    }

    @Override
    public void pause() {
        pause(false);
    }

    /**
     * stop playback.
     * you can resume play by call start()
     * the different between pause and stop is that:
     * stop will release video resources in view
     */
    public void stop() {
        // Unlike pause, ends the player session: the next start sets the path again and prepares
        // from the beginning, or from shared progress.
        startLevel = MediaControlLevel.ZERO;
        pauseLevel = MediaControlLevel.ZERO;
        hideCellularReminder();
        // Drops any pending free-data result so it cannot start playback after the stop.
        freeCheckTarget = FREE_CHECK_NONE;
        if (hasSetVideoPathToPlayer) {
            hasSetVideoPathToPlayer = false;
            isVideoPrepared = false;
            // resume in last progress for the next time
            updateSharedProgress(true);
            videoPlayer.stopPlayback();
            videoPlayer.setVisibility(GONE);
            resetStatus();
        }
        WifiStatusMonitor.getInstance().removeListener(this);
        if (proxy != null) {
            proxy.forceTerminateCacheByUrl(url);
        }
        // Stops the buffering timeout so it cannot call onError after the stop.
        mBufferMonitor.stopMonitor();
    }

    /**
     * cleanUp the view.
     * this method must be called in activity's onDestroy
     */
    public void cleanUp() {
        // Releases the player and removes this view from the lifecycle and orientation monitors;
        // after this a new path and start are needed to play again.
        startLevel = MediaControlLevel.ZERO;
        pauseLevel = MediaControlLevel.ZERO;
        if (hasSetVideoPathToPlayer) {
            hasSetVideoPathToPlayer = false;
            isVideoPrepared = false;
            videoPlayer.releaseAll();
            dismissLoadingAnimation();
            if (proxy != null) {
                proxy.forceTerminateCacheByUrl(url);
            }
            updater.stop();
        }

        if (mAutoSetOrientation) {
            OrientationChangeMonitor.getInstance().removeListener(mOrientationListener);
        }

        if (lifecycle != null) {
            lifecycle.removeListener(this);
        }
    }

    /**
     * Returns the view to its idle look: preview image on top, no loading icon, panel paused and
     * reset, no progress loop.
     */
    public void resetStatus() {
        showPreviewImage();
        dismissLoadingAnimation();
        getControlPanel().markPause();
        getControlPanel().resetStatus();
        if (mAutoSetOrientation) {
            OrientationChangeMonitor.getInstance().removeListener(mOrientationListener);
        }
        updater.stop();
    }

    public void resumeFromTemporaryLeft(int flag) {
        resumeFromTemporaryLeft(flag, false);
    }

    public void pauseWhenTemporaryLeft(int flag) {
        pauseWhenTemporaryLeft(flag, false);
    }

    /**
     * Flags are bits held in temporaryLeftFlag, and the resume runs when the last bit clears. E.g.
     * with 0x1 and 0x2 set, clearing 0x1 leaves 0x2 and nothing happens; clearing 0x2 gives 0 and
     * resumes. When no bits were set, clearing still yields 0 and the resume runs.
     */
    private void resumeFromTemporaryLeft(int flag, boolean acceptReservedFlag) {
        // Public callers have the high half masked off, e.g. 0x10001 logs an error and becomes
        // 0x1; only the lifecycle callbacks pass the reserved activity bit through.
        if (!acceptReservedFlag && (flag & TEMPORARY_LEFT_FLAG_RESERVED_MASK) != 0) {
            Log.e(TAG, "Do NOT use high 16 bits (which is reserved) for a temporary-left flag.");
            flag &= 0xFFFF;
        }
        if (flag != 0) {
            temporaryLeftFlag &= ~flag;
            if (temporaryLeftFlag == 0) {
                performResumeBackFromTemporaryLeft();
            }
        }
    }

    /**
     * Pausing runs only on the change from no flags to some flags; further flags added while
     * already left are just recorded. A flag of 0, or one that masks to 0, is ignored.
     */
    private void pauseWhenTemporaryLeft(int flag, boolean acceptReservedFlag) {
        if (!acceptReservedFlag && (flag & TEMPORARY_LEFT_FLAG_RESERVED_MASK) != 0) {
            Log.e(TAG, "Do NOT use high 16 bits (which is reserved) for a temporary-left flag.");
            flag &= 0xFFFF;
        }
        if (flag != 0) {
            if (temporaryLeftFlag == 0) {
                performPauseWhenTemporaryLeft();
            }
            temporaryLeftFlag |= flag;
        }
    }

    /**
     * Restarts a video that was paused programmatically or blocked; a user pause (HARD), a
     * never-started view (pauseLevel starts at HARD) or a finished video stays as it is.
     */
    protected void performResumeBackFromTemporaryLeft() {
        // If shared progress differs from the value saved when leaving, another view moved it, so
        // playback resumes there. E.g. left at 12000 ms, another view saved 30000 ms, so the start
        // seeks to 30000; equal values give -1 and no seek.
        int progress = getSharedProgress();
        if (progress == tempLeftProgress) {
            progress = -1;
        }
        seekPositionWhenResume = progress;
        if (!isEndOfPlay &&
                (pauseLevel == MediaControlLevel.SOFT || pauseLevel == MediaControlLevel.BLOCK)) {
            // A blocked video goes back through autoStart with its previous Wi-Fi-only choice, so
            // the network rules are applied again.
            if (pauseLevel == MediaControlLevel.BLOCK) {
                autoStart(autoStartOnlyCareWifi);
            } else {
                start(false, defaultLightFlag);
            }
        }
        
        if (mAutoSetOrientation) {
            OrientationChangeMonitor.getInstance().addListener(mOrientationListener);
        }

        hideNaviBar();
    }

    /**
     * Saves progress before pausing so the position is taken first. Only a video that was started
     * and not yet paused is paused here, and that pause is SOFT, which the matching resume
     * restarts.
     */
    protected void performPauseWhenTemporaryLeft() {
        tempLeftProgress = updateSharedProgress(false);
        dismissLoadingAnimation();
        if (startLevel != MediaControlLevel.ZERO && pauseLevel == MediaControlLevel.ZERO) {
            pause(false);
        }
        // Shows the last frame as a still image while away, when capture handling is on.
        if (videoPlayer.isInPlaybackState() && shouldHandleCapture()) {
            showCaptureImage();
        }
        if (mAutoSetOrientation) {
            OrientationChangeMonitor.getInstance().removeListener(mOrientationListener);
        }
    }

    @Override
    public int getDuration() {
        return videoPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return videoPlayer.getCurrentPosition();
    }

    /**
     * Stops the progress loop so ticks do not show the old position while seeking; onSeekComplete
     * restarts it. A programmatic seek pushes the target to the panel at once; a user seek leaves
     * the panel as it is.
     */
    @Override
    public void seekTo(int pos, boolean byUser) {
        videoPlayer.seekTo(pos);
        updater.stop();
        if (!byUser) {
            getControlPanel().updateVideoProgress(pos, videoPlayer.getDuration());
        }
    }

    @Override
    public void seekTo(int pos) {
        seekTo(pos, false);
    }

    @Override
    public boolean isPlaying() {
        return videoPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return videoPlayer.getBufferPercentage();
    }

    /**
     * Stores the state, updates the panel icon and forwards byUser to the player.
     */
    @Override
    public void setMute(boolean mute, boolean byUser) {
        this.mute = mute;
        getControlPanel().setMuteIcon(mute);
        videoPlayer.setMute(mute, byUser);
    }

    /**
     * Takes effect on the next start or resume, when the orientation listener is registered.
     */
    public void setAutoChangeOrientation(boolean autoChangeOrientation) {
        mAutoSetOrientation = autoChangeOrientation;
    }

    public void setLoadingIconResId(int loadingIconResId) {
        this.loadingIconResId = loadingIconResId;
        if (loadingIcon != null) {
            loadingIcon.setImageResource(loadingIconResId);
        }
    }

    public void setDefaultLightFlag(int defaultLightFlag) {
        this.defaultLightFlag = defaultLightFlag;
    }

    // fullscreen
    @Override
    public void setFullscreenEnabled(boolean enabled) {
        // Portrait videos in sensitive mode toggle fullscreen while staying portrait; all others
        // use landscape for fullscreen and portrait otherwise.
        if (fullscreenPortraitVideoSensitive && isPortraitVideo) {
            fullscreenInternal(enabled, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            int targetOrientation = enabled ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            fullscreenInternal(enabled, targetOrientation);
        }
    }

    /**
     * Applies the orientation change and the fullscreen change separately and reports once if
     * either happened. E.g. entering fullscreen from portrait requests landscape, moves the
     * container, then calls the status hook with true and landscape.
     */
    protected void fullscreenInternal(boolean fullscreen, int requestScreenOrientation) {
        boolean changed = false;
        // Runs before any change so the flags are captured while the activity still requests
        // portrait.
        saveWindowSystemUiVisibility();
        // isLandscape follows the requested orientation, not the sensor.
        if (requestScreenOrientation != mCurrentOrientation) {
            requestScreenOrientation(requestScreenOrientation);

            mCurrentOrientation = requestScreenOrientation;
            isLandscape = (mCurrentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || mCurrentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            changed = true;
        }
        if (fullscreen != isFullscreen) {
            if (fullscreen) {
                enterFullscreen();
            } else {
                exitFullscreen();
            }
            isFullscreen = fullscreen;
            changed = true;
        }

        if (changed) {
            OnFullScreenStatusChanged(isFullscreen, mCurrentOrientation);
        }
    }

    /**
     * Tells the panel first, then the external listener.
     */
    protected void OnFullScreenStatusChanged(boolean fullscreen, int currentOrientation) {
        controlPanel.markFullscreen(fullscreen, currentOrientation);
        if (onFullScreenStatusChangedListener != null) {
            onFullScreenStatusChangedListener.OnFullScreenStatusChanged(this, fullscreen, currentOrientation);
        }
    }

    /**
     * Negative values, such as the unspecified orientation constant, and non-activity contexts are
     * ignored.
     */
    protected void requestScreenOrientation(int orientation) {
        if (orientation < 0 || !(getContext() instanceof Activity)) {
            return;
        }
        mCurrentOrientation = orientation;

        ((Activity) getContext()).setRequestedOrientation(orientation);
    }

    /**
     * @return whether is fullscreen now
     */
    @Override
    public boolean isFullscreen() {
        return isFullscreen;
    }

    public void setOnFullScreenStatusChangedListener(OnFullScreenStatusChangedListener l) {
        onFullScreenStatusChangedListener = l;
    }

    public void setOnVideoCompletionListener(OnVideoCompletionListener onVideoCompletionListener) {
        this.onVideoCompletionListener = onVideoCompletionListener;
    }

    public void setOnVideoDisplayUpdateListener(OnVideoDisplayUpdateListener listener) {
        this.onVideoDisplayUpdateListener = listener;
    }

    public void setOnVideoRotationChangeListener(OnVideoRotationChangeListener listener) {
        this.onVideoRotationChangeListener = listener;
    }

    public void setOnVideoPreparedListener(OnVideoPreparedListener listener) {
        this.onVideoPreparedListener = listener;
    }

    /**
     * Marks a video as portrait when the player reports any rotation or when height ≥ width. In
     * the adaptive modes the layout params are rewritten to the video's aspect; otherwise the
     * display listener receives the size and display rect.
     */
    protected void onVideoSizeChanged(int width, int height, int sar_num, int sar_den) {
        isPortraitVideo = getVideoPlayer().getRotateDegree() != 0 || (height >= width);
        if (changeViewHeightAdaptively) {
            if (width > 0) {
                int displayWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                // Keeps the aspect with integer division, e.g. a 1280×720 video in 1080 px of
                // content width gives 1080 × 720 / 1280 = 607 px of height.
                int displayHeight = displayWidth * height / width;
                getLayoutParams().width = getWidth();
                getLayoutParams().height = getPaddingTop() + displayHeight + getPaddingBottom();
            } else {
                Log.e(TAG, "Can't adjust the view size adaptively since width <= 0");
            }
        } else if (changeViewWidthAdaptively) {
            if (height > 0) {
                int displayHeight = getHeight() - getPaddingTop() - getPaddingBottom();
                // Same calculation on the other axis, e.g. a 720×1280 video in 1000 px of content
                // height gives 1000 × 720 / 1280 = 562 px of width.
                int displayWidth = displayHeight * width / height;
                getLayoutParams().width = getPaddingLeft() + displayWidth + getPaddingRight();
                getLayoutParams().height = getHeight();
            } else {
                Log.e(TAG, "Can't adjust the view size adaptively since height <= 0");
            }
        } else {
            if (onVideoDisplayUpdateListener != null) {
                onVideoDisplayUpdateListener.OnVideoDisplayUpdated(width, height, videoPlayer.getVideoDisplayRect());
            }
        }
    }

    /**
     * Shows a snackbar when the context is an activity and showToastWhenError is on, keeps the
     * current position for the next start, then stops; the event is reported as handled.
     */
    protected boolean onError(int what, int extra) {
        if (getContext() instanceof Activity && showToastWhenError) {
            new SnackbarBuilder((Activity) getContext(), "网络错误，请检查网络设置并重试", 0).show();
        }
        // Zero is not saved, so a failure before playback began leaves the resume position
        // unchanged.
        if(videoPlayer.getCurrentPosition() > 0) {
            seekPositionWhenResume = videoPlayer.getCurrentPosition();
        }
        stop();
        return true;
    }

    @Override
    public void setMute(boolean mute) {
        setMute(mute, false);
    }


    // mute
    @Override
    public boolean isMute() {
        return mute;
    }

    public void setFullscreenPortraitVideoSensitive(boolean isSensitive) {
        fullscreenPortraitVideoSensitive = isSensitive;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void enableClickToSwitchLightStatus() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getControlPanel().switchLightStatus();
            }
        });
    }

    /**
     * Pushes 100% first. Without looping it marks the end, stops the loop and drops the shared
     * progress so the next play starts from 0; with looping it seeks to 0 and restarts without
     * changing the light state.
     */
    protected void onCompletion() {
        // set to 100%
        getControlPanel().updateVideoProgress(videoPlayer.getDuration(), videoPlayer.getDuration());
        if (!looping) {
            getControlPanel().markEnd();
            dismissLoadingAnimation();
            updater.stop();
            isEndOfPlay = true;
            removeSharedProgress(); // clear last seek position after play complete
            if (onVideoCompletionListener != null) {
                onVideoCompletionListener.onCompletion(this);
            }
        } else {
            // The restart goes through start(), so on a mobile network the free-data check runs
            // again on each loop.
            seekTo(0);
            start(false, FLAG_DONT_CHANGE);
        }
    }

    /**
     * Dispatches buffering and render-start events to the hooks below; the value 10001 forwards
     * the player's rotation to the rotation listener.
     */
    protected boolean onInfo(int what, int extra) {
        Log.d(TAG, "onInfo, what = " + what + " extra=" + extra);
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            onBufferingStart();
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            onBufferingEnd();
        } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            onVideoRenderingStart();
        } else if (what == 10001) { // video rotation changed
            if (onVideoRotationChangeListener != null) {
                onVideoRotationChangeListener.onRotationChange(getVideoPlayer().getRotateDegree());
            }
        }
        return false;
    }

    protected void onBufferingStart() {
        showLoadingAnimation();
        // If buffering lasts 5000 ms without an end event, the monitor calls onError, which stops
        // playback.
        mBufferMonitor.startMonitor(5000, new Monitor.TimeOutCallback() {
            @Override
            public void onTimeOut() {
                onError(0, 0);
            }
        }, false);
    }

    protected void onBufferingEnd() {
        mBufferMonitor.stopMonitor();
        // Playback resumed while the cellular reminder is up, so the video is paused and marked
        // BLOCK, letting Wi-Fi or an accepted reminder start it again.
        if (cellularReminderView != null && cellularReminderView.getVisibility() == VISIBLE) {
            pause();
            pauseLevel = MediaControlLevel.BLOCK;
        }
        dismissLoadingAnimation();
    }

    protected void onVideoRenderingStart() {
        dismissLoadingAnimation();
        // The preview and capture images are hidden 200 ms after the first frame rather than at
        // once.
        hideFrontImages(200);
        updater.start();
    }

    /**
     * Restores shared progress by seeking when a positive value is stored; otherwise the loading
     * icon goes away now. After the seek the loop restarts in onSeekComplete.
     */
    protected void onPrepared() {
        isVideoPrepared = true;
        int savedProgress = getSharedProgress();
        if (savedProgress > 0) {
            seekTo(savedProgress);
        } else {
            dismissLoadingAnimation();
        }
    }

    /**
     * Cancels a pending delayed hide so the preview image shown here is not hidden again.
     */
    protected void showPreviewImage() {
        mFrontImageHandler.removeMessages(MSG_HIDE_IMAGES);
        if (shouldHandleCapture()) {
            captureImageView.setVisibility(GONE);
        }
        previewImageView.setVisibility(VISIBLE);
    }

    /**
     * Grabs the current frame into lastCapture, prepares it on a background thread, then posts
     * MSG_SHOW_CAPTURE_IMAGE so the view is updated on the handler's thread.
     */
    protected void showCaptureImage() {
        mFrontImageHandler.removeMessages(MSG_HIDE_IMAGES);
        previewImageView.setVisibility(GONE);
        try {
            lastCapture = videoPlayer.getCaptureBitmap(lastCapture);
            new Thread() {
                @Override
                public void run() {
                    if (lastCapture != null) {
                        lastCapture.setPixel(0, 0, Color.TRANSPARENT);
                        lastCapture.prepareToDraw();
                    }
                    mFrontImageHandler.sendEmptyMessage(MSG_SHOW_CAPTURE_IMAGE);
                }
            }.start();
        } catch (Exception e) {
            // A failed capture is only logged; the preview image stays hidden and no capture is
            // shown.
            CodeLogUtils.e(DPVideoView.class, "error occurs in videoPlayer.getCaptureBitmap(lastCapture)");
        }
    }

    /**
     * Pending hide messages are cleared first, so only the latest request takes effect; a delay of
     * 0 or less hides at once.
     */
    protected void hideFrontImages(int delayMs) {
        mFrontImageHandler.removeMessages(MSG_HIDE_IMAGES);
        if (delayMs > 0) {
            mFrontImageHandler.sendEmptyMessageDelayed(MSG_HIDE_IMAGES, delayMs);
        } else {
            previewImageView.setVisibility(GONE);
            if (shouldHandleCapture()) {
                captureImageView.setVisibility(GONE);
            }
        }
    }

    /**
     * Guards every access to the capture view, which is null until setShowCaptureEnabled(true).
     */
    protected boolean shouldHandleCapture() {
        return enableShowCapture && captureImageView != null;
    }

    /**
     * Enabling builds the capture view once; disabling removes it and forgets it.
     */
    public void setShowCaptureEnabled(boolean enable) {
        enableShowCapture = enable;
        if (enableShowCapture) {
            if (!isCaptureAddToContainer) {
                captureImageView = new VideoPreviewImageView(getContext());
                captureImageView.setVideoScaleType(videoScaleType);
                captureImageView.setFadeInDisplayEnabled(false);
                captureImageView.setVisibility(GONE);
                FrameLayout.LayoutParams frontImageLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                frontImageLP.gravity = Gravity.CENTER;
                // Index 1 puts it directly above the player and below the preview image.
                mContainer.addView(captureImageView, 1, frontImageLP); // keep z-order below panel.
                isCaptureAddToContainer = true;
            }
        } else {
            if (isCaptureAddToContainer && captureImageView != null) {
                mContainer.removeView(captureImageView);
                captureImageView = null;
                isCaptureAddToContainer = false;
            }
        }
    }

    /**
     * Same flag logic as the container's touch handler, applied on resume from a temporary leave
     * while fullscreen.
     */
    protected void hideNaviBar() {
        if (isFullscreen && getContext() instanceof Activity) {
            int savedWindowSystemUiVisibility = getWindowSystemUiVisibility();
            View decorView = ((Activity) getContext()).getWindow().getDecorView();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                // Hide the nav bar and status bar
                int uiOptions = savedWindowSystemUiVisibility | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(uiOptions);
            } else {
                int uiOptions = savedWindowSystemUiVisibility | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN; // hide status bar
                decorView.setSystemUiVisibility(uiOptions);
            }
        }
    }

    // lifecycle
    @Override
    public void onStart() {
        Log.d(TAG, getClass().getSimpleName() + " onStart");
        // In picture-in-picture or multi-window mode the view was left in onStop rather than in
        // onPause, so the matching resume happens here.
        if (isInPIPorMultiWindowMode(getContext())) {
            tempPaused = false;
            resumeFromTemporaryLeft(TEMPORARY_LEFT_FLAG_ACTIVITY, true);
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, getClass().getSimpleName() + " onPause");
        // Outside multi-window, leaving the foreground pauses and sets tempPaused so onStop does
        // not pause again; inside it playback goes on while another window has focus.
        if (!isInPIPorMultiWindowMode(getContext())) {
            pauseWhenTemporaryLeft(TEMPORARY_LEFT_FLAG_ACTIVITY, true);
            tempPaused = true;
        } else {
            tempPaused = false;
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, getClass().getSimpleName() + " onResume");
        if (!isInPIPorMultiWindowMode(getContext())) {
            tempPaused = false;
            resumeFromTemporaryLeft(TEMPORARY_LEFT_FLAG_ACTIVITY, true);
        }
    }

    @Override
    public void onStop() {
        Log.d(TAG, getClass().getSimpleName() + " onStop");
        // Wi-Fi changes are not seen while stopped; the next start or autoStart registers again.
        WifiStatusMonitor.getInstance().removeListener(this);
        // Covers the multi-window case, where onPause skipped the pause.
        if (!tempPaused) {
            tempPaused = true;
            pauseWhenTemporaryLeft(TEMPORARY_LEFT_FLAG_ACTIVITY, true);
        }
    }

    /**
     * Releasing on destroy depends on initView having found a lifecycle.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, getClass().getSimpleName() + " onDestroy");
        cleanUp();
    }

    /**
     * Returns false below API 24, for non-activity contexts and when the query throws.
     */
    private static boolean isInPIPorMultiWindowMode(Context context) {
        boolean result = false;
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N
                    && context instanceof Activity) {
                result = ((Activity) context).isInPictureInPictureMode()
                        || ((Activity) context).isInMultiWindowMode();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }
    // events callback
    protected void onSeekComplete() {
        // Restarts the loop stopped by seekTo and hides the capture image so the frame at the new
        // position shows.
        updater.start();
        if (shouldHandleCapture()) {
            captureImageView.setVisibility(GONE);
        }
    }

    // video view
    public void setProgressUpdateInterval(long progressUpdateInterval) {
        // A running loop uses the new interval from its next tick.
        this.progressUpdateInterval = progressUpdateInterval;
        if (updater != null) {
            updater.setInterval(this.progressUpdateInterval);
        }
    }

    private void changeViewHeightAdaptively() {
        changeViewHeightAdaptively = true;
        changeViewWidthAdaptively = false;
    }

    private void changeViewWidthAdaptively() {
        changeViewHeightAdaptively = false;
        changeViewWidthAdaptively = true;
    }

    public void setVideoScaleType(VideoScaleType videoScaleType) {
        setVideoScaleType(videoScaleType, videoScaleType);
    }

    /**
     * Lets the preview image use a different scale type from the video and capture images.
     */
    public void setVideoScaleType(VideoScaleType videoScaleType, VideoScaleType previewScaleType) {
        this.videoScaleType = videoScaleType;
        videoPlayer.setVideoScaleType(this.videoScaleType);
        if (shouldHandleCapture()) {
            captureImageView.setVideoScaleType(videoScaleType);
        }
        previewImageView.setVideoScaleType(previewScaleType);
    }

    // getters
    public DPVideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    public SimpleControlPanel getControlPanel() {
        return controlPanel;
    }

    /**
     * A nonzero resource is inflated with this view as parent for layout params but not attached;
     * its root must be a SimpleControlPanel. Zero gives the plain panel.
     */
    protected SimpleControlPanel inflateControlPanel() {
        return (panelLayoutResId != 0) ? (SimpleControlPanel) LayoutInflater.from(getContext()).inflate(panelLayoutResId, this, false) : inflateDefaultControlPanel();
    }

    /**
     * The plain panel is not added to the container, since this sets isControlPanelAttach to
     * false.
     */
    protected SimpleControlPanel inflateDefaultControlPanel() {
        isControlPanelAttach = false;
        return new SimpleControlPanel(getContext());
    }

    /**
     * Carries the panel status, the auto-off-light setting and the status listener from the old
     * panel to the new one. A null panel gives the plain unattached panel.
     */
    public void replaceControlPanel(SimpleControlPanel newControlPanel, boolean attachToVideoView) {
        // keep old status
        SimpleControlPanel.PanelStatus panelStatus = SimpleControlPanel.PanelStatus.IDLE;
        boolean autoOffLightEnabled = true;
        if (this.controlPanel != null) {
            this.controlPanel.setMediaPlayerControl(null);
            // Read before the old panel is detached, so the new panel starts in the same state.
            panelStatus = this.controlPanel.getPanelStatus();
            autoOffLightEnabled = controlPanel.isAutoOffLightEnabled();
            if (isControlPanelAttach) {
                mContainer.removeView(controlPanel);
            }
            if (panelStatusListener != null) {
                this.controlPanel.removePanelStatusListener(panelStatusListener);
            }
        }
        if (newControlPanel == null) {
            this.controlPanel = inflateDefaultControlPanel();
            this.isControlPanelAttach = false;
        } else {
            this.controlPanel = newControlPanel;
            this.isControlPanelAttach = attachToVideoView;
        }
        this.controlPanel.setMediaPlayerControl(this);
        this.controlPanel.setPanelStatus(panelStatus);
        this.controlPanel.setAutoOffLightEnabled(autoOffLightEnabled);
        this.controlPanel.selfUpdate();
        if (isControlPanelAttach) {
            mContainer.addView(controlPanel);
        }
        if (panelStatusListener != null) {
            this.controlPanel.addPanelStatusListener(panelStatusListener);
        }
    }

    /**
     * Same hand-over as the other overload. A layout of 0 gives the plain panel, whose builder
     * resets attach to false, so it is not added.
     */
    public void replaceControlPanel(@LayoutRes int layoutResID) {
        //keep old status
        SimpleControlPanel.PanelStatus panelStatus = SimpleControlPanel.PanelStatus.IDLE;
        boolean autoOffLightEnabled = true;
        if (this.controlPanel != null) {
            this.controlPanel.setMediaPlayerControl(null);
            panelStatus = this.controlPanel.getPanelStatus();
            autoOffLightEnabled = controlPanel.isAutoOffLightEnabled();
            if (isControlPanelAttach) {
                mContainer.removeView(controlPanel);
            }
            if (panelStatusListener != null) {
                this.controlPanel.removePanelStatusListener(panelStatusListener);
            }
        }

        panelLayoutResId = layoutResID;
        isControlPanelAttach = true;
        this.controlPanel = inflateControlPanel();
        this.controlPanel.setMediaPlayerControl(this);
        this.controlPanel.setPanelStatus(panelStatus);
        this.controlPanel.setAutoOffLightEnabled(autoOffLightEnabled);
        this.controlPanel.selfUpdate();
        if (isControlPanelAttach) {
            mContainer.addView(controlPanel);
        }
        if (panelStatusListener != null) {
            this.controlPanel.addPanelStatusListener(panelStatusListener);
        }
    }

    /**
     * Moves the listener between panels only when it changes, so the same listener set twice is
     * registered once.
     */
    public void setPanelStatusListener(SimpleControlPanel.PanelStatusListener panelStatusListener) {
        if (this.panelStatusListener != panelStatusListener) {
            if (controlPanel != null) {
                this.controlPanel.removePanelStatusListener(this.panelStatusListener);
            }
            this.panelStatusListener = panelStatusListener;
            if (controlPanel != null) {
                this.controlPanel.addPanelStatusListener(this.panelStatusListener);
            }
        }
    }

    public VideoPreviewImageView getPreviewImageView() {
        return previewImageView;
    }

    public VideoPreviewImageView getCaptureImageView() {
        return captureImageView;
    }

    public String getUrl() {
        return this.url;
    }

    protected VideoProgressUpdater getProgressUpdater() {
        return this.updater;
    }

    public boolean isEndOfPlay() {
        return isEndOfPlay;
    }

    /**
     * Records the flags only while the requested orientation is portrait or nosensor, so flags
     * read in a landscape fullscreen state are not saved.
     */
    private void saveWindowSystemUiVisibility() {
        Activity activity = (Activity) getContext();
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        int currentOrientation = activity.getRequestedOrientation();
        if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
                || currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            savedWindowSystemUiVisibility = decorView.getWindowSystemUiVisibility();
        }
    }

    /**
     * 进入全屏时回调
     * 这里手动实现从一个ViewGroup中移除视图然后将视图添加到另一个ViewGroup中的操作
     */
    protected void enterFullscreen() {
        // Hides the support action bar with its show/hide animation turned off through reflection;
        // reflection errors are printed and the bar is still hidden.
        Activity activity = (Activity) getContext();
        if (activity instanceof AppCompatActivity) {
            if (((AppCompatActivity) activity).getSupportActionBar() != null) {
                savedActionBarExists = false;
                if (((AppCompatActivity) activity).getSupportActionBar().isShowing()) {
                    savedActionBarExists = true;
                }
                try {
                    Method m = ((AppCompatActivity) activity).getSupportActionBar().getClass().getDeclaredMethod("setShowHideAnimationEnabled", boolean.class);
                    m.invoke(((AppCompatActivity) activity).getSupportActionBar(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((AppCompatActivity) activity).getSupportActionBar().hide();
            }
        } else {
            Log.e("Please hide action bar manually when not use support version activity");
        }
        // Hides the bars, then moves the container from this view to the decor view so it covers
        // the window; this view stays in its layout, empty.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // Hide the nav bar and status bar
            int uiOptions = savedWindowSystemUiVisibility | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        } else {
            int uiOptions = savedWindowSystemUiVisibility | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN; // hide status bar
            decorView.setSystemUiVisibility(uiOptions);
        }

        removeView(mContainer);
        mContainer.isFullscreen = true;
        decorView.addView(mContainer);
    }

    /**
     * 退出全屏时回调
     */
    protected void exitFullscreen() {
        // Shows the action bar only if it was showing at entry, restores the saved flags and puts
        // the container back at full size.
        Activity activity = (Activity) getContext();
        if (activity instanceof AppCompatActivity) {
            if (savedActionBarExists && ((AppCompatActivity) activity).getSupportActionBar() != null) {
                try {
                    Method m = ((AppCompatActivity) activity).getSupportActionBar().getClass().getDeclaredMethod("setShowHideAnimationEnabled", boolean.class);
                    m.invoke(((AppCompatActivity) activity).getSupportActionBar(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((AppCompatActivity) activity).getSupportActionBar().show();
            }
        } else {
            Log.e("Please show Actionbar manually when not use support version activity");
        }

        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(savedWindowSystemUiVisibility);
        decorView.removeView(mContainer);
        mContainer.isFullscreen = false;
        addView(mContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void willNotStopWhenDetach(boolean notStopWhenDetach) {
        this.notStopWhenDetach = notStopWhenDetach;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;  // first time or restore from backstack.
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        isAttached = true;
        if (temporaryDetachListener != null) {
            temporaryDetachListener.onFinishTemporaryDetach(this);
        }
    }

    /**
     * Stops once per attachment unless willNotStopWhenDetach(true) was set; isAttached turns a
     * detach after a temporary detach into a no-op.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (isAttached) {
            if (!notStopWhenDetach) {
                stop();
            }
            isAttached = false;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onStartTemporaryDetach() {
        // A temporary detach stops playback even when notStopWhenDetach is set; finishing the
        // detach does not restart it.
        if (isAttached) {
            stop();
            isAttached = false;
        }
        if (temporaryDetachListener != null) {
            temporaryDetachListener.onStartTemporaryDetach(this);
        }
        super.onStartTemporaryDetach();
    }

    public void keepScreenOnWhilePlaying(boolean keepScreenOn) {
        videoPlayer.keepScreenOnWhilePlaying(keepScreenOn);
    }

    public void setTemporaryDetachListener(TemporaryDetachListener listener) {
        this.temporaryDetachListener = listener;
    }

    public interface OnVideoCompletionListener {
        void onCompletion(DPVideoView videoView);
    }

    public interface OnFullScreenStatusChangedListener {
        void OnFullScreenStatusChanged(DPVideoView videoView, boolean fullscreen, int orientation);
    }

    public interface OnVideoDisplayUpdateListener {
        void OnVideoDisplayUpdated(int videoWidth, int videoHeight, Rect displayRect);
    }

    public interface OnVideoPreparedListener {
        void onVideoPrepared();
    }

    public interface OnVideoRotationChangeListener {
        void onRotationChange(int degree);
    }

    public interface TemporaryDetachListener {
        void onStartTemporaryDetach(DPVideoView videoView);

        void onFinishTemporaryDetach(DPVideoView videoView);
    }

    /**
     * Shows the icon only after 500 ms, so a short wait does not flash it; dismissLoadingAnimation
     * within that time cancels the post.
     */
    protected void showLoadingAnimation() {
        if (loadingIcon != null) {
            showLoading = true;
            postDelayed(showLoadingViewRunnable, 500);
        }
    }

    /**
     * Clears the flag, cancels the delayed post and stops the running turn, which ends the
     * animation chain.
     */
    protected void dismissLoadingAnimation() {
        if (loadingIcon != null) {
            showLoading = false;
            removeCallbacks(showLoadingViewRunnable);
            loadingIcon.setVisibility(GONE);
            loadingIcon.animate().cancel();
        }
    }

    /**
     * Handler bound to the thread that built the view; a single message with what 0 drives the
     * loop, and isRunning keeps start from launching a second loop.
     */
    protected final class VideoProgressUpdater extends Handler {
        private long interval;
        private boolean isRunning = false;

        public VideoProgressUpdater(long interval) {
            this.interval = interval;
        }

        public void start() {
            if (!isRunning) {
                isRunning = true;
                sendEmptyMessage(0);
            }
        }

        public void stop() {
            if (isRunning) {
                removeMessages(0);
                isRunning = false;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            updateVideoProgress();
            // At end of play the loop stops rescheduling itself; otherwise the next tick follows
            // after interval ms.
            if (isEndOfPlay()) {
                isRunning = false;
            } else {
                sendEmptyMessageDelayed(0, interval);
            }
        }

        public void setInterval(long interval) {
            this.interval = interval;
        }
    }

    public Rect getVideoDisplayRect() {
        return videoPlayer == null ? DEFAULT_DISPLAY_RECT : videoPlayer.getVideoDisplayRect();
    }

    /**
     * Applies to the inner container, which is the background seen behind the video.
     */
    @Override
    public void setBackground(Drawable background) {
        mContainerBackgroundDrawable = background;
        if (mContainer != null) {
            mContainer.setBackground(background);
        }
    }

    /**
     * Listeners go on the container so they keep working when it moves into the decor view in
     * fullscreen.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        mContainer.setOnClickListener(l);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        mContainer.setOnTouchListener(l);
    }

    public FrameLayout getVideoViewContainer() {
        return mContainer;
    }

    public void addViewToContainer(View child) {
        mContainer.addView(child);
    }

    public void addViewToContainer(View child, int index) {
        mContainer.addView(child, index);
    }

    public void addViewToContainer(View child, ViewGroup.LayoutParams params) {
        mContainer.addView(child, params);
    }

    public void addViewToContainer(View child, int index, ViewGroup.LayoutParams params) {
        mContainer.addView(child, index, params);
    }

    public void removeViewFromContainer(View view) {
        mContainer.removeView(view);
    }

    /**
     * Rounds to the nearest pixel, e.g. 40 dp at density 2.75 gives 110 + 0.5, which truncates to
     * 110. A null context returns the dp value unscaled.
     */
    protected static int dip2px(Context context, float dipValue) {
        if (context == null) {
            return (int) (dipValue);
        }
        final float scale;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (displayMetrics != null) {
            scale = displayMetrics.density;
        } else {
            // fall back to a density of 3
            scale = 3.0f;
        }
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Stores and returns the current position when a category is set, play has not ended, the url
     * is non-null and the position is positive; otherwise returns -1 and stores nothing. The
     * boolean is forwarded to the player's position query.
     */
    protected int updateSharedProgress(boolean careSavedPositionWhenSurfaceDestroy) {
        int progress;
        if (TextUtils.isEmpty(sharedProgressCategory)) {
            progress = -1;
        } else {
            if (!isEndOfPlay() && url != null) {
                progress = getVideoPlayer().getCurrentPosition(careSavedPositionWhenSurfaceDestroy);
                if (progress > 0) {
                    SharedProgressHelper.getInstance().updateProgress(sharedProgressMode, sharedProgressCategory, getSharedProgressKey(), progress);
                    return progress;
                }
            }
            progress = -1;
        }
        return progress;
    }

    protected void removeSharedProgress() {
        if (!TextUtils.isEmpty(sharedProgressCategory)) {
            SharedProgressHelper.getInstance().removeProgress(sharedProgressMode, sharedProgressCategory, getSharedProgressKey());
        }
    }

    /**
     * The url is the key inside the category, so views sharing a category share progress for the
     * same url.
     */
    protected int getSharedProgress() {
        return TextUtils.isEmpty(sharedProgressCategory) ? -1 : SharedProgressHelper.getInstance().getProgress(sharedProgressMode, sharedProgressCategory, getSharedProgressKey());
    }

    /**
     * clear sharedProgress in all the video playing key url
     * this method must be called when all video view use sharedProgress had been destroy
     * otherwise error may be happen
     *
     * @param clearParams if true, clear category and restore to MODE_MEMORY
     */
    public void clearProgressCategory(boolean clearParams) {
        // Does nothing without a category; clearParams also returns this view to memory mode with
        // no category.
        if (!TextUtils.isEmpty(sharedProgressCategory)) {
            SharedProgressHelper.getInstance().clearCategory(sharedProgressMode, sharedProgressCategory);
            if (clearParams) {
                this.sharedProgressMode = MODE_MEMORY;
                this.sharedProgressCategory = null;
            }
        }
    }

    /**
     * Set up the progressLeft feature for this video view.
     *
     * @param mode     MODE_MEMORY to create a memory cache, MODE_PERSIST to persist the progress permanently.
     * @param category category-id is used in combination with video url to uniquely indicate a progress.
     */
    public void setSharedProgressParams(int mode, String category) {
        this.sharedProgressMode = mode;
        this.sharedProgressCategory = category;
    }

    protected String getSharedProgressKey() {
        return url;
    }

    public ActivityLifecycle getLifecycle() {
        return lifecycle;
    }

    public void showToastWhenError(boolean show) {
        showToastWhenError = show;
    }

    /**
     * Resets the pending free-data target first so a result requested on the previous network is
     * ignored. Wi-Fi restarts a blocked video; a switch to mobile asks for a new check.
     */
    @Override
    public void onWifiStatusChanged(boolean isWifiConnection) {
        Log.d(TAG, "wifiStatus change ");
        freeCheckTarget = FREE_CHECK_NONE;
        if (isWifiConnection) {
            // A blocked video restarts when auto-play on Wi-Fi is on or it had already moved past
            // 0; saved start parameters are used when present.
            if (pauseLevel == MediaControlLevel.BLOCK && (isAutoPlayInWifi || getCurrentPosition() != 0)) {
                hideCellularReminder();
                if (savedStartParam != null) {
                    startInternal(savedStartParam.isByUser, savedStartParam.lightFlag);
                } else {
                    startInternal(false, defaultLightFlag);
                }
            }
            savedStartParam = null;
        } else if (WifiStatusMonitor.getInstance().getCurrentNetType() == WifiStatusMonitor.NET_TYPE.MOBILE) {
            // A prepared video that is not playing is checked only if it was blocked; a playing or
            // not yet prepared video is checked when the reminder is enabled and not ignored.
            if (!isPlaying() && isVideoPrepared) {
                if (pauseLevel == MediaControlLevel.BLOCK) {
                    freeCheckTarget = FREE_CHECK_NETCHANGE;
                    CellularFreeHelper.getInstance().check(this);
                }
            } else if (mCellularReminderEnabled && !CellularIgnoreHelper.getInstance().isIgnore()) {
                freeCheckTarget = FREE_CHECK_NETCHANGE;
                CellularFreeHelper.getInstance().check(this);

            }
        }
    }

    protected CellularReminderView initCellularReminderView() {
        return new CellularReminderView(getContext());
    }

    protected void showCellularReminder() {
        if (cellularReminderView != null) {
            cellularReminderView.setVisibility(VISIBLE);
        }

        if (autoStartBlockListener != null) {
            autoStartBlockListener.onAutoPlayBlocked(GPRS_SHOW_REMINDER);
        }
    }

    protected void hideCellularReminder() {
        if (cellularReminderView != null) {
            cellularReminderView.setVisibility(GONE);
        }
    }

    @Nullable
    public CellularReminderView getCellularReminderView() {
        return cellularReminderView;
    }

    protected boolean enableCellularReminder() {
        return mCellularReminderEnabled;
    }

    public void setEnableCellularReminder(boolean enable) {
        this.mCellularReminderEnabled = enable;
    }

    /**
     * Dispatches on the target set by whoever asked for the check. Auto-start without free data
     * just blocks quietly; a direct start shows the reminder; a network change pauses and shows
     * it. Free data shows a toast and starts or keeps playing.
     */
    @Override
    public void onCheckCallback(boolean free) {
        Log.d(TAG, "checkCallback: free " + free + " checkTarget: " + Integer.toHexString(freeCheckTarget));
        switch (freeCheckTarget) {
            case FREE_CHECK_AUTO_START:
                freeCheckTarget = FREE_CHECK_NONE;
                // A blocked auto-start does not show the reminder; pauseLevel BLOCK lets Wi-Fi or
                // a later resume retry.
                if (!free && mCellularReminderEnabled && !CellularIgnoreHelper.getInstance().isIgnore()) {
                    startLevel = MediaControlLevel.ZERO;
                    pauseLevel = MediaControlLevel.BLOCK;
                } else {
                    if (free) {
                        showCellularFreeToast();
                    }
                    startInternal(false, defaultLightFlag);
                }
                break;
            case FREE_CHECK_START:
                freeCheckTarget = FREE_CHECK_NONE;
                // The reminder covers the video, the panel moves behind it, and the proxy stops
                // caching this url while blocked.
                if (!free && mCellularReminderEnabled && !CellularIgnoreHelper.getInstance().isIgnore()) {
                    showCellularReminder();
                    getControlPanel().setPanelStatus(SimpleControlPanel.PanelStatus.NOT_IN_FRONT);
                    if (proxy != null) {
                        proxy.forceTerminateCacheByUrl(url);
                    }
                    startLevel = MediaControlLevel.ZERO;
                    pauseLevel = MediaControlLevel.BLOCK;
                } else {
                    if (free) {
                        showCellularFreeToast();
                    }
                    if (savedStartParam != null) {
                        startInternal(savedStartParam.isByUser, savedStartParam.lightFlag);
                        savedStartParam = null;
                    } else {
                        startInternal(false, defaultLightFlag);
                    }
                }
                break;
            // This branch leaves freeCheckTarget as it is, so another result arriving with the
            // same target is handled again.
            case FREE_CHECK_NETCHANGE:
                if (free) {
                    if (pauseLevel == MediaControlLevel.BLOCK) {
                        showCellularFreeToast();
                        hideCellularReminder();
                        startInternal(false, defaultLightFlag);
                    } else if (videoPlayer.isPlaying()) {
                        showCellularFreeToast();
                    }
                } else {
                    showCellularReminder();
                    if (isPlaying()) {
                        pause();
                    }
                    getControlPanel().setPanelStatus(SimpleControlPanel.PanelStatus.NOT_IN_FRONT);
                    if (proxy != null) {
                        proxy.forceTerminateCacheByUrl(url);
                    }
                    startLevel = MediaControlLevel.ZERO;
                    pauseLevel = MediaControlLevel.BLOCK;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Places the toast at the container's vertical middle on screen, e.g. top 300 px and height
     * 600 px give 600; an unmeasured container uses half the screen height.
     */
    private void showCellularFreeToast() {
        if (mCellularReminderEnabled) {
            int[] xy = new int[2];
            mContainer.getLocationOnScreen(xy);
            int marginTop = xy[1] + mContainer.getMeasuredHeight() / 2;
            if (mContainer.getMeasuredHeight() == 0) {
                marginTop = ViewUtils.getScreenHeightPixels(getContext()) / 2;
            }
            CellularFreeHelper.getInstance().showToast(this, marginTop);
        }
    }

    public void setAutoPlayInWifi(boolean autoPlay) {
        this.isAutoPlayInWifi = autoPlay;
    }

    public void setAutoStartBlockListener(AutoStartBlockListener listener) {
        this.autoStartBlockListener = listener;
    }

    /**
     * Receives WIFI_NOT_PLAY_IN_WIFI, GPRS_ONLY_CARE_WIFI or GPRS_SHOW_REMINDER.
     */
    public interface AutoStartBlockListener {
        void onAutoPlayBlocked(int blockReason);
    }

    /**
     * One instance is set as every player listener in initView; buffering updates are ignored, and
     * error and info are reported as handled whatever the hook returns.
     */
    public class DpVideoViewListenerHolder implements DpOnErrorListener,
            DpOnInfoListener,
            DpOnPreparedListener,
            DpOnBufferingUpdateListener,
            DpOnCompletionListener,
            DpOnSeekCompletelistener,
            DpOnVideoSizeChangedListener {

        @Override
        public void onBufferingUpdate(int percent) {
        }

        @Override
        public void onCompletion() {
            DPVideoView.this.onCompletion();
        }

        @Override
        public boolean onError(int what, int extra) {
            DPVideoView.this.onError(what, extra);
            return true;
        }

        @Override
        public boolean onInfo(int what, int extra) {
            DPVideoView.this.onInfo(what, extra);
            return true;
        }

        @Override
        public void onPrepared() {
            DPVideoView.this.onPrepared();
            if (onVideoPreparedListener != null) {
                onVideoPreparedListener.onVideoPrepared();
            }
        }

        @Override
        public void onSeekComplete() {
            DPVideoView.this.onSeekComplete();
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int sar_num, int sar_den) {
            DPVideoView.this.onVideoSizeChanged(width, height, sar_num, sar_den);
        }
    }

    /**
     * Runs on the thread that built the view. The show message sets the bitmap and rotation
     * whenever the capture view exists but makes it visible only while capture handling is on.
     */
    private class FrontImageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // A hide message hides both images in one step; a show message applies the latest
            // lastCapture.
            if (msg.what == MSG_HIDE_IMAGES) {
                previewImageView.setVisibility(GONE);
                if (shouldHandleCapture()) {
                    captureImageView.setVisibility(GONE);
                }
            } else if (msg.what == MSG_SHOW_CAPTURE_IMAGE && captureImageView != null) {
                captureImageView.setImageBitmap(lastCapture);
                captureImageView.setRotateDegree(getVideoPlayer().getRotateDegree());
                if (shouldHandleCapture()) {
                    captureImageView.setVisibility(VISIBLE);
                }
            }
        }
    }
}
