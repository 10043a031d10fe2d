/*
 * Loads images from local files on a worker pool sized from the CPU count, optionally swapping a
 * gallery image for its MediaStore thumbnail. For asynchronous loads, startTask submits a
 * LocalImageTask. The task reads the file once at the session's largest requested size, then,
 * under the session lock, adapts the result for each waiting entry, notifies that entry and
 * removes it. syncRequire runs the same disk read on the calling thread for a single request.
 * getContentFromDisk serves both paths and returns a decoded bitmap, animated data or a bare file
 * path.
 */
package com.dianping.imagemanager.image.loader;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.imagemanager.utils.ImageTypeHelper;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.dianping.imagemanager.utils.downloadphoto.LocalImageRequest;

import java.io.File;
import java.util.Iterator;

/**
 * LocalImageLoader
 * This loader will fetch image from local files
 *
 */

class LocalImageLoader extends ImageLoader<LocalImageRequest,LocalSession> {

    private static final String TAG = "LocalImageLoader";

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * With 4 processors the pool gets 5 core and 9 maximum threads.
     */
    public static final int CORE_POOL_SIZE = CPU_COUNT + 1;

    public static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    private ContentResolver contentResolver;

    /**
     * holder class singleton
     */
    public static LocalImageLoader getInstance(){
        return LocalImageLoaderInnerClass.INSTANCE;
    }

    private static class LocalImageLoaderInnerClass {
        static final LocalImageLoader INSTANCE = new LocalImageLoader();
    }

    /**
     * If the environment has no application context yet, the NullPointerException is logged and
     * contentResolver stays null, which later turns off the thumbnail lookup.
     */
    private LocalImageLoader(){
        super(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE);
        try {
            contentResolver = DPImageEnvironment.getInstance().applicationContext.getContentResolver();
        } catch (NullPointerException exception) {
            CodeLogUtils.e(LocalImageLoader.class, "DPImageEnvironment.applicationContext == null, isInited=" + DPImageEnvironment.getInstance().inited);
        }
    }

    @Override
    public LocalSession createSession(){
        return new LocalSession();
    }

    @Override
    protected void startTask(LocalSession session){
        LocalImageTask task = new LocalImageTask(session);
        submitTask(task);
    }

    /**
     * Only flags the session and sends no callbacks; a task still waiting to run sees FINISHED at
     * the start of run and returns.
     */
    @Override
    protected void abortTask(LocalSession session){
        // mark the session as finished so a pending task skips it
        session.setState(SessionState.FINISHED);
        // no extra work
    }

    /**
     * Uses the request's own width and height. prepareFinalResult runs only on success, so a
     * failure comes back exactly as getContentFromDisk built it.
     */
    @Override
    protected DownloadContent syncRequire(LocalImageRequest req) {
        DownloadContent downloadContent = getContentFromDisk(req.getContentType(), req.imageUri().getUriWithoutPrefix(), req.getImageId(), req.getWidth(), req.getHeight(), req.isARGB8888());
        if (downloadContent != null && downloadContent.isSucceed()) {
            downloadContent = prepareFinalResult(req, downloadContent);
        }
        return downloadContent;
    }

