/*
 * Lists the device's videos from the media store in a four-column grid and lets the user pick one
 * to hand to a follow-up screen. Once storage permission is present or granted, loadVideos shows a
 * progress dialog, starts FetchVideosTask on a new thread to fill mVideoData, and registers a
 * local receiver that closes the screen on a finish action. The task posts MSG_VIDEO_READY to
 * SelectVideoHandler, which on the main thread shows the grid or the empty view and dismisses the
 * dialog. Tapping a tile checks format and duration limits from SelectVideoUtil and opens an edit
 * or upload screen for result, whose OK result is passed back to this screen's caller.
 */
package com.dianping.video.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.base.app.NovaActivity;
import com.dianping.util.PermissionCheckHelper;
import com.dianping.utils.JlaPermissionHelper;
import com.dianping.video.util.SelectVideoUtil;
import com.dianping.video.widget.VideoCoverImageView;
import com.jla.photo.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SelectVideoActivity extends NovaActivity {

    private static final String TAG = "SelectVideoActivity";
    private TextView mEmptyView;
    private RecyclerView mSelectVideoView;
    private BroadcastReceiver mFinishReceiver;

    /**
     * Holds the activity only through a weak reference, so a queued message does not keep a
     * destroyed activity reachable; a cleared reference makes the message a no-op.
     */
    private static class SelectVideoHandler extends Handler {
        private final WeakReference<SelectVideoActivity> mInstance;

        SelectVideoHandler(SelectVideoActivity activity) {
            mInstance = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SelectVideoActivity activity = mInstance.get();
            //视频加载完毕
            if (activity != null && msg.what == MSG_VIDEO_READY) {
                // A finishing screen skips the refresh, so its grid is not rebuilt while it is
                // closing.
                if (activity.isFinishing()) {
                    Log.w(TAG, "activity is finishing");
                    return;
                }
                activity.refreshVideos();
                activity.dismissDialog();
            }

        }
    }

    /**
     * Built with the no-argument constructor during activity construction, so it is bound to the
     * creating thread's looper and handleMessage runs there rather than on the fetch thread.
     */
    private SelectVideoHandler mHandler = new SelectVideoHandler(this);

    /**
     * Filled by the fetch thread; the adapter is attached to the grid only after MSG_VIDEO_READY
     * arrives, once the scan has finished adding rows.
     */
    private final ArrayList<VideoData> mVideoData = new ArrayList<VideoData>();
    private final VideoGridAdapter mVideoAdapter = new VideoGridAdapter();
    public static final int MSG_VIDEO_READY = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 201 is used for both the edit and the upload screen; only an OK result is
        // forwarded with its data and ends this screen, other results leave the list open.
        if (requestCode == 201) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the first grant result is checked; if it is denied, loadVideos never runs, so no
        // dialog, no scan and no finish receiver.
        if (!JlaPermissionHelper.hasStoragePermission()) {
            JlaPermissionHelper.requestStoragePermission(new PermissionCheckHelper.PermissionCallbackListener() {
                @Override
                public void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        loadVideos();
                    }
                }
            });
        } else {
            loadVideos();
        }

        // The layout is set after loadVideos is called; this works because refreshVideos runs from
        // a handler message on this same thread, which cannot be handled before onCreate returns.
        setContentView(R.layout.activity_select_video);
        initViews();
    }

    /**
     * Each call starts a new scan thread and replaces mFinishReceiver with a newly registered
     * receiver.
     */
    private void loadVideos() {
        showProgressDialog("加载中");
        new Thread(new FetchVideosTask()).start();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.dianping.ugc.selectvideo.FINISH");
        mFinishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.dianping.ugc.selectvideo.FINISH".equals(intent.getAction())) {
                    finish();
                }
            }
        };
        // Registered with the local broadcast manager, so only broadcasts sent through that
        // in-process manager can close the screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(mFinishReceiver, filter);
    }

    private void initViews() {
        mSelectVideoView = (RecyclerView) findViewById(R.id.ugc_select_video_layout);
        // Four tiles per row.
        final RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 4);
        mSelectVideoView.setLayoutManager(layoutManager);

        mEmptyView = (TextView) findViewById(R.id.ugc_select_video_empty_view);
    }

    /**
     * The adapter is attached here rather than in initViews, so the grid only gets one when at
     * least one valid video was found; with zero videos the grid is hidden and the empty text
     * shown.
     */
    private void refreshVideos() {
        if (mVideoData.size() > 0) {
            mSelectVideoView.setVisibility(View.VISIBLE);
            mSelectVideoView.setAdapter(mVideoAdapter);
            if (mEmptyView.getVisibility() != View.GONE) {
                mEmptyView.setVisibility(View.GONE);
            }
        } else {
            mSelectVideoView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when loadVideos never ran, for example after a denied permission, so there is
        // nothing to unregister.
        if (mFinishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mFinishReceiver);
        }
    }

    /**
     * 视频ViewHodler
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        VideoCoverImageView thumbNailView;
        TextView videoDurationView;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }


    class VideoGridAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(SelectVideoActivity.this)
                    .inflate(R.layout.select_video_grid_item_layout, parent, false);

            ViewHolder vh = new ViewHolder(itemView);

            vh.thumbNailView = (VideoCoverImageView) itemView.findViewById(R.id.ugc_select_video_thumbnail_image);
            vh.thumbNailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            vh.videoDurationView = (TextView) itemView.findViewById(R.id.ugc_select_video_duration);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // With no cover bitmap the default thumbnail is shown and the video id and path are
            // handed to the view instead.
            final VideoData videoData = mVideoData.get(position);
            //如果bitmap不为空直接显示
            if (null != videoData.videoCover) {
                holder.thumbNailView.setImageBitmap(videoData.videoCover);
            } else {
                holder.thumbNailView.setImageResource(R.drawable.ugc_select_video_default_thumb_image);
                holder.thumbNailView.setVideoInfo(videoData.videoId, videoData.videoPath);
            }
            //点击选择视频
            holder.thumbNailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String videoPath = videoData.videoPath;
                    //初级检查，根据后缀名检查是否支持此格式
                    if (SelectVideoUtil.mSupportSuffix.contains("*." + videoData.getSuffix().toLowerCase())) {
                        // Duration is truncated to whole seconds, so 65900 ms counts as 65; longer
                        // than maxSec goes to the editor when editing is enabled, otherwise a
                        // toast; shorter than minSec gets a toast; values from minSec to maxSec
                        // inclusive go to the upload screen.
                        if ((int) (videoData.videoDuration / 1000) > SelectVideoUtil
                                .maxSec) {// 视频大于maxSec时
                            if (SelectVideoUtil.editAble) {
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("jla://editvideo"));
                                intent.putExtra("videoPath", videoPath);
                                startActivityForResult(intent, 201);
                            } else {
                                showShortToast("只能上传" + SelectVideoUtil.secondTOString(SelectVideoUtil.maxSec) + "以下的视频");
                            }
                        } else if ((int) (videoData.videoDuration / 1000) < SelectVideoUtil
                                .minSec) { //视频小于minSec时
                            showShortToast("只能上传" + SelectVideoUtil.secondTOString(SelectVideoUtil.minSec) + "以上的视频");


                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("jla://addshopshortvideo"));
                            intent.putExtra("videoPath", videoPath);
                            startActivityForResult(intent, 201);

                        }
                    } else {
                        showShortToast("不支持此格式视频");
                    }
                }
            });

            holder.videoDurationView.setText(millisTOString(videoData.videoDuration));
        }

        /**
         * Formats as zero-padded minutes and seconds: 125400 ms becomes 125 s, then 2 and 5,
         * giving 02:05; minutes are not capped, so 6000000 ms gives 100:00.
         */
        private String millisTOString(long millis) {
            int seconds = (int) (millis / 1000);
            int minute = seconds / 60;
            int second = seconds % 60;
            StringBuilder sb = new StringBuilder();
            if (minute < 10) sb.append("0");
            sb.append(minute).append(":");
            if (second < 10) sb.append("0");
            sb.append(second);
            return sb.toString();
        }

        @Override
        public int getItemCount() {
            return mVideoData.size();
        }
    }

    /**
     * 获取视频列表的后台线程
     */
    private class FetchVideosTask implements Runnable {

        @Override
        public void run() {
            Log.d(TAG, "fetch video start");
            ContentResolver cr = getContentResolver();
            // Reads path, id and duration for each external video, newest modification date first.
            String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION};
            String sortOrder = MediaStore.Video.Media.DATE_MODIFIED + " desc"; //用来排列视频按照时间顺序
            //视频列表的Cursor
            Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Checked per row so a closing screen stops the scan early; the cursor is
                    // closed before returning.
                    if (isFinishing()) {
                        Log.w(TAG, "activity is finishing");
                        cursor.close();
                        return;
                    }
                    VideoData videoData = new VideoData();
                    videoData.videoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    videoData.videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    videoData.videoDuration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    // Rows with zero or negative duration, a null path or a file no longer on disk
                    // are skipped.
                    if (videoData.isValid()) {
                        mVideoData.add(videoData);
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }

            // Also reached when the query returned null or no rows, in which case the message
            // still goes out and the empty view is shown.
            if (isFinishing()) {
                Log.w(TAG, "activity is finishing");
            } else {
                mHandler.sendEmptyMessage(MSG_VIDEO_READY);
            }
        }
    }

    /**
     * One media store row: id, file path and duration in milliseconds, plus an optional cover
     * bitmap used by the grid.
     */
    static class VideoData {

        public int videoId;
        public String videoPath;
        public long videoDuration;
        public Bitmap videoCover;
        public Boolean isSupportType = null;

        public boolean isValid() {
            // Touches the file system for each row, since it checks that the path still exists.
            return (videoDuration > 0 && videoPath != null && new File(videoPath).exists());
        }

        public String getSuffix() {
            // Returns the text after the last dot; a path without a dot has lastIndexOf of -1, so
            // the whole path comes back, and a null path gives an empty string.
            return videoPath != null ? videoPath.substring(videoPath.lastIndexOf(".") + 1) : "";
        }
    }

}
