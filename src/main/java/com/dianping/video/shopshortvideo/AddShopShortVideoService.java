/*
 * Uploads shop short videos one at a time on a background thread and reports progress through a
 * single system notification. uploadShopShortVideo queues a task that handles each video of an
 * item in turn. The task compresses the video through VideoUtils, reads its metadata and saves a
 * cover frame when none is set. It then posts the file as a multipart POST, and the item's status,
 * a notification and, on success, a local broadcast report the outcome. notify and its delayed
 * cancel thread share notifySeq under syncLock, so a success notification is cleared only if
 * nothing newer was posted since.
 */
package com.dianping.video.shopshortvideo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.app.DPApplication;
import com.dianping.base.util.web.JsonUtils;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.dataservice.StringInputStream;
import com.dianping.dataservice.http.BasicHttpRequest;
import com.dianping.dataservice.http.HttpResponse;
import com.dianping.nvnetwork.util.FormInputStream;
import com.dianping.util.ChainInputStream;
import com.dianping.util.Log;
import com.dianping.util.encrypt.Md5;
import com.dianping.util.exception.ExceptionUtil;
import com.dianping.video.model.UploadShopShortVideoItem;
import com.dianping.video.model.UploadVideoData;
import com.jla.photo.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Process-wide singleton: the constructor is private, so callers reach the one instance through
 * getInstance.
 */
public class AddShopShortVideoService {

    private static final String TAG = "AddShopShortVideoService";
    /**
     * Single-thread executor, so tasks from submit and uploadShopShortVideo run in the order
     * queued and never in parallel.
     */
    private ExecutorService mUGCExecutor;
    private String uploadUrl = "https://upload.example/education/saveVideoLibrary";

    private NotificationManager notifyManager;
    /**
     * Number of notifications posted so far, raised under syncLock in notify; a delayed cancel
     * thread compares it with the value it recorded to tell whether a newer notification replaced
     * the success one.
     */
    private int notifySeq;

    /**
     * Every state uses this one id, so each notify call replaces the previous notification instead
     * of adding another.
     */
    private static final int UPLOADSHOPSHORTVIDEO_NOTIFY_ID = TAG.hashCode();

    /**
     * State values for notify; only these three have a case there.
     */
    private static final int UPLOADSHOPSHORTVIDEO_STATUS_UPLOADING = 1;
    private static final int UPLOADSHOPSHORTVIDEO_STATUS_SUCCESS = 2;
    private static final int UPLOADSHOPSHORTVIDEO_STATUS_FAILED = 3;