    /**
     * An empty path or a missing file fails early with its own error code and no content source.
     * Otherwise, every branch's result gets SOURCE_DISK_FILE at the end.
     */
    DownloadContent getContentFromDisk(int contentType, String filePath, int thumbImageId, int targetWidth, int targetHeight, boolean isARGB8888) {
        DownloadContent downloadContent;
        if (TextUtils.isEmpty(filePath)) {
            downloadContent = new DownloadContent(ERROR_CODE_EMPTY_TARGET);
        } else if (!new File(filePath).exists()) {
            downloadContent = new DownloadContent(ERROR_CODE_FILE_NOT_EXIST);
        } else {
            int decodeType = contentType;

            // The type is sniffed from the file even when the caller fixed the content type,
            // because the bitmap branch needs it for the orientation check and for decodeBitmap.
            ImageTypeHelper.ImageType imageType = ImageTypeHelper.getType(filePath);
            // Only TYPE_IMAGE_DEFAULT is refined. A GIF becomes TYPE_GIF, an animated WebP becomes
            // TYPE_ANIMATED_WEBP and the listed static formats become TYPE_IMAGE. Any other type
            // keeps TYPE_IMAGE_DEFAULT, which still takes the bitmap branch below.
            if (contentType == DownloadContent.TYPE_IMAGE_DEFAULT) {
                switch (imageType) {
                    case GIF:
                        decodeType = DownloadContent.TYPE_GIF;
                    break;
                    case ANIMATED_WEBP:
                        decodeType = DownloadContent.TYPE_ANIMATED_WEBP;
                    break;
                    case JPEG:
                    case PNG:
                    case PNG_A:
                    case BMP:
                    case LOSSLESS_WEBP:
                    case SIMPLE_WEBP:
                    case EXTENDED_WEBP_WITH_ALPHA: {
                        decodeType = DownloadContent.TYPE_IMAGE;
                    }
                    break;
                    default:
                    break;
                }
            }

            if (decodeType == DownloadContent.TYPE_IMAGE || decodeType == DownloadContent.TYPE_IMAGE_DEFAULT) {
                String tempPath = filePath;
                int direction = 0;
                boolean isThumb = false;
                // Orientation is read only for JPEG files; every other type keeps direction 0 and
                // is never rotated.
                if (imageType == ImageTypeHelper.ImageType.JPEG) {
                    direction = readPictureDegree(filePath);
                }

                Cursor cursor = null;
                // With a positive image id and a resolver, MediaStore is asked for that image's
                // thumbnail. A thumbnail that exists as a regular file is decoded instead of the
                // original. On a query error the stack trace is printed and the original path is
                // kept, and the cursor is closed in every case.
                if (thumbImageId > 0 && contentResolver != null) {
                    try {
                        String[] thumbColumns = {MediaStore.Images.Thumbnails.DATA, MediaStore.Images.Thumbnails.IMAGE_ID};
                        cursor = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, MediaStore.Images.Thumbnails.IMAGE_ID + "=" + thumbImageId, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            String localPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                            File f = new File(localPath);
                            if(f.exists() && f.isFile()) {
                                tempPath = localPath;
                                isThumb = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

                // Passes both the path to decode, which may be the thumbnail, and the original
                // file path.
                downloadContent = decodeBitmap(tempPath, imageType, filePath, targetWidth, targetHeight, isARGB8888);
                // check isThumb if rotate bitmap
                if (isThumb && direction != 0 && downloadContent != null && downloadContent.isSucceed()) {
                    Matrix ma = new Matrix();
                    Bitmap temp = downloadContent.getDecodedBitmap();

                    ma.setRotate(direction, temp.getWidth() / 2F, temp.getHeight() / 2F);
                    Bitmap newBitamp = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), ma, false);
                    // createBitmap can hand back the same instance, and recycling it then would
                    // leave the stored bitmap unusable.
                    if (newBitamp != temp) {
                        // recycle old bitmap, to save memory
                        temp.recycle();
                    }
                    downloadContent.setDecodedBitmap(newBitamp);
                }
            } else if (decodeType == DownloadContent.TYPE_GIF || decodeType == DownloadContent.TYPE_ANIMATED_WEBP) {
                // Animated images are not decoded here; the result holds the animated data, the
                // sniffed type and the file path.
                downloadContent = new DownloadContent(true, decodeType)
                        .setAnimatedImageData(getAnimatedImageDataFromFile(filePath))
                        .setImageType(imageType)
                        .setRawFilePath(filePath);
            } else if (decodeType == DownloadContent.TYPE_VIDEO) {
                // Video, like any other content type below, is reported as a success that carries
                // only the file path.
                downloadContent = new DownloadContent(true, DownloadContent.TYPE_VIDEO)
                        .setRawFilePath(filePath);
            } else {
                downloadContent = new DownloadContent(true, decodeType).setRawFilePath(filePath);
            }

            downloadContent.setContentSource(DownloadContent.SOURCE_DISK_FILE);
        }

        return downloadContent;
    }

    class LocalImageTask extends BaseTask<LocalImageRequest,LocalSession>{

        public LocalImageTask(LocalSession session) {
            super(session);
        }

        @Override
        public void run(){
            // Sessions aborted before this task ran are skipped without any callback.
            if(session.getState() == SessionState.FINISHED)
                return;
            // The thumbnail id comes from the first request only, while width, height and ARGB8888
            // are the aggregates over all entries.
            int imageid = session.peekRequest.getImageId();
            DownloadContent downloadContent =
                    getContentFromDisk(session.getContentType(), session.getImageUri().getUriWithoutPrefix(),
                            imageid, session.getMaxWidth(), session.getMaxHeight(), session.isARGB8888());

            // Holding the session's monitor stops add and remove, both synchronized on it, from
            // changing the queue while results are handed out. The disk read above stays outside
            // the lock.
            synchronized(session) {
                if(downloadContent != null && downloadContent.isSucceed()) {
                    downloadContent.setContentSource(DownloadContent.SOURCE_DISK_FILE);
                    Iterator<SessionEntry<LocalImageRequest>> iterator = session.getIterator();
                    while (iterator.hasNext()) {
                        SessionEntry<LocalImageRequest> sessionEntry = iterator.next();
                        // Each entry gets its own prepareFinalResult from the one shared read, so
                        // one entry can fail while others succeed.
                        sessionEntry.downloadContent = prepareFinalResult(sessionEntry.request, downloadContent);
                        if (sessionEntry.downloadContent == null || !sessionEntry.downloadContent.isSucceed()) {
                            notifyMessage(MESSAGE_FAILED, sessionEntry);
                        } else {
                            notifyMessage(MESSAGE_FINISHED, sessionEntry);
                        }
                        // Removing the last entry marks the session FINISHED and reports it empty
                        // to the helper.
                        session.remove(iterator);
                    }
                } else {
                    Iterator<SessionEntry<LocalImageRequest>> iterator = session.getIterator();
                    while(iterator.hasNext()) {
                        SessionEntry sessionEntry = iterator.next();
                        // A null result becomes ERROR_CODE_DECODE_FAILED. The same failed content
                        // object goes to every entry, with its raw path set to the session's
                        // origin URL.
                        sessionEntry.downloadContent = downloadContent != null ?
                                    downloadContent : new DownloadContent(ERROR_CODE_DECODE_FAILED);
                        sessionEntry.downloadContent.setRawFilePath(session.getOriginUrl());
                        notifyMessage(MESSAGE_FAILED, sessionEntry);
                        session.remove(iterator);
                    }

                }
            }
        }
    }
}
