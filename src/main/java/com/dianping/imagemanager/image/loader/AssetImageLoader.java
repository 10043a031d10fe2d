/*
 * Loads images packaged as app assets, through a lazily created singleton whose thread pool is
 * sized from the CPU count. syncRequire loads on the caller's thread. startTask instead submits an
 * AssetImageTask that reads the asset once and hands the result to every entry queued in the
 * session. getContentFromAssets reads the whole asset into memory and detects its format. It then
 * either decodes a bitmap through decodeBitmap or keeps the raw bytes for GIF and animated WebP.
 * decodeBitmap subsamples, scales down and rotates JPEGs by their orientation, and reports
 * failures as DownloadContent error codes rather than exceptions.
 */
package com.dianping.imagemanager.image.loader;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.dianping.imagemanager.animated.AnimatedImageDecoder;
import com.dianping.imagemanager.animated.webp.AnimatedWebpDecoder;
import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.imagemanager.utils.ImageTypeHelper;
import com.dianping.imagemanager.utils.downloadphoto.AssetImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

class AssetImageLoader extends ImageLoader<AssetImageRequest, AssetSession> {

    // 任务线程体系参数
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors, the pool keeps 5 core threads and allows up to 9.
     */
    public static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    public static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * Stays null if the application context was missing at construction; every open then throws,
     * which getContentFromAssets catches and reports as ERROR_CODE_EXCEPTION.
     */
    AssetManager assetManager;

    /**
     * Class for initialization-on-demand Holder idom
     */
    private static class AssetImageLoaderInnerClass {
        /**
         * The JVM initializes this holder class once, on the first getInstance call, which makes
         * creation lazy and thread-safe without locking.
         */
        static final AssetImageLoader INSTANCE = new AssetImageLoader();
    }

    /**
     * 单例模式
     */
    public static AssetImageLoader getInstance() {
        return AssetImageLoaderInnerClass.INSTANCE;
    }

    private AssetImageLoader() {
        super(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE);
        try {
            // A missing application context is only logged, so the singleton is still created.
            assetManager = DPImageEnvironment.getInstance().applicationContext.getAssets();
        } catch (NullPointerException e) {
            CodeLogUtils.e(AssetImageLoader.class,"DPImageEnvironment.applicationContext == null, isInited="+ DPImageEnvironment.getInstance().inited);
        }
    }

    @Override
    public AssetSession createSession() {
        return new AssetSession();
    }

    @Override
    protected void startTask(AssetSession session) {
        AssetImageTask task = new AssetImageTask(session);
        submitTask(task);
    }

    @Override
    protected void abortTask(AssetSession session) {
        // Only marks the session finished; a queued task sees this and returns without reading,
        // but a task already running is not interrupted.
        session.setState(SessionState.FINISHED);
    }

    /**
     * 针对于需要立刻得到加载结果
     */
    @Override
    protected DownloadContent syncRequire(AssetImageRequest request) {
        // Runs on the caller's thread; prepareFinalResult is applied only to a successful load,
        // and failures are returned as loaded.
        DownloadContent downloadContent = getContentFromAssets(request.getContentType(),
                request.imageUri().getUriWithoutPrefix(),
                request.getWidth(),
                request.getHeight(),
                request.isARGB8888());

        if(downloadContent != null && downloadContent.isSucceed()){
            downloadContent = prepareFinalResult(request, downloadContent);
        }

        return downloadContent;
    }

    class AssetImageTask extends BaseTask<AssetImageRequest, AssetSession> {
        public AssetImageTask(AssetSession session) {
            super(session);
        }

        @Override
        public void run() {
            if (session.getState() == SessionState.FINISHED) {
                return;
            }

            // The asset is read once, with the session's own size limits and config, and the
            // result is shared by every entry.
            DownloadContent downloadContent = getContentFromAssets(session.getContentType(),
                    session.getImageUri().getUriWithoutPrefix(),
                    session.getMaxWidth(),
                    session.getMaxHeight(),
                    session.isARGB8888());

            // Holds the session's monitor while its entries are walked, notified and removed, so
            // other code synchronizing on the session sees a consistent entry list.
            synchronized (session) {
                if (downloadContent == null || !downloadContent.isSucceed()) {
                    Iterator<SessionEntry<AssetImageRequest>> sessionEntryIterator;
                    for (sessionEntryIterator = session.getIterator();
                         sessionEntryIterator.hasNext(); ) {
                        SessionEntry sessionEntry = sessionEntryIterator.next();
                        // A missing result is turned into a fresh ERROR_CODE_DECODE_FAILED, so
                        // every entry receives some failure content.
                        sessionEntry.downloadContent = downloadContent != null ? downloadContent : new DownloadContent(ERROR_CODE_DECODE_FAILED);
                        notifyMessage(MESSAGE_FAILED, sessionEntry);
                        session.remove(sessionEntryIterator);
                    }
                } else {

                    for(Iterator<SessionEntry<AssetImageRequest>> iterator = session.getIterator(); iterator.hasNext(); ) {
                        SessionEntry<AssetImageRequest> sessionEntry = iterator.next();
                        // Each entry's result is derived from the shared content using that
                        // entry's own request, and then judged separately.
                        sessionEntry.downloadContent = prepareFinalResult(sessionEntry.request, downloadContent);

                        if (sessionEntry.downloadContent != null && sessionEntry.downloadContent.isSucceed()) {
                            notifyMessage(MESSAGE_FINISHED, sessionEntry);
                        } else {
                            notifyMessage(MESSAGE_FAILED, sessionEntry);
                        }
                        session.remove(iterator);
                    }
                }
            }
        }
    }

