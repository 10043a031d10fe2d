/*
 * Loads images through request-sharing sessions, a shared memory cache and main-thread callbacks.
 * On a memory-cache hit, exec answers at once. On a miss it posts a start message and passes a
 * SessionEntry to one static request thread. There, SubmitRequestTask adds the entry to a running
 * Session with the same request key, or creates and starts a new one. Subclasses fetch through
 * startTask and syncRequire and queue work with submitTask on a pool owned by each instance.
 * Results go through notifyMessage to a main-thread Handler that fills the cache, runs the global
 * interceptors and calls the listener. parseDownloadContent, decodeBitmap and prepareFinalResult
 * turn a local file into the DownloadContent handed back.
 */
package com.dianping.imagemanager.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dianping.imagemanager.animated.AnimatedImageDecoder;
import com.dianping.imagemanager.animated.dpgif.AnimatedGifDecoder;
import com.dianping.imagemanager.animated.gif.GifDecoder;
import com.dianping.imagemanager.animated.webp.AnimatedWebpDecoder;
import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.image.cache.memory.AnimatedImageDataCache;
import com.dianping.imagemanager.image.cache.memory.ImageMemoryCache;
import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.imagemanager.utils.FileUtils;
import com.dianping.imagemanager.utils.GlobalDownloadContentInterceptor;
import com.dianping.imagemanager.utils.ImageTypeHelper;
import com.dianping.imagemanager.utils.Log;
import com.dianping.imagemanager.utils.MonitorUtils;
import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.dianping.imagemanager.utils.downloadphoto.ImageDownloadListener;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Base image loader
 */