    /**
     * DPApplication must already be set up, since the notification service is fetched from the
     * application instance here.
     */
    private AddShopShortVideoService() {
        mUGCExecutor = Executors.newSingleThreadExecutor();
        notifyManager = (NotificationManager) DPApplication.instance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void submit(Runnable task) {
        mUGCExecutor.submit(task);
    }

    /**
     * Guards notifySeq and the post-or-cancel calls on notifyManager across the executor thread
     * and the cancel threads.
     */
    private final static Object syncLock = new Object();

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and class
     * initialisation makes that happen once.
     */
    private static class AddShopShortVideoServiceInner {
        public static AddShopShortVideoService INSTANCE = new AddShopShortVideoService();
    }

    public static AddShopShortVideoService getInstance() {
        return AddShopShortVideoServiceInner.INSTANCE;
    }

    /**
     * Returns at once; the work runs later on mUGCExecutor and reports only through the item's
     * status, notifications and a broadcast.
     */
    public void uploadShopShortVideo(final Context context, final UploadShopShortVideoItem item) {
        final Runnable uploadShopShortVideoTask = new Runnable() {

            @Override
            public void run() {
                item.setStatus(UploadShopShortVideoItem.STATUS_SUBMITTING);
                boolean result = false;
                String message = null;
                MediaMetadataRetriever mmr = null;
                try {
                    // The item passes through SUBMITTING to SUBMITTING_PROGRESS before any video
                    // work starts.
                    item.setStatus(UploadShopShortVideoItem.STATUS_SUBMITTING_PROGRESS);
                    // Starts true so an item with no videos ends in success; each later pass
                    // requires every earlier video to have succeeded.
                    result = true;
                    for (final UploadVideoData video : item.mVideos) {
                        // compressVideo runs before the skip check below and may swap videoPath
                        // for a transcoded file; if it fails, or an earlier video failed, the loop
                        // stops and the item fails.
                        if (result && VideoUtils.compressVideo(context, video)) {
                            // Videos without a path, or already carrying a videoKey, are left
                            // untouched and keep the running result.
                            if (video.videoPath == null || video.videoKey != null) {
                                continue;
                            }
                            // get basic meta data
                            mmr = new MediaMetadataRetriever();
                            mmr.setDataSource(video.videoPath);
                            // Format is the text after the last dot, e.g. "/a/b/clip.mp4" gives
                            // "mp4"; with no dot, format keeps its old value.
                            if (video.videoPath.lastIndexOf(".") != -1) {
                                video.format = video.videoPath.substring(video.videoPath
                                        .lastIndexOf(".") + 1);
                            }
                            // Each numeric field is parsed in its own try, so a missing or
                            // non-numeric value leaves only that field unchanged instead of
                            // failing the upload.
                            try {
                                video.width = Integer.parseInt(mmr
                                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                video.height = Integer.parseInt(mmr
                                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // bitrate
                            video.bitRate = mmr
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);

                            try {
                                video.duration = Long.parseLong(mmr
                                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // size
                            video.size = new File(video.videoPath).length();
                            // Logs the size in whole kilobytes, e.g. 2,500,000 bytes logs 2441.
                            Log.d("videosize", video.size/1024+"");

                            // get cover
                            if (TextUtils.isEmpty(video.coverPath)) {
                                // With no time given, the retriever picks a representative frame,
                                // which becomes the cover.
                                Bitmap frame = mmr.getFrameAtTime();

                                // A timestamped name in the app's private "upload" directory keeps
                                // covers of different videos apart.
                                File coverFile = new File(context.getDir("upload", 0),
                                        "cover" + System.currentTimeMillis() + ".jpg");

                                result = com.dianping.util.image.VideoUtils.saveToFile(
                                        frame, coverFile);
                                // A failed save clears coverPath and sets result to false, which
                                // skips this video's upload; the next pass then stops the loop and
                                // fails the item.
                                video.coverPath = result ? coverFile.getAbsolutePath() : null;
                            }
                            // Released and nulled here so the finally block only has to release a
                            // retriever left open by an exception.
                            mmr.release();
                            mmr = null;
                            if (result) {
                                //项目信息正常，开始视频上传

                                AddShopShortVideoService.this.notify(UPLOADSHOPSHORTVIDEO_STATUS_UPLOADING,null);
                                // The whole video file is held in memory for hashing and sending.
                                ByteArrayInputStream videoByteArrayInputStream = VideoUtils.getByteArrayInputStream(new File(video.videoPath));
                                Random r = new Random(System.currentTimeMillis());
                                // The same random boundary opens each part and, followed by "--",
                                // closes the body.
                                final String boundary = "----------ANDRIOD_"
                                        + Long.toString(r.nextLong());

                                final ArrayList<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();
                                headers.add(new BasicNameValuePair("connection", "keep-alive"));
                                headers.add(new BasicNameValuePair("Charsert", "UTF-8"));
                                headers.add(new BasicNameValuePair("Content-Type",
                                        "multipart/form-data; boundary=" + boundary));
                                // The account service is read when the task runs, so the cookie
                                // belongs to whichever account is current at that moment.
                                headers.add(new BasicNameValuePair("Cookie", "edper=" + DPApplication.instance().accountService().edper()));

                                StringBuilder sb = new StringBuilder();
                                // Video part opening: boundary line, part headers, then a blank
                                // line before the raw bytes.
                                sb.append("--").append(boundary).append("\r\n");
                                sb.append(
                                        "Content-Disposition: form-data; name=\"video\"; filename=\"video\"")
                                        .append("\r\n");
                                sb.append("Content-Type: video/mpeg4\r\n");
                                sb.append("\r\n");

                                StringInputStream s1 = new StringInputStream(sb.toString());

                                sb = new StringBuilder();
                                // The leading CRLF ends the video bytes before the next boundary
                                // line.
                                sb.append("\r\n");
                                sb.append("--").append(boundary).append("\r\n");
                                sb.append(
                                        "Content-Disposition: form-data; name=\"be_data\"; filename=\"be_data\"")
                                        .append("\r\n");
                                sb.append("Content-Type: application/octet-stream\r\n");
                                sb.append("Content-Transfer-Encoding: binary\r\n");
                                sb.append("\r\n");

                                StringInputStream s2 = new StringInputStream(sb.toString());

                                HashMap<String, String> mapParam = new HashMap<>();
                                // videoUnique is the MD5 of the video bytes; chunk 0 of 1 marks
                                // the file as sent in one piece.
                                mapParam.put("videoUnique", Md5.md5(videoByteArrayInputStream).md5);
                                mapParam.put("chunk", "0");
                                mapParam.put("chunks", "1");
                                FormInputStream newParams = new FormInputStream(mapParam);

                                sb = new StringBuilder();
                                sb.append("\r\n");
                                // A boundary with a trailing "--" ends the multipart body.
                                sb.append("--").append(boundary).append("--").append("\r\n");

                                StringInputStream s3 = new StringInputStream(sb.toString());

                                // Body order: video part headers, video bytes, be_data part
                                // headers, form fields, closing boundary.
                                ChainInputStream in = new ChainInputStream(s1, videoByteArrayInputStream, s2, newParams, s3);

                                BasicHttpRequest req = new BasicHttpRequest(uploadUrl, "POST", in, headers);
                                // execSync blocks the executor thread until the response arrives,
                                // so later queued uploads wait behind it.
                                HttpResponse resp = DPApplication.instance().httpService().execSync(req);
                                // A transport error fails this video; otherwise the reply must
                                // hold a "msg" object, and getJSONObject throws when it is
                                // missing, which the outer catch turns into failure.
                                if (resp.error() != null) {
                                    result = false;
                                    Log.w(TAG, "submitvideo.bin failed message=" + message);
                                } else {
                                    JSONObject msgObj = JsonUtils.bytesToJSONObject(
                                            (byte[]) resp.result());
                                    JSONObject dataObj = msgObj.getJSONObject("msg");
                                    result = true;
                                }

                                try {
                                    in.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            result = false;
                            break;
                        }
                    }

                } catch (Exception e) {
                    // Any exception from metadata reads, the request or reply parsing ends the
                    // loop and marks the item failed.
                    e.printStackTrace();
                    NovaCodeLog.e(AddShopShortVideoService.class, "AddShopShortVideo",
                            ExceptionUtil.throwable2string(e));
                    result = false;
                } finally {
                    // Success clears the item, marks it succeeded and broadcasts locally; failure
                    // keeps the item's content, marks it failed and updates its edit time.
                    if (result) {
                        AddShopShortVideoService.this.notify(UPLOADSHOPSHORTVIDEO_STATUS_SUCCESS, message);

                        item.clear();
                        item.setStatus(UploadShopShortVideoItem.STATUS_SUCCEED);
                        Intent intent = new Intent("com.dianping.action.ADDSHOPSHORTVIDEOS");
                        LocalBroadcastManager.getInstance(
                                DPApplication.instance().getBaseContext()).sendBroadcast(intent);
                    } else {
                        AddShopShortVideoService.this.notify(UPLOADSHOPSHORTVIDEO_STATUS_FAILED, message);
                        item.setStatus(UploadShopShortVideoItem.STATUS_FAILED);
                        item.updateEditTime();
                    }
                    Log.d(TAG, "finish this upload shop video in result=" + result);
                    // Handles an exception thrown between creating a retriever and its normal
                    // release.
                    if (mmr != null) {
                        try {
                            mmr.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        submit(uploadShopShortVideoTask);
    }

    /**
     * after exec uploadShopShortVideoTask , to notify
     */
    private void notify(int uploadShopShortVideoItemState, String meesage) {
        String text = null;
        int drawableId = 0;
        // The intent stays empty for uploading and success; only the failure case gives it an
        // action, so tapping a failure opens the drafts link.
        Intent intent = new Intent();
        Bitmap bitmap = ((BitmapDrawable) DPApplication.instance().getResources().getDrawable(R.drawable.dp_icon_60)).getBitmap();
        Notification.Builder notifyBuilder = new Notification.Builder(DPApplication.instance());
        // True on Lollipop and later, where the white icon variants are used.
        boolean success = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        switch (uploadShopShortVideoItemState) {
            case UPLOADSHOPSHORTVIDEO_STATUS_UPLOADING:
                text = "上传中";
                if (success) {
                    drawableId = R.drawable.ugc_notification_feed_uploading_white;
                } else {
                    drawableId = R.drawable.ugc_notification_feed_uploading;
                }
                break;
            case UPLOADSHOPSHORTVIDEO_STATUS_SUCCESS:
                // A non-empty message replaces the default success text.
                if (!TextUtils.isEmpty(meesage)){
                    text=meesage;
                }else{
                    text = "上传成功";
                }

                if (success) {
                    drawableId = R.drawable.ugc_notification_feed_upload_succeeded_white;
                } else {
                    drawableId = R.drawable.ugc_ic_feed_upload_succeeded;
                }
                // The success notification is removed after about 3 seconds unless a newer one
                // replaced it. A separate thread does this so the upload executor is not held up.
                final int postedSeq = notifySeq + 1;
                // notify raises notifySeq just before posting, so postedSeq is the value that post
                // leaves behind: with notifySeq at 4, postedSeq is 5, the post sets 5, and the
                // cancel runs only if no later notify has raised it to 6.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The check and the cancel share syncLock with notify's raise-and-post, so
                        // no newer notification can slip in between them.
                        synchronized (syncLock) {
                            if (notifySeq == postedSeq) {
                                notifyManager.cancel(UPLOADSHOPSHORTVIDEO_NOTIFY_ID);
                            }
                        }
                    }
                }).start();
                break;

            case UPLOADSHOPSHORTVIDEO_STATUS_FAILED:
                if (!TextUtils.isEmpty(meesage)){
                    text=meesage;
                }else{
                    text = "上传失败";
                }
                if (success) {
                    drawableId = R.drawable.ugc_notification_feed_upload_failed_white;
                } else {
                    drawableId = R.drawable.ugc_notification_feed_upload_failed;
                }
                // Starts the drafts screen in a new task, since the pending intent fires from
                // outside any activity.
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("dianping://drafts"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
        }
        // Only the failure notification auto-cancels on tap; success relies on the delayed cancel,
        // and uploading stays until replaced.
        notifyBuilder.setTicker(text)
                .setContentIntent(PendingIntent.getActivity(DPApplication.instance(), 0, intent, 0))
                .setContentTitle("点评管家")
                .setContentText(text)
                .setSmallIcon(drawableId)
                .setAutoCancel(uploadShopShortVideoItemState == UPLOADSHOPSHORTVIDEO_STATUS_FAILED)
                .setLargeIcon(bitmap);
        Notification notification = notifyBuilder.getNotification();
        // Raising the count and posting together under syncLock keeps notifySeq in step with the
        // posts that cancel threads compare against.
        synchronized (syncLock) {
            notifySeq++;
            notifyManager.notify(UPLOADSHOPSHORTVIDEO_NOTIFY_ID, notification);
        }
    }
}