    DownloadContent getContentFromAssets(int contentType, String assetName, int maxWidth, int maxHeight, boolean isARGB8888) {
        DownloadContent downloadContent = null;
        InputStream inputStream = null;
        try {
            // 去掉开头的 '/'，AssetManager 只接受相对路径
            int pos = 0;
            // Leading slashes are stripped because AssetManager takes relative paths: "/img/a.png"
            // and "//img/a.png" both become "img/a.png".
            while (pos < assetName.length() && assetName.charAt(pos) == '/') {
                pos++;
            }
            String safeAssetName = assetName.substring(pos);

            inputStream = assetManager.open(safeAssetName);
            int maxBuffer = 16 * 1024;
            byte[] byteArray = null;
            ByteArrayOutputStream byteArrayOutputStream;

            if (inputStream != null) {
                int initSize = maxBuffer;
                // The buffer is presized from available() plus 4096: 50,000 available bytes give
                // 54,096, and otherwise 16 KB is used.
                if (inputStream.available() > 0) {
                    initSize = inputStream.available() + 4096;
                }

                byteArrayOutputStream = new ByteArrayOutputStream(initSize);
                byte[] temp = new byte[maxBuffer];
                int len;
                while ((len = inputStream.read(temp, 0, temp.length)) != -1) {
                    byteArrayOutputStream.write(temp, 0, len);
                }
                byteArrayOutputStream.flush();
                byteArray = byteArrayOutputStream.toByteArray();
            }

            if (byteArray != null) {
                ImageTypeHelper.ImageType type = ImageTypeHelper.getType(byteArray);

                // The type is detected only when the caller asked for the default; an unrecognized
                // format stays TYPE_IMAGE_DEFAULT and still goes to decodeBitmap.
                if (contentType == DownloadContent.TYPE_IMAGE_DEFAULT) {
                    switch (type) {
                        case JPEG:
                        case PNG:
                        case PNG_A:
                        case BMP:
                        case SIMPLE_WEBP:
                        case LOSSLESS_WEBP:
                        case EXTENDED_WEBP_WITH_ALPHA:
                            contentType = DownloadContent.TYPE_IMAGE;
                            break;
                        case GIF:
                            contentType = DownloadContent.TYPE_GIF;
                            break;
                        case ANIMATED_WEBP:
                            contentType = DownloadContent.TYPE_ANIMATED_WEBP;
                            break;
                    }
                }
                if (contentType == DownloadContent.TYPE_IMAGE || contentType == DownloadContent.TYPE_IMAGE_DEFAULT) {
                    downloadContent = decodeBitmap(byteArray, type, assetName, maxWidth, maxHeight, isARGB8888);
                } else if (contentType == DownloadContent.TYPE_GIF || contentType == DownloadContent.TYPE_ANIMATED_WEBP) {
                    // Animated formats keep their raw bytes here and are not decoded in this
                    // class.
                    downloadContent = new DownloadContent(true, contentType)
                            .setImageType(type)
                            .setAnimatedImageData(byteArray);
                }

                downloadContent.setContentSource(DownloadContent.SOURCE_ASSET);
            } else {
                downloadContent = new DownloadContent(ERROR_CODE_NULL_ASSET_DATA);
            }
        } catch (Exception e) {
            e.printStackTrace();
            downloadContent = new DownloadContent(ERROR_CODE_EXCEPTION);
        } finally {
            // Closed in finally, so the stream is released on success, on an empty asset and after
            // any exception.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return downloadContent;
    }

    DownloadContent decodeBitmap(byte[] byteArray, ImageTypeHelper.ImageType type, String assetName,
                                        int maxWidth, int maxHeight, boolean isARGB8888) {
        DownloadContent downloadContent;

        if (byteArray == null) {
            return new DownloadContent(ERROR_CODE_EMPTY_TARGET);
        }

        int degree = 0;
        int sampleSize = 1;
        Bitmap src = null;

        int originalWidth = 0;
        int originalHeight = 0;
        float scaleFactor = -1f;
        try {
            // An animated WebP requested as a still image yields only its first frame, with no
            // subsampling; the later downscale still applies.
            if (type == ImageTypeHelper.ImageType.ANIMATED_WEBP) {
                AnimatedImageDecoder animatedImageDecoder = new AnimatedWebpDecoder();
                animatedImageDecoder.read(byteArray);
                animatedImageDecoder.setFirstFrameCacheKey(assetName);
                src = animatedImageDecoder.getFirstFrame();
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This bounds-only pass fills outWidth and outHeight without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);

                options.inPreferredConfig = isARGB8888 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

                if (type == ImageTypeHelper.ImageType.JPEG) {
                    degree = readPictureDegree(byteArray);
                }
                // For 90 and 270 degrees, width and height are swapped so the sizes below are in
                // display orientation.
                if (degree == 0 || degree == 180) {
                    originalWidth = options.outWidth;
                    originalHeight = options.outHeight;
                } else {
                    originalWidth = options.outHeight;
                    originalHeight = options.outWidth;
                }

                if (maxWidth > 0 && maxHeight > 0) {
                    // The ratio is taken on the side that still covers both limits: 4000x3000 with
                    // a 400x400 limit gives 4000*400 > 3000*400, so 3000/400 = 7.5 truncates to 7.
                    // A source smaller than the limit gives 0, which BitmapFactory treats like 1.
                    sampleSize = (int)(originalWidth * maxHeight > originalHeight * maxWidth ?
                            ((float)originalHeight / (float)maxHeight) : ((float)originalWidth / (float)maxWidth));
                } else if (maxWidth > 0) {
                    sampleSize = (int)((float)originalWidth / (float)maxWidth);
                } else if (maxHeight > 0) {
                    sampleSize = (int)((float)originalHeight / (float)maxHeight);
                }

                options.inSampleSize = sampleSize;
                options.inJustDecodeBounds = false;
                src = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
            }
        } catch (OutOfMemoryError e) {
            errorMonitor(ERROR_CODE_DECODE_OOM, assetName);
            downloadContent = new DownloadContent(ERROR_CODE_DECODE_OOM).setImageType(type);
            downloadContent.originalWidth = originalWidth;
            downloadContent.originalHeight = originalHeight;
            return downloadContent;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (src == null) {
            downloadContent = new DownloadContent(ERROR_CODE_DECODE_FAILED).setImageType(type);
            downloadContent.originalWidth = originalWidth;
            downloadContent.originalHeight = originalHeight;
            return downloadContent;
        }

        Bitmap temp = src;
        try {
            float width;
            float height;
            if(degree == 0 || degree == 180){
                width = src.getWidth();
                height = src.getHeight();
            }else{
                width = src.getHeight();
                height = src.getWidth();
            }

            float scaleX = 1.0f;
            float scaleY = 1.0f;

            if (maxWidth > 0) {
                scaleX = ((float) maxWidth) / width;
            }
            if (maxHeight > 0) {
                scaleY = ((float) maxHeight) / height;
            }
            // The larger factor keeps the result covering both limits: 1000x750 with a 400x400
            // limit gives 0.4 and 0.533, so 0.533 yields about 533x400. Only factors below 1 are
            // applied, so images are never enlarged.
            scaleFactor = Math.max(scaleY, scaleX);

            Matrix matrix = new Matrix();
            if (scaleFactor < 1.0f) {
                matrix.postScale(scaleFactor, scaleFactor);
            }

            if (degree != 0) {
                matrix.postRotate(degree);
            }

            if (scaleFactor < 1.0f || degree != 0) {
                // This creates a new bitmap, so the original is recycled unless createBitmap
                // returned the same one.
                src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
                if (temp != src) {
                    temp.recycle();
                }
            }
        } catch (Throwable e) {
            // If scaling or rotating throws, including an OutOfMemoryError, a fixed 700x700 copy
            // is made, ignoring aspect and rotation; if that also fails,
            // ERROR_CODE_SCALE_AND_ROTATE_FAILED is returned.
            try {
                src = Bitmap.createScaledBitmap(temp, 700, 700, true);
            } catch (Throwable throwable) {
                downloadContent = new DownloadContent(ERROR_CODE_SCALE_AND_ROTATE_FAILED).setImageType(type);
                downloadContent.originalWidth = originalWidth;
                downloadContent.originalHeight = originalHeight;
                return downloadContent;
            }
        }

        downloadContent = new DownloadContent(true, DownloadContent.TYPE_IMAGE)
                .setDecodedBitmap(src)
                .setImageType(type);
        downloadContent.originalWidth = originalWidth;
        downloadContent.originalHeight = originalHeight;
        // scale combines the subsample with the matrix factor: a sampleSize of 7 and a scaleFactor
        // of 0.5 give 14, while a sampleSize of 0 with no downscale gives 1.
        downloadContent.scale = (float)Math.max(sampleSize, 1) / (scaleFactor > 0f && scaleFactor < 1.0f ? scaleFactor : 1.0f);
        return downloadContent;
    }
}