abstract class ImageLoader<Request extends BaseImageRequest, Session extends BaseSession<Request>>
        implements SessionFactory<Session>, RunningSessionHelper {

    static final int CONNECTION_TIME_OUT = 10000;

    public static final int ERROR_CODE_DP_PREFIX = 20000;
    public static final int ERROR_CODE_QCLOUD_PREFIX = 30000;
    public static final int ERROR_CODE_STARMAN_PREFIX = 40000;
    /**
     * Failure codes for problems found by the loader itself. They are passed to the
     * DownloadContent failure constructor, and the UI-thread and out-of-memory cases also go to
     * errorMonitor.
     */
    public static final int ERROR_CODE_DECODE_FAILED = 10001;
    public static final int ERROR_CODE_DECODE_OOM = 10002;
    public static final int ERROR_CODE_CACHE_ONLY = 10003;
    public static final int ERROR_CODE_EMPTY_TARGET = 10004;
    public static final int ERROR_CODE_ILLEGAL_REQUEST = 10005;
    public static final int ERROR_CODE_SCALE_AND_ROTATE_FAILED = 10006;
    public static final int ERROR_CODE_SYNC_METHOD_CALLED_IN_UI_THREAD = 10007;
    public static final int ERROR_CODE_REQUIRE_REDIRECT_EXCEED_LIMIT = 10008;
    public static final int ERROR_CODE_FILE_NOT_EXIST = 10009;
    public static final int ERROR_CODE_NULL_ASSET_DATA = 10010;
    public static final int ERROR_CODE_EXCEPTION = 10011;
    public static final int ERROR_CODE_ANIMATED_DECODER_STATUS_ERROR = 10012;
    public static final int ERROR_CODE_ANIMATED_DATA_NULL = 10013;

    /**
     * Values for Message.what sent through notifyMessage. notifyHandler forwards START, PROGRESS,
     * FINISHED and FAILED to the listener.
     */
    public static final int MESSAGE_START = 1;
    public static final int MESSAGE_PROGRESS = 2;
    public static final int MESSAGE_FINISHED = 3;
    public static final int MESSAGE_FAILED = 4;
    public static final int MESSAGE_ABORT = 5;

    /**
     * Sampling rate passed on every monitor call to MonitorUtils.monitorInSampling.
     */
    protected static final int SAMPLE_RATE = 10;

    private static final String TAG = "BaseImageDownload";

    /**
     * Command word under which errorMonitor reports every loader error code.
     */
    private static final String ERROR_COMMAND_WORD = "downloadphotoerror";
    private static final String[] MESSAGE_STRINGS = new String[]{"", "START", "PROGRESS", "FINISHED", "FAILED", "ABORT"};

    /**
     * Bounded at 128 waiting tasks. When it is full, DiscardOldestPolicy drops the oldest waiting
     * submit or abort task to admit the new one.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<>(128);
    /**
     * Static and capped at one thread, so every SubmitRequestTask and AbortRequestTask of every
     * loader instance runs one at a time in queue order. Session lookups and changes made from
     * exec and abort therefore never overlap, and an abort runs after any earlier exec that missed
     * the cache.
     */
    private static final ThreadPoolExecutor REQUEST_EXECUTOR = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, sPoolWorkQueue, new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * Shared by all loaders. exec and execSync read it on the caller's thread. Async results are
     * written on the main thread by notifyHandler, and execSync results on the calling thread.
     */
    private static ImageMemoryCache memoryCache = ImageMemoryCache.getInstance();

    static {
        REQUEST_EXECUTOR.setThreadFactory(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                return new Thread(r, "requestThread");
            }
        });

        // The single request thread ends after 30 idle seconds and is created again by the thread
        // factory on the next task.
        REQUEST_EXECUTOR.allowCoreThreadTimeOut(true);
    }

    /**
     * Sessions in progress, keyed by request key, so requests with equal keys share one session.
     * Only SubmitRequestTask adds entries, and only after initSession succeeds. onSessionEmpty
     * removes them.
     */
    private final ConcurrentHashMap<String, Session> runningSession = new ConcurrentHashMap<>();

    /**
     * Bound to the main looper, so listener callbacks and the cache write for async results always
     * run on the UI thread, whichever thread called notifyMessage.
     */
    private final Handler notifyHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof SessionEntry) {
                SessionEntry<Request> s = (SessionEntry<Request>) msg.obj;

                switch (msg.what) {
                    case MESSAGE_START:
                        s.callbackListener.onDownloadStarted(s.request);
                        break;
                    case MESSAGE_PROGRESS:
                        Bundle b = msg.getData();
                        if (b != null) {
                            s.callbackListener.onDownloadProgress(s.request,
                                    b.getInt("count"), b.getInt("total"));
                        }
                        break;
                    case MESSAGE_FINISHED:
                        // The bitmap is cached before the interceptors run, so the cache keeps the
                        // decoded bitmap even if an interceptor hands the listener a different
                        // content.
                        if ((s.downloadContent.getType() == DownloadContent.TYPE_IMAGE || s.downloadContent.getType() == DownloadContent.TYPE_IMAGE_DEFAULT) && s.request.isMemoryCacheEnabled()) {
                            boolean isAnimatedImage = s.downloadContent.getImageType() == ImageTypeHelper.ImageType.GIF || s.downloadContent.getImageType() == ImageTypeHelper.ImageType.ANIMATED_WEBP;
                            memoryCache.put(s.request.getMemCacheKey(), s.request.getCacheBucket(), s.downloadContent.getDecodedBitmap(), isAnimatedImage);
                        }
                        // Interceptors are chained: each receives what the previous one returned,
                        // and only the last result reaches the listener.
                        if (DPImageEnvironment.getGlobalDownloadContentInterceptors().size() > 0) {
                            for (GlobalDownloadContentInterceptor interceptor : DPImageEnvironment.getGlobalDownloadContentInterceptors()) {
                                s.downloadContent = interceptor.intercept(true, s.downloadContent);
                            }
                        }
                        s.callbackListener.onDownloadSucceed(s.request, s.downloadContent);
                        break;
                    case MESSAGE_FAILED:
                        // Failures go through the same interceptor chain with false as the first
                        // argument, so interceptors can tell them from successes.
                        if (DPImageEnvironment.getGlobalDownloadContentInterceptors().size() > 0) {
                            for (GlobalDownloadContentInterceptor interceptor : DPImageEnvironment.getGlobalDownloadContentInterceptors()) {
                                s.downloadContent = interceptor.intercept(false, s.downloadContent);
                            }
                        }
                        s.callbackListener.onDownloadFailed(s.request, s.downloadContent);
                        break;
                }

            }
        }
    };

    /**
     * Work queue of this loader's own pool. Only submitTask feeds that pool, so every queued entry
     * is a BaseTask, which AbortRequestTask relies on when it casts while scanning.
     */
    private final LinkedBlockingQueue<Runnable> mThreadPoolQueue = new LinkedBlockingQueue<>(128);
    private final ThreadPoolExecutor safeThreadPoolExecutor;

    /**
     * Blocking fetch used by execSync off the UI thread. execSync accepts a null result and
     * returns it unchanged.
     */
    protected abstract DownloadContent syncRequire(Request request);

    /**
     * Called on the request thread by SubmitRequestTask, for new sessions and for sessions that
     * are not running.
     */
    protected abstract void startTask(Session session);

    /**
     * Called by AbortRequestTask only when aborting left the session empty while it was in
     * HTTP_REQUIRING.
     */
    protected abstract void abortTask(Session session);

    public ImageLoader(int corePoolSize, int maxPoolSize) {
        // Because the queue holds 128 tasks, ThreadPoolExecutor starts threads beyond corePoolSize
        // only once 128 tasks are waiting. At maxPoolSize with a full queue, the oldest waiting
        // task is discarded.
        safeThreadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 30, TimeUnit.SECONDS, mThreadPoolQueue, new ThreadPoolExecutor.DiscardOldestPolicy());
        safeThreadPoolExecutor.setThreadFactory(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                return new Thread(r, "requireImageThread");
            }
        });
    }

    /**
     * Asynchronous entry point. The listener is called either directly on the caller's thread for
     * a cache hit, or later on the main thread through notifyHandler.
     */
    public void exec(Request request, ImageDownloadListener callbackListener) {

        if (request.isMemoryCacheEnabled()) {
            boolean justNeedStaticImage = (request.getContentType() == DownloadContent.TYPE_IMAGE);
            Bitmap bmp = memoryCache.get(request.getMemCacheKey(), request.getCacheBucket(), request.isARGB8888(), justNeedStaticImage);
            // A hit has no session and no START message. It is wrapped as TYPE_IMAGE from
            // SOURCE_MEMORY_CACHE and still goes through the global interceptors.
            if (bmp != null) {
                DownloadContent downloadContent = new DownloadContent(true, DownloadContent.TYPE_IMAGE)
                        .setDecodedBitmap(bmp)
                        .setContentSource(DownloadContent.SOURCE_MEMORY_CACHE);
                if (DPImageEnvironment.getGlobalDownloadContentInterceptors().size() > 0) {
                    for (GlobalDownloadContentInterceptor interceptor : DPImageEnvironment.getGlobalDownloadContentInterceptors()) {
                        downloadContent = interceptor.intercept(true, downloadContent);
                    }
                }
                callbackListener.onDownloadSucceed(request, downloadContent);
                return;
            }
        }
        SessionEntry<Request> sessionEntry = new SessionEntry<>(request, callbackListener);
        // START is posted before the submit task is queued, so on the handler's FIFO queue it
        // comes ahead of any progress or result message for this entry.
        notifyMessage(MESSAGE_START, sessionEntry);
        REQUEST_EXECUTOR.execute(new SubmitRequestTask(sessionEntry));
    }

    @Override
    public void onSessionEmpty(String requestKey) {
        // After this, the next request with the same key creates a fresh session instead of
        // joining the finished one.
        runningSession.remove(requestKey);
    }

    /**
     * Blocking variant that returns the content instead of calling a listener. Global interceptors
     * are not applied here.
     */
    public DownloadContent execSync(Request request) {
        Thread currentThread = Thread.currentThread();
        DownloadContent downloadContent;

        // A call on the UI thread is refused without touching cache or network and returns a
        // failed content with ERROR_CODE_SYNC_METHOD_CALLED_IN_UI_THREAD.
        if (Looper.getMainLooper().getThread() == currentThread) {
            errorMonitor(ERROR_CODE_SYNC_METHOD_CALLED_IN_UI_THREAD, request.url());
            CodeLogUtils.e(ImageLoader.class, "you can't execute this method in UI Thread");
            downloadContent = new DownloadContent(ERROR_CODE_SYNC_METHOD_CALLED_IN_UI_THREAD);
        } else {
            if (request.isMemoryCacheEnabled()) {
                boolean justNeedStaticImage = (request.getContentType() == DownloadContent.TYPE_IMAGE);
                Bitmap bmp = memoryCache.get(request.getMemCacheKey(), request.getCacheBucket(), request.isARGB8888(), justNeedStaticImage);
                if (bmp != null) {
                    downloadContent = new DownloadContent(true, DownloadContent.TYPE_IMAGE)
                            .setDecodedBitmap(bmp)
                            .setContentSource(DownloadContent.SOURCE_MEMORY_CACHE);

                } else {
                    // On a miss the result is cached only when it is non-null, succeeded and is an
                    // image type. GIF and animated WebP are flagged as animated for the cache.
                    downloadContent = syncRequire(request);
                    if (downloadContent != null && downloadContent.isSucceed() && (downloadContent.getType() == DownloadContent.TYPE_IMAGE || downloadContent.getType() == DownloadContent.TYPE_IMAGE_DEFAULT) && request.isMemoryCacheEnabled()) {
                        boolean isAnimatedImage = (downloadContent.getImageType() == ImageTypeHelper.ImageType.GIF) || (downloadContent.getImageType() == ImageTypeHelper.ImageType.ANIMATED_WEBP);
                        memoryCache.put(request.getMemCacheKey(), request.getCacheBucket(), downloadContent.getDecodedBitmap(), isAnimatedImage);
                    }
                }
            } else {
                downloadContent = syncRequire(request);
            }
        }
        return downloadContent;
    }

    public void abort(Request request, ImageDownloadListener callbackListener) {
        // Queued on the same single request thread as submissions, so it sees any session created
        // by an earlier exec of the same request.
        REQUEST_EXECUTOR.execute(new AbortRequestTask(request, callbackListener));
    }

    public void submitTask(BaseTask<Request, Session> downloadTask) {
        // Runs on this instance's pool. A task still waiting in mThreadPoolQueue can be withdrawn
        // by AbortRequestTask.
        safeThreadPoolExecutor.execute(downloadTask);
    }

    public void notifyMessage(int message, SessionEntry<Request> sessionEntry) {
        notifyMessage(message, null, sessionEntry);
    }

    public void notifyMessage(int message, Bundle bundle, SessionEntry<Request> sessionEntry) {
        // Message.obtain takes a pooled Message with what, target and obj already set. The bundle
        // is attached only for calls that pass one, such as PROGRESS with its "count" and "total"
        // keys.
        Message msg = Message.obtain(notifyHandler, message, sessionEntry);
        if (bundle != null) {
            msg.setData(bundle);
        }
        notifyHandler.sendMessage(msg);
    }

    public Session getSession(String key) {
        return runningSession.get(key);
    }

    void monitor(String command, int code, int requestBytes, int responseBytes, int responseTime) {
        // Reports through MonitorUtils with SAMPLE_RATE as the sampling rate.
        MonitorUtils.monitorInSampling(command, code, requestBytes, responseBytes, responseTime, SAMPLE_RATE);
    }

    void errorMonitor(int errorCode, String url) {
        // Byte and time fields are sent as zero, and the URL goes along as the extra field.
        MonitorUtils.monitorWithExtra(ERROR_COMMAND_WORD, errorCode, 0, 0, 0, url);
    }

    /**
     * Turns a local file into content of the requested type. An empty path gives
     * ERROR_CODE_EMPTY_TARGET and a missing file gives ERROR_CODE_FILE_NOT_EXIST. The file type is
     * sniffed from its contents by ImageTypeHelper and reused below.
     */
    DownloadContent parseDownloadContent(String filePath, int requireType, String url, int imageWidth, int imageHeight, boolean isArgb8888) {

        DownloadContent downloadContent;
        if (TextUtils.isEmpty(filePath)) {
            downloadContent = new DownloadContent(ERROR_CODE_EMPTY_TARGET);
        } else if (!new File(filePath).exists()) {
            downloadContent = new DownloadContent(ERROR_CODE_FILE_NOT_EXIST);
        } else {
            int actualRequireType = requireType;
            ImageTypeHelper.ImageType imageType = ImageTypeHelper.getType(filePath);
            // TYPE_IMAGE_DEFAULT is resolved from the sniffed type. Animated formats become their
            // animated types and the listed still formats become TYPE_IMAGE. Any other sniffed
            // type leaves it as TYPE_IMAGE_DEFAULT.
            if (actualRequireType == DownloadContent.TYPE_IMAGE_DEFAULT) {
                switch (imageType) {
                    case GIF:
                        actualRequireType = DownloadContent.TYPE_GIF;
                        break;
                    case ANIMATED_WEBP:
                        actualRequireType = DownloadContent.TYPE_ANIMATED_WEBP;
                        break;
                    case BMP:
                    case JPEG:
                    case PNG:
                    case PNG_A:
                    case SIMPLE_WEBP:
                    case LOSSLESS_WEBP:
                    case EXTENDED_WEBP_WITH_ALPHA:
                        actualRequireType = DownloadContent.TYPE_IMAGE;
                        break;
                }
            }

            switch (actualRequireType) {
                case DownloadContent.TYPE_IMAGE_DEFAULT:
                case DownloadContent.TYPE_IMAGE:
                    // TYPE_IMAGE_DEFAULT reaches here only for a sniffed type not listed above,
                    // and decoding is still tried. An explicit TYPE_IMAGE on an animated WebP
                    // yields its first frame.
                    downloadContent = decodeBitmap(filePath, imageType, url, imageWidth, imageHeight, isArgb8888);
                    break;
                // TYPE_VIDEO and any value not listed carry only the file path, with no decoding.
                case DownloadContent.TYPE_VIDEO:
                    downloadContent = new DownloadContent(true, actualRequireType)
                            .setRawFilePath(filePath);
                    break;
                case DownloadContent.TYPE_GIF:
                    // Animated content only carries the raw bytes, read through the path-keyed
                    // AnimatedImageDataCache. The frame decoder is built later in
                    // prepareFinalResult.
                    downloadContent = new DownloadContent(true, actualRequireType)
                            .setAnimatedImageData(getAnimatedImageDataFromFile(filePath))
                            .setRawFilePath(filePath)
                            .setImageType(imageType);
                    break;
                case DownloadContent.TYPE_ANIMATED_WEBP:
                    downloadContent = new DownloadContent(true, actualRequireType)
                            .setAnimatedImageData(getAnimatedImageDataFromFile(filePath))
                            .setRawFilePath(filePath)
                            .setImageType(imageType);
                    break;
                default:
                    downloadContent = new DownloadContent(true, actualRequireType)
                            .setRawFilePath(filePath);
                    break;
            }

        }
        return downloadContent;
    }

    /**
     * Decodes a still bitmap scaled down to the target and turned upright by EXIF orientation. A
     * target side of 0 or less leaves that side unconstrained. Failures return a content with an
     * error code, the path, the type and any size read so far.
     */
    DownloadContent decodeBitmap(String filePath, ImageTypeHelper.ImageType imageType, String requestUrl, int targetWidth, int targetHeight, boolean isArgb8888) {

        DownloadContent downloadContent;

        if (TextUtils.isEmpty(filePath)) {
            downloadContent = new DownloadContent(ERROR_CODE_EMPTY_TARGET);
        } else if (!new File(filePath).exists()) {
            downloadContent = new DownloadContent(ERROR_CODE_FILE_NOT_EXIST);
        } else {

            int originWidth = 0;
            int originHeight = 0;
            int degree = 0;
            int scaleSimple = 1;

            Bitmap bitmap = null;
            try {
                // The animated WebP path takes the first frame as is. It does no sampling and no
                // EXIF rotation, and originWidth and originHeight stay 0.
                if (imageType == ImageTypeHelper.ImageType.ANIMATED_WEBP) {
                    AnimatedImageDecoder animatedImageDecoder = new AnimatedWebpDecoder();
                    animatedImageDecoder.read(getAnimatedImageDataFromFile(filePath));
                    animatedImageDecoder.setFirstFrameCacheKey(requestUrl);
                    bitmap = animatedImageDecoder.getFirstFrame();
                } else {

                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // The bounds-only pass fills outWidth and outHeight without allocating pixels,
                    // so the sample size can be chosen before the real decode.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, options);

                    options.inPreferredConfig = (isArgb8888 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

                    // read exif info for JPEG to make sure we have the right orientation
                    if (imageType == ImageTypeHelper.ImageType.JPEG) {
                        // Only JPEG files are checked for orientation. Every other type keeps
                        // degree 0.
                        degree = readPictureDegree(filePath);
                    }

                    // For 90 and 270 degrees the stored width and height are swapped, so sizes are
                    // compared in upright orientation.
                    if (degree == 0 || degree == 180) {
                        originWidth = options.outWidth;
                        originHeight = options.outHeight;
                    } else {
                        originWidth = options.outHeight;
                        originHeight = options.outWidth;
                    }

                    // With both sides given, the smaller of the two ratios is used, so neither
                    // upright side falls below its target. Example: 4000x2000 into 1000x1000 gives
                    // ratios 4 and 2. Since 4000*1000 > 2000*1000, the height ratio 2 is chosen.
                    if (targetWidth > 0 && targetHeight > 0) {
                        double scaleW = (float) originWidth / (float) targetWidth;
                        double scaleH = (float) originHeight / (float) targetHeight;
                        if (originWidth * targetHeight > originHeight * targetWidth) {
                            scaleW = scaleH;
                        }
                        // The cast truncates, so a ratio under 1 becomes 0. BitmapFactory treats a
                        // sample size under 1 as 1.
                        scaleSimple = (int) scaleW;
                    } else if (targetWidth > 0) {
                        double scaleW = (float) originWidth / (float) targetWidth;
                        scaleSimple = (int) scaleW;
                    } else if (targetHeight > 0) {
                        double scaleH = (float) originHeight / (float) targetHeight;
                        scaleSimple = (int) scaleH;
                    }

                    // BitmapFactory rounds the sample size down to a power of two. In the
                    // 4000x2000 example, a sample of 2 decodes a 2000x1000 bitmap.
                    options.inSampleSize = scaleSimple;
                    options.inJustDecodeBounds = false;

                    bitmap = BitmapFactory.decodeFile(filePath, options);
                }
            } catch (OutOfMemoryError error) {
                errorMonitor(ERROR_CODE_DECODE_OOM, requestUrl);
                downloadContent = new DownloadContent(ERROR_CODE_DECODE_OOM).setRawFilePath(filePath).setImageType(imageType);
                downloadContent.originalWidth = originWidth;
                downloadContent.originalHeight = originHeight;
                return downloadContent;
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bitmap == null) {
                downloadContent = new DownloadContent(ERROR_CODE_DECODE_FAILED).setRawFilePath(filePath).setImageType(imageType);
                downloadContent.originalWidth = originWidth;
                downloadContent.originalHeight = originHeight;
            } else {
                // -1 marks that no scale factor was computed. The final scale formula then divides
                // by 1.
                float scale = -1;
                Bitmap scaledBitmap = bitmap;
                try {
                    float originalWidth;
                    float originalHeight;
                    if (degree == 0 || degree == 180) {
                        originalWidth = bitmap.getWidth();
                        originalHeight = bitmap.getHeight();
                    } else {
                        originalWidth = bitmap.getHeight();
                        originalHeight = bitmap.getWidth();
                    }
                    float scaleWidth = 1.0f;
                    float scaleHeight = 1.0f;
                    // Each ratio is target over decoded size, and the larger one is used, so the
                    // bitmap shrinks only as far as both sides still reach their targets. For
                    // 2000x1000 into 1000x1000, the ratios are 0.5 and 1.0, so scale is 1.0 and
                    // nothing more is resized.
                    if (targetWidth > 0) {
                        scaleWidth = targetWidth / originalWidth;
                    }
                    if (targetHeight > 0) {
                        scaleHeight = targetHeight / originalHeight;
                    }
                    scale = Math.max(scaleHeight, scaleWidth);
                    Matrix matrix = new Matrix();
                    // Only shrinking is applied. A bitmap already smaller than the target is never
                    // enlarged.
                    if (scale < 1) {
                        matrix.postScale(scale, scale);
                    }
                    if (degree != 0) {
                        // Rotation is added after the scale, so the returned bitmap is upright at
                        // the reduced size.
                        matrix.postRotate(degree);
                    }
                    if (scale < 1 || degree != 0) {
                        scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        // createBitmap may return the source itself. The source is recycled only
                        // when a new bitmap replaced it.
                        if (bitmap != scaledBitmap) {
                            bitmap.recycle();
                        }
                    }
                } catch (Throwable e) {
                    // If scaling or rotating throws, the decoded bitmap is forced to a 700x700
                    // copy without rotation. Only if that also fails is
                    // ERROR_CODE_SCALE_AND_ROTATE_FAILED returned.
                    try {
                        scaledBitmap = Bitmap.createScaledBitmap(bitmap, 700, 700, true);
                    } catch (Throwable e1) {
                        downloadContent = new DownloadContent(ERROR_CODE_SCALE_AND_ROTATE_FAILED)
                                .setRawFilePath(filePath)
                                .setImageType(imageType);
                        downloadContent.originalWidth = originWidth;
                        downloadContent.originalHeight = originHeight;
                        return downloadContent;
                    }
                }
                downloadContent = new DownloadContent(true, DownloadContent.TYPE_IMAGE)
                        .setDecodedBitmap(scaledBitmap)
                        .setRawFilePath(filePath)
                        .setImageType(imageType);
                downloadContent.originalWidth = originWidth;
                downloadContent.originalHeight = originHeight;
                // Combined reduction from the original: the requested sample size times the
                // inverse of any matrix scale. Example: sample 2 and scale 0.5 give 2 / 0.5 = 4.
                // Sample 2 with no matrix scale gives 2.
                downloadContent.scale = ((float) Math.max(scaleSimple, 1)) / (scale < 1 ? scale : 1);
            }
        }
        return downloadContent;
    }

    /**
     * Final step before delivery. Images with a processor are post-processed. GIF and animated
     * WebP get a ready frame decoder. Anything else is returned as given.
     */
    DownloadContent prepareFinalResult(Request request, DownloadContent originDownloadContent) {
        DownloadContent finalResult = originDownloadContent;
        if (request.getImageProcessor() != null && (originDownloadContent.getType() == DownloadContent.TYPE_IMAGE || originDownloadContent.getType() == DownloadContent.TYPE_IMAGE_DEFAULT)) {
            // The processor gets an immutable ARGB_8888 copy rather than the decoded bitmap,
            // whatever config the decode used.
            final Bitmap bmp8888 = originDownloadContent.getDecodedBitmap().copy(Bitmap.Config.ARGB_8888, false);
            final Bitmap bmp = request.getImageProcessor().doPostProcess(bmp8888);
            finalResult = new DownloadContent(true, DownloadContent.TYPE_IMAGE)
                    .setDecodedBitmap(bmp)
                    .setRawFilePath(originDownloadContent.getRawFilePath())
                    .setImageType(originDownloadContent.getImageType())
                    .setContentSource(originDownloadContent.getContentSource());
            // The download time cost is carried over only when it is positive.
            if (originDownloadContent.getDownloadTimeCost() > 0) {
                finalResult.setDownloadTimeCost(originDownloadContent.getDownloadTimeCost());
            }
        } else {
            // Animated content without raw bytes fails with ERROR_CODE_ANIMATED_DATA_NULL. Without
            // a processor, a still image passes through untouched.
            if (originDownloadContent.getType() == DownloadContent.TYPE_ANIMATED_WEBP || originDownloadContent.getType() == DownloadContent.TYPE_GIF) {
                if (originDownloadContent.getAnimatedImageData() != null) {
                    AnimatedImageDecoder decoder = null;
                    if (originDownloadContent.getType() == DownloadContent.TYPE_ANIMATED_WEBP) {
                        decoder = new AnimatedWebpDecoder();
                    } else {
                        // DPImageEnvironment's jniGifDecode flag chooses between the two GIF
                        // decoder implementations. Animated WebP always uses AnimatedWebpDecoder.
                        if (DPImageEnvironment.getInstance().jniGifDecode) {
                            decoder = new AnimatedGifDecoder();
                        } else {
                            decoder = new GifDecoder();
                        }
                    }

                    try {
                        decoder.read(originDownloadContent.getAnimatedImageData());
                        decoder.setFirstFrameCacheKey(request.url());
                    } catch (OutOfMemoryError error) {
                        decoder = null;
                    }
                    // A decoder that exists and reports neither STATUS_OPEN_ERROR nor
                    // STATUS_FORMAT_ERROR is accepted. Its first frame becomes the content's
                    // bitmap, and the raw bytes are kept next to it.
                    if (decoder != null && decoder.getStatus() != AnimatedImageDecoder.STATUS_OPEN_ERROR && decoder.getStatus() != AnimatedImageDecoder.STATUS_FORMAT_ERROR) {
                        finalResult = new DownloadContent(true, originDownloadContent.getType())
                                .setAnimatedImageDecoder(decoder)
                                .setAnimatedImageData(originDownloadContent.getAnimatedImageData())
                                .setDecodedBitmap(decoder.getFirstFrame())
                                .setRawFilePath(originDownloadContent.getRawFilePath())
                                .setImageType(originDownloadContent.getImageType())
                                .setContentSource(originDownloadContent.getContentSource());
                    } else {
                        Log.e(TAG, "decode error");
                        finalResult = new DownloadContent(false, ERROR_CODE_ANIMATED_DECODER_STATUS_ERROR)
                                .setRawFilePath(originDownloadContent.getRawFilePath())
                                .setImageType(originDownloadContent.getImageType());
                    }
                } else {
                    finalResult = new DownloadContent(false, ERROR_CODE_ANIMATED_DATA_NULL)
                            .setRawFilePath(originDownloadContent.getRawFilePath())
                            .setImageType(originDownloadContent.getImageType());
                }
            }
        }
        return finalResult;
    }

    /**
     * Raw bytes are cached by file path. A null read is not cached, so the next call reads the
     * file again.
     */
    protected byte[] getAnimatedImageDataFromFile(String filePath) {
        byte[] rawData = AnimatedImageDataCache.getInstance().get(filePath);
        if (rawData == null) {
            rawData = FileUtils.getBytes(new File(filePath));
            if (rawData != null) {
                AnimatedImageDataCache.getInstance().put(filePath, rawData);
            }
        }
        return rawData;
    }

    /**
     * 获取图片所需旋转角度
     *
     * @param path 图片路径
     * @return 所需旋转角度
     */
    public static int readPictureDegree(String path) {
        int degree = 0;

        try {
            // A missing tag defaults to ORIENTATION_NORMAL. Mirrored orientations and any error,
            // including an unreadable file, leave the degree at 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return degree;
    }

    /**
     * Reads the JPEG image and returns the rotation specified by the EXIF header
     * , or {@code 0} if there is no such header.
     *
     * @param jpeg the JPEG image data.
     * @return the rotation
     */
    public static int readPictureDegree(byte[] jpeg) {
        // A null array is treated as having no orientation.
        if (jpeg == null) {
            return 0;
        }

        int offset = 0;
        int length = 0;

        // Walk the JPEG marker segments
        while (offset + 3 < jpeg.length && (jpeg[offset++] & 0xFF) == 0xFF) {
            // The loop condition has just consumed a 0xFF byte, so offset now points at the marker
            // code.
            int marker = jpeg[offset] & 0xFF;

            // Check if the marker is a padding.
            if (marker == 0xFF) {
                // A second 0xFF is fill. Going round without advancing lets the loop condition
                // consume it as the next marker prefix.
                continue;
            }
            offset++;

            // Check if the marker is SOI or TEM.
            if (marker == 0xD8 || marker == 0x01) {
                continue;
            }
            // Check if the marker is EOI or SOS.
            if (marker == 0xD9 || marker == 0xDA) {
                break;
            }

            // Get the length and check if it is reasonable.
            length = pack(jpeg, offset, 2, false);
            // The segment length counts its own two bytes, so the segment ends at offset + length.
            // A length running past the array stops the scan with 0.
            if (length < 2 || offset + length > jpeg.length) {
                Log.e(TAG, "Invalid length");
                return 0;
            }

            // Break if the marker is EXIF in APP1.
            if (marker == 0xE1 && length >= 8 && pack(jpeg, offset + 2, 4, false) == 0x45786966 && pack(jpeg, offset + 6, 2, false) == 0) {
                // Skipping the 8 header bytes leaves offset at the start of the TIFF header, with
                // length counting the bytes left in the segment.
                offset += 8;
                length -= 8;
                break;
            }

            // Skip other markers.
            offset += length;
            // Reset so that the length > 8 test below passes only when the loop left through the
            // EXIF break. Otherwise the scan ends with "Orientation not found".
            length = 0;
        }

        // Parse the EXIF (TIFF) header
        if (length > 8) {
            // Identify the byte order.
            int tag = pack(jpeg, offset, 4, false);
            if (tag != 0x49492A00 && tag != 0x4D4D002A) {
                Log.e(TAG, "Invalid byte order");
                return 0;
            }
            // The first accepted byte-order value means little-endian. All later multi-byte reads
            // follow that order.
            boolean littleEndian = (tag == 0x49492A00);

            // Get the offset and check if it is reasonable.
            int count = pack(jpeg, offset + 4, 4, littleEndian) + 2;
            // The directory offset is relative to the TIFF header start, and adding 2 steps over
            // the entry count. A count under 10 would point back into the 8-byte header, and one
            // over length would leave the segment.
            if (count < 10 || count > length) {
                Log.e(TAG, "Invalid offset");
                return 0;
            }
            offset += count;
            length -= count;

            // Get the count and go through all the elements.
            count = pack(jpeg, offset - 2, 2, littleEndian);
            // Each directory entry is 12 bytes: the tag at 0 and the short value at 8. The length
            // check keeps every read inside the segment.
            while (count-- > 0 && length >= 12) {
                // Get the tag and check if it is orientation.
                tag = pack(jpeg, offset, 2, littleEndian);
                if (tag == 0x0112) {
                    int orientation = pack(jpeg, offset + 8, 2, littleEndian);
                    // Only values 1, 3, 6 and 8 map to rotations. Other orientation values are
                    // logged and give 0.
                    switch (orientation) {
                        case 1:
                            return 0;
                        case 3:
                            return 180;
                        case 6:
                            return 90;
                        case 8:
                            return 270;
                    }
                    Log.i(TAG, "Unsupported orientation");
                    return 0;
                }
                offset += 12;
                length -= 12;
            }
        }

        Log.i(TAG, "Orientation not found");
        return 0;
    }

    /**
     * Reads length bytes as an unsigned big-endian value, or little-endian by starting at the last
     * byte and stepping back. Example: bytes 0x12 0x34 give 0x1234 big-endian and 0x3412
     * little-endian. Callers keep offset + length within the array.
     */
    private static int pack(byte[] bytes, int offset, int length, boolean littleEndian) {
        int step = 1;
        if (littleEndian) {
            offset += length - 1;
            step = -1;
        }

        int value = 0;
        while (length-- > 0) {
            value = (value << 8) | (bytes[offset] & 0xFF);
            offset += step;
        }
        return value;
    }

    /**
     * Runs on the single request thread. It joins an entry to the session for its request key or
     * starts a new session for it.
     */
    private class SubmitRequestTask implements Runnable {
        SessionEntry<Request> sessionEntry;

        public SubmitRequestTask(SessionEntry<Request> sessionEntry) {
            this.sessionEntry = sessionEntry;
        }

        @Override
        public void run() {
            Session session = getSession(sessionEntry.request.getRequestKey());
            if (session == null) {
                session = createSession();
                // The new session is registered only when initSession succeeds, but startTask is
                // called in either case.
                boolean initSuccess = session.initSession(sessionEntry, ImageLoader.this);
                if (initSuccess) {
                    runningSession.put(session.getRequestKey(), session);
                }
                startTask(session);
            } else {
                // The session's lock makes adding the entry and checking isRunning one step for
                // any other code that locks the same session. An idle session with waiting entries
                // is started again.
                synchronized (session) {
                    session.add(sessionEntry);

                    if (!session.isRunning()) {
                        startTask(session);
                    }
                }
            }
        }
    }

    /**
     * Runs on the single request thread, so it sees every session created by earlier submit tasks.
     */
    private class AbortRequestTask implements Runnable {
        Request request;
        ImageDownloadListener callback;

        public AbortRequestTask(Request request, ImageDownloadListener callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public void run() {
            Session session = getSession(request.getRequestKey());
            if (session != null) {
                synchronized (session) {
                    // The state is read before any entry is removed, so the network fetch is
                    // aborted only if it was in progress when the abort began.
                    boolean isRequiring = (session.getState() == SessionState.HTTP_REQUIRING);
                    Iterator<SessionEntry<Request>> iterator = session.getIterator();
                    while (iterator.hasNext()) {
                        SessionEntry<Request> sessionEntry = iterator.next();
                        // Listeners are compared by identity, and only the first matching entry is
                        // notified with ABORT and removed.
                        if (sessionEntry.callbackListener == callback) {
                            notifyMessage(MESSAGE_ABORT, sessionEntry);
                            session.remove(iterator);
                            break;
                        }
                    }

                    // Once no entries remain, a fetch in progress is aborted. The first queued
                    // BaseTask for this session is also removed so it never runs.
                    if (session.isEmpty()) {
                        if (isRequiring) {
                            abortTask(session);
                        }
                        Iterator<Runnable> runnableIterator = mThreadPoolQueue.iterator();
                        while (runnableIterator.hasNext()) {
                            BaseTask task = (BaseTask) runnableIterator.next();
                            if (session == task.session) {
                                runnableIterator.remove();
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
}
