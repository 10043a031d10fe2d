/*
 * Lets the user pick a time window of a local video and loops that range in the preview. The user
 * drags a strip of frame thumbnails under a fixed-width selection frame, and drags the frame's
 * left and right handles. Thumbnails are extracted on a background thread and handed to the
 * RecyclerView adapter through a main-thread Handler, one message per index. Positions are tracked
 * in strip pixels, where each thumbnail width stands for thumbTimeInterval milliseconds, and are
 * converted to milliseconds for the preview and to seconds for clipping. The done button clips the
 * range to a private temp MP4 and either returns it as a draft result or starts a follow-up page
 * whose OK result is passed back.
 */
package com.dianping.video.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.base.app.NovaActivity;
import com.dianping.base.widget.TitleBar;
import com.dianping.imagemanager.DPNetworkVideoView;
import com.dianping.imagemanager.video.VideoScaleType;
import com.dianping.util.TextUtils;
import com.dianping.util.ViewUtils;
import com.dianping.video.model.UploadVideoData;
import com.dianping.video.util.ClipUtil;
import com.dianping.video.util.SelectVideoUtil;
import com.dianping.widget.AdvertBannerView;
import com.jla.photo.R;

import java.io.File;
import java.io.IOException;

public class EditVideoActivity extends NovaActivity implements View.OnTouchListener {
    private static final String TAG = "EditVideoActivity";
    /**
     * One scaled frame per slot, filled in by the extraction thread; a slot stays null until its
     * frame arrives, or for good if no frame could be read.
     */
    private Bitmap[] mThumbNailDatas;
    private DPNetworkVideoView mVideoPreview;
    private ThumbNailViewAdapter mThumbNailViewAdapter;
    private RecyclerView videoThumbNailView;
    /**
     * Current left margin of the thumbnail strip in px; starts at 25dp, follows each strip drag
     * and is saved into the draft.
     */
    private int thumbViewInitLeftMargin;
    private View videoSelectLeftView;
    private View videoSelectRightView;

    /**
     * Handle margins snapshotted on ACTION_DOWN; used as the gesture's starting point on ACTION_UP
     * and as the fixed bound for the opposite handle during ACTION_MOVE.
     */
    private int mLeftSelectViewMargin;
    private int mRightSelectViewMargin;

    private View videoSelectTopLine;
    private View videoSelectBottomLine;


    private String editVideoPath;
    private boolean isFromAddVideoPage;
    /**
     * Number of thumbnail widths that make up the selection frame.
     */
    private static final int FIXEDFRAMETHUMB = 10;
    private int thumbNailItemWidth;
    /**
     * mDownPosX is the raw x at touch-down, used for the total strip drag on release; mDownPrePosX
     * is the x of the previous event, used for per-move deltas. The mSelect pair does the same for
     * the handles.
     */
    private float mDownPosX;
    private float mDownPrePosX;
    private float mSelectDownPosX;
    private float mSelectDownPrePosX;
    /**
     * Largest extra strip offset in px the clip start may take beyond the left handle: the
     * thumbnails past the first FIXEDFRAMETHUMB, times the item width.
     */
    private double maxVideoStartPlayPos;
    private int thumbViewMaxLeftMargin;
    /**
     * Lowest (negative) left margin the strip may scroll to, so that its right end still reaches
     * the right edge of the selection frame.
     */
    private int thumbMinLeftMargin;
    private int timeClipFrameWidth;
    /**
     * Milliseconds of video each thumbnail stands for; also the factor that converts strip px to
     * time.
     */
    private int thumbTimeInterval;
    /**
     * Clip start in strip pixels; the start in ms is currentVideoStartPos * thumbTimeInterval /
     * thumbNailItemWidth.
     */
    private double currentVideoStartPos = 0.0;
    /**
     * Clip length in seconds; starts at SelectVideoUtil.maxSec and is set to the full video length
     * for shorter videos.
     */
    private double clipVideoDuration;
    private boolean isLeftSelectViewDown;
    private boolean isRightSelectViewDown;
    /**
     * Carries the paths and the selection state handed on as the draft.
     */
    private UploadVideoData video = new UploadVideoData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_video_layout);
        // processParams must run before initViews, because initViews reads the sizes, interval and
        // duration computed here.
        processParams(savedInstanceState);
        initViews();
    }

    /**
     * Reads the path from the intent and finishes when there is none. The strip and the frame both
     * start 25dp from the left and thumbnails are 32dp wide, so the frame is ten thumbnails
     * (320dp) wide.
     */
    private void processParams(Bundle savedInstanceState) {
        isFromAddVideoPage = getIntent().getBooleanExtra("isaddvideopage", false);
        String videoPath = getIntent().getStringExtra("videoPath");
        if (!TextUtils.isEmpty(videoPath)) {
            video.videoPath = videoPath;
            video.originVideoPath = videoPath;
            editVideoPath = videoPath;
            thumbViewInitLeftMargin = ViewUtils.dip2px(this, 25);
            clipVideoDuration = SelectVideoUtil.maxSec;
            currentVideoStartPos = 0;
            thumbNailItemWidth = ViewUtils.dip2px(this, 32);
            thumbViewMaxLeftMargin = ViewUtils.dip2px(this, 25);
            timeClipFrameWidth = thumbNailItemWidth * FIXEDFRAMETHUMB;
            initThumbNailData();
        } else {
            finish();
        }
    }

    private void initViews() {
        mVideoPreview = (DPNetworkVideoView) findViewById(R.id.ugc_video_preview);
        mVideoPreview.setVideoScaleType(VideoScaleType.FIT_CENTER);
        // Loops playback from the start ms to start + clipVideoDuration * 1000 ms; at creation the
        // start is 0, so the first clipVideoDuration seconds play.
        mVideoPreview.setABRepeating((int) (currentVideoStartPos * thumbTimeInterval / thumbNailItemWidth),
                (int) (currentVideoStartPos * thumbTimeInterval / thumbNailItemWidth + clipVideoDuration * 1000));
        mVideoPreview.setMute(false);
        mVideoPreview.setVideo(editVideoPath, null);
        videoThumbNailView = (RecyclerView) findViewById(R.id.ugc_video_thumbnail_view);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewUtils.dip2px(this, 45));
        params.leftMargin = thumbViewInitLeftMargin;
        videoThumbNailView.setLayoutParams(params);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        videoThumbNailView.setLayoutManager(linearLayoutManager);
        mThumbNailViewAdapter = new ThumbNailViewAdapter();
        videoThumbNailView.setAdapter(mThumbNailViewAdapter);
        videoThumbNailView.setOnTouchListener(this);

        FrameLayout timeSelectLayout = (FrameLayout) findViewById(R.id.ugc_edit_video_range_select_layout);
        FrameLayout.LayoutParams selectParams = new FrameLayout.LayoutParams(timeClipFrameWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        selectParams.leftMargin = thumbViewMaxLeftMargin;
        timeSelectLayout.setLayoutParams(selectParams);

        videoSelectLeftView = findViewById(R.id.ugc_edit_video_select_left_range);
        FrameLayout.LayoutParams leftParams = (FrameLayout.LayoutParams) videoSelectLeftView.getLayoutParams();
        // Handle positions come from the video object's stored margins; the top and bottom lines
        // copy them so the frame outline matches the handles.
        leftParams.leftMargin = video.videoSelectFrameLeftMargin;
        videoSelectLeftView.setOnTouchListener(this);
        videoSelectRightView = findViewById(R.id.ugc_edit_video_select_right_range);
        FrameLayout.LayoutParams rightParams = (FrameLayout.LayoutParams) videoSelectRightView.getLayoutParams();
        rightParams.rightMargin = video.videoSelectFrameRightMargin;
        videoSelectRightView.setOnTouchListener(this);

        videoSelectTopLine = findViewById(R.id.ugc_edit_video_select_top_line);
        FrameLayout.LayoutParams topLineParams = (FrameLayout.LayoutParams) videoSelectTopLine.getLayoutParams();
        topLineParams.leftMargin = leftParams.leftMargin;
        topLineParams.rightMargin = rightParams.rightMargin;
        videoSelectBottomLine = findViewById(R.id.ugc_edit_video_select_bottom_line);
        FrameLayout.LayoutParams bottomLineParams = (FrameLayout.LayoutParams) videoSelectBottomLine.getLayoutParams();
        bottomLineParams.leftMargin = leftParams.leftMargin;
        bottomLineParams.rightMargin = rightParams.rightMargin;

        // Done button: clips the selected range, then moves on through jumpToUploadVideoActivity.
        View rightBtnLayout = getLayoutInflater().inflate(R.layout.ugc_addreview_button_layout, null);
        ((TextView) rightBtnLayout.findViewById(R.id.btn_submit)).setText("完成");
        super.getTitleBar().addRightViewItem(rightBtnLayout, "next",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgressDialog("正在编辑视频");
                        // The clip is written as a uniquely named temp file in the app's private
                        // "editvideo" directory.
                        File clipVideoDir = getDir("editvideo", Context.MODE_PRIVATE);
                        try {
                            File clipOutPutFile = File.createTempFile("clip_video_", ".mp4", clipVideoDir);
                            // Start and end are in seconds: start = interval * pos / (itemWidth *
                            // 1000), end = start + clipVideoDuration. For example, interval 1500
                            // ms, item 96 px and pos 192 px give a start of 3 s; a 10 s duration
                            // then ends at 13 s. A false result only closes the dialog, leaving
                            // the user on this page.
                            boolean isVideoCliped = ClipUtil.clipVideo(editVideoPath, thumbTimeInterval * currentVideoStartPos / (thumbNailItemWidth * 1000), clipVideoDuration + thumbTimeInterval * currentVideoStartPos / (thumbNailItemWidth * 1000), clipOutPutFile);
                            if (isVideoCliped) {
                                jumpToUploadVideoActivity(clipOutPutFile);
                            } else {
                                dismissDialog();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            dismissDialog();
                        }
                    }
                });
        // Custom left title view that acts as the back key.
        TextView cancel = new TextView(this);
        cancel.setText(R.string.cancel);
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding((int) this.getResources().getDimension(R.dimen.title_bar_button_margin), 0, 0, 0);
        cancel.setTextColor(getResources().getColor(R.color.titlebar_action_hint_text_color));
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        super.getTitleBar().setCustomLeftView(cancel);

    }

    public void initThumbNailData() {
        AdvertBannerView bannerView = (AdvertBannerView) findViewById(R.id.ugc_edit_video_tip_banner);
        final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        File file = new File(editVideoPath);
        mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
        // METADATA_KEY_DURATION comes back as text in milliseconds.
        int videoDuration = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        // Videos at or over the limit get a fixed interval of maxSec * 1000 / 10 ms, so the frame
        // covers exactly maxSec seconds, and the banner shows the limit.
        if (videoDuration >= SelectVideoUtil.maxSec * 1000) {
            thumbTimeInterval = SelectVideoUtil.maxSec * 1000 / FIXEDFRAMETHUMB;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            bannerView.setText("可上传" + SelectVideoUtil.maxSec + "秒内的视频", params);
            bannerView.enableRemoveStyle(true);
            bannerView.setVisibility(View.VISIBLE);
        } else {
            // Shorter videos: the clip covers the whole video, and interval = duration / 10, so
            // ten thumbnails fill the frame. For example, 8000 ms gives 800 ms per thumbnail and
            // an 8.0 s clip.
            bannerView.setVisibility(View.GONE);
            if (clipVideoDuration == SelectVideoUtil.maxSec) {
                clipVideoDuration = videoDuration * 1.00000 / 1000;
            }
            thumbTimeInterval = videoDuration / FIXEDFRAMETHUMB;
        }
        // The thumbnail count is the int quotient videoDuration / thumbTimeInterval; both are
        // ints, so the division truncates before 0.5 is added. If maxSec were 15, the interval
        // would be 1500 ms, and a 40000 ms video gives 26 thumbnails and a maxVideoStartPlayPos of
        // 16 item widths. Shorter videos give 10 thumbnails and 0 here.
        maxVideoStartPlayPos = (((int) (videoDuration / thumbTimeInterval + 0.5) - FIXEDFRAMETHUMB) * thumbNailItemWidth) * 1.0;
        mThumbNailDatas = new Bitmap[(int) (videoDuration / thumbTimeInterval + 0.5)];
        // Strip width minus the frame's right edge (25dp plus ten widths), negated. With ten
        // thumbnails this equals 25dp, the same as the max margin, so the strip cannot scroll.
        thumbMinLeftMargin = ((int) (videoDuration / thumbTimeInterval + 0.5) * thumbNailItemWidth - thumbViewMaxLeftMargin - timeClipFrameWidth) * -1;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each slot is written before its index is posted, so the adapter binds the new
                // bitmap when the message arrives.
                for (int i = 0; i < mThumbNailDatas.length; i++) {
                    // getFrameAtTime takes microseconds, hence the * 1000L on the ms offset;
                    // OPTION_CLOSEST_SYNC returns the nearest sync frame.
                    Bitmap frameBitMap = mediaMetadataRetriever.getFrameAtTime(thumbTimeInterval * i * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    Bitmap resizeBitmap = scaleBitmap(frameBitMap);
                    mThumbNailDatas[i] = resizeBitmap;
                    handler.sendEmptyMessage(i);
                }
                try {
                    // Released once, after every frame has been read, because this thread uses the
                    // retriever until then.
                    mediaMetadataRetriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Created with the activity on the main thread, so notifyItemChanged runs on the UI thread;
     * msg.what is the thumbnail index.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mThumbNailViewAdapter.notifyItemChanged(msg.what);
        }
    };

    /**
     * Scales uniformly so the width equals thumbNailItemWidth and the aspect ratio is kept. For
     * example, a 1280x720 frame with a 96 px item is scaled by 0.075 to 96x54. A null frame gives
     * null, leaving that slot empty.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        Bitmap bitmap1 = null;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float scaleWidth = thumbNailItemWidth / (float) width;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleWidth);
            bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        return bitmap1;
    }

    /**
     * One listener serves the strip and both handles. Down snapshots positions and which handle
     * was hit; move drags a handle or scrolls the strip; up turns the pixel change into a new
     * start and duration and resets the preview loop. Move returns true to consume the event;
     * other actions return false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownPosX = event.getRawX();
            mDownPrePosX = mDownPosX;
            mSelectDownPosX = event.getRawX();
            mSelectDownPrePosX = mSelectDownPosX;
            // Both margins are snapshotted: the dragged handle's as the release baseline, the
            // other handle's as the fixed bound while moving.
            mLeftSelectViewMargin = ((FrameLayout.LayoutParams) videoSelectLeftView.getLayoutParams()).leftMargin;
            mRightSelectViewMargin = ((FrameLayout.LayoutParams) videoSelectRightView.getLayoutParams()).rightMargin;
            Log.d("selectframe", "selectdownpos " + mSelectDownPosX);
            if (v.getId() == R.id.ugc_edit_video_select_left_range) {
                isLeftSelectViewDown = true;
            } else if (v.getId() == R.id.ugc_edit_video_select_right_range) {
                isRightSelectViewDown = true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            int videoSelectLeftMargin = ((FrameLayout.LayoutParams) videoSelectLeftView.getLayoutParams()).leftMargin;
            int videoSelectRightMargin = ((FrameLayout.LayoutParams) videoSelectRightView.getLayoutParams()).rightMargin;
            if (isLeftSelectViewDown) {
                isLeftSelectViewDown = false;
                // Moving the left handle right by moveX px moves the start later by the same strip
                // px and shortens the clip. The end stays put, so the loop end is computed from
                // the old start. For example, interval 1500, item 96 and moveX 64 give a start
                // 1000 ms later and 1 s less duration.
                float moveX = videoSelectLeftMargin - mLeftSelectViewMargin;
                double nextStartPos = currentVideoStartPos + moveX;
                mVideoPreview.setABRepeating((int) (thumbTimeInterval * nextStartPos / thumbNailItemWidth),
                        (int) (currentVideoStartPos * thumbTimeInterval / thumbNailItemWidth + clipVideoDuration * 1000));
                currentVideoStartPos = nextStartPos;
                clipVideoDuration = clipVideoDuration - (thumbTimeInterval * moveX / (thumbNailItemWidth * 1000));
                Log.d("clipvideoduration", "" + clipVideoDuration);
            } else if (isRightSelectViewDown) {
                isRightSelectViewDown = false;
                // A positive moveX means the right handle moved inward, shortening the clip by
                // moveX * interval / item ms; the start is unchanged.
                float moveX = videoSelectRightMargin - mRightSelectViewMargin;
                Log.d("clipvideoduration move", "" + moveX);
                clipVideoDuration = clipVideoDuration - (thumbTimeInterval * moveX / (thumbNailItemWidth * 1000));
                Log.d("clipvideoduration", clipVideoDuration + "  move time " + (thumbTimeInterval * moveX / (thumbNailItemWidth * 1000)));
                mVideoPreview.setABRepeating((int) (currentVideoStartPos * thumbTimeInterval / thumbNailItemWidth),
                        (int) (currentVideoStartPos * thumbTimeInterval / thumbNailItemWidth + clipVideoDuration * 1000));
            } else {
                // Strip drag uses the total movement since down; moves within 5dp change nothing.
                // Dragging left (a negative value) moves the start later.
                float movePosX = event.getRawX() - mDownPosX;
                if (Math.abs(movePosX) > ViewUtils.dip2px(this, 5)) {
                    int nextStartPos = (int) (currentVideoStartPos - movePosX);
                    // The start is clamped to [left handle margin, maxVideoStartPlayPos + left
                    // handle margin], so the clip cannot begin before the handle or run past the
                    // last thumbnail.
                    if (nextStartPos < videoSelectLeftMargin) {
                        currentVideoStartPos = videoSelectLeftMargin;
                    } else if (nextStartPos > maxVideoStartPlayPos + videoSelectLeftMargin) {
                        currentVideoStartPos = maxVideoStartPlayPos + videoSelectLeftMargin;
                    } else {
                        currentVideoStartPos = nextStartPos;
                    }
                    mVideoPreview.setABRepeating((int) (currentVideoStartPos * thumbTimeInterval / thumbNailItemWidth),
                            (int) (currentVideoStartPos * thumbTimeInterval / thumbNailItemWidth + clipVideoDuration * 1000));
                    Log.d("clipstartpos", "" + currentVideoStartPos * thumbTimeInterval / thumbNailItemWidth);
                    Log.d("clipduration", "" + clipVideoDuration * thumbTimeInterval);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            if (isLeftSelectViewDown) {
                Log.d("selectframe", "getrawx " + event.getRawX());
                FrameLayout.LayoutParams leftParams = (FrameLayout.LayoutParams) videoSelectLeftView.getLayoutParams();
                leftParams.leftMargin += (int) (event.getRawX() - mSelectDownPrePosX);

                FrameLayout.LayoutParams topLineParams = (FrameLayout.LayoutParams) videoSelectTopLine.getLayoutParams();
                topLineParams.leftMargin += (int) (event.getRawX() - mSelectDownPrePosX);
                FrameLayout.LayoutParams bottomLineParams = (FrameLayout.LayoutParams) videoSelectBottomLine.getLayoutParams();
                bottomLineParams.leftMargin += (int) (event.getRawX() - mSelectDownPrePosX);
                Log.d("selectframe", "left select frame move dis " + leftParams.leftMargin);
                // The left handle is kept between 0 and timeClipFrameWidth minus the right
                // handle's margin minus one second of strip (item * 1000 / interval px), so at
                // least one second stays selected. For example, with a 960 px frame, 64 px per
                // second and a right margin of 0, the max is 896.
                if (leftParams.leftMargin < 0) {
                    Log.d("selectframe", "left select frame move min" + leftParams.leftMargin);
                    leftParams.leftMargin = 0;
                    topLineParams.leftMargin = 0;
                    bottomLineParams.leftMargin = 0;
                } else if (leftParams.leftMargin > timeClipFrameWidth - mRightSelectViewMargin - thumbNailItemWidth * 1000 / thumbTimeInterval) {
                    Log.d("selectframe", "left max distence " + (timeClipFrameWidth - mRightSelectViewMargin - thumbNailItemWidth * 1000 / thumbTimeInterval));
                    leftParams.leftMargin = timeClipFrameWidth - mRightSelectViewMargin - thumbNailItemWidth * 1000 / thumbTimeInterval;
                    topLineParams.leftMargin = timeClipFrameWidth - mRightSelectViewMargin - thumbNailItemWidth * 1000 / thumbTimeInterval;
                    bottomLineParams.leftMargin = timeClipFrameWidth - mRightSelectViewMargin - thumbNailItemWidth * 1000 / thumbTimeInterval;
                }
                videoSelectLeftView.setLayoutParams(leftParams);
                videoSelectTopLine.setLayoutParams(topLineParams);
                videoSelectBottomLine.setLayoutParams(bottomLineParams);
                // Updated after every move so that the next delta is incremental.
                mSelectDownPrePosX = event.getRawX();
                return true;
            } else if (isRightSelectViewDown) {
                FrameLayout.LayoutParams rightParams = (FrameLayout.LayoutParams) videoSelectRightView.getLayoutParams();
                // The right margin grows as the finger moves left, hence the subtraction; the
                // bounds mirror those of the left handle.
                rightParams.rightMargin -= (int) (event.getRawX() - mSelectDownPrePosX);
                FrameLayout.LayoutParams topLineParams = (FrameLayout.LayoutParams) videoSelectTopLine.getLayoutParams();
                topLineParams.rightMargin -= (int) (event.getRawX() - mSelectDownPrePosX);
                FrameLayout.LayoutParams bottomLineParams = (FrameLayout.LayoutParams) videoSelectBottomLine.getLayoutParams();
                bottomLineParams.rightMargin -= (int) (event.getRawX() - mSelectDownPrePosX);
                if (rightParams.rightMargin < 0) {
                    rightParams.rightMargin = 0;
                    topLineParams.rightMargin = 0;
                    bottomLineParams.rightMargin = 0;
                } else if (rightParams.rightMargin > timeClipFrameWidth - mLeftSelectViewMargin - thumbNailItemWidth * 1000 / thumbTimeInterval) {
                    Log.d("selectframe", "right max distence " + (timeClipFrameWidth - mLeftSelectViewMargin - thumbNailItemWidth * 1000 / thumbTimeInterval));
                    rightParams.rightMargin = timeClipFrameWidth - mLeftSelectViewMargin - thumbNailItemWidth * 1000 / thumbTimeInterval;
                    topLineParams.rightMargin = timeClipFrameWidth - mLeftSelectViewMargin - thumbNailItemWidth * 1000 / thumbTimeInterval;
                    bottomLineParams.rightMargin = timeClipFrameWidth - mLeftSelectViewMargin - thumbNailItemWidth * 1000 / thumbTimeInterval;
                }
                videoSelectRightView.setLayoutParams(rightParams);
                videoSelectTopLine.setLayoutParams(topLineParams);
                videoSelectBottomLine.setLayoutParams(bottomLineParams);
                mSelectDownPrePosX = event.getRawX();
                return true;
            } else {
                // The strip scrolls through its left margin, clamped between thumbMinLeftMargin
                // and thumbViewMaxLeftMargin; the clamped value is kept in thumbViewInitLeftMargin
                // for the draft.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoThumbNailView.getLayoutParams();
                params.leftMargin += (int) (event.getRawX() - mDownPrePosX);
                if (params.leftMargin > thumbViewMaxLeftMargin) {
                    params.leftMargin = thumbViewMaxLeftMargin;
                } else if (params.leftMargin < thumbMinLeftMargin) {
                    params.leftMargin = thumbMinLeftMargin;
                }
                mDownPrePosX = event.getRawX();
                thumbViewInitLeftMargin = params.leftMargin;
                videoThumbNailView.setLayoutParams(params);
                return true;
            }
        }
        return false;
    }

    /**
     * Holds the thumbnail ImageView, looked up once in onCreateViewHolder.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbNailView;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The item count is the thumbnail array length fixed in initThumbNailData; items bind null
     * until their frame arrives.
     */
    class ThumbNailViewAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(EditVideoActivity.this).inflate(R.layout.ugc_edit_video_thumbnail_item_layout, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            viewHolder.thumbNailView = (ImageView) view.findViewById(R.id.ugc_video_eidt_thumbnail_image);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            viewHolder.thumbNailView.setImageBitmap(mThumbNailDatas[position]);
        }

        @Override
        public int getItemCount() {
            return mThumbNailDatas.length;
        }
    }

    /**
     * Saves the clip path and all selection state into video, marked temporary. From the add-video
     * page it returns the draft as this activity's result; otherwise it starts the follow-up page
     * with the clip path under request code 201.
     */
    private void jumpToUploadVideoActivity(File outPutFile) {
        dismissDialog();
        video.videoPath = outPutFile.getAbsolutePath();
        video.isTemporary = true;
        video.videoThumbNailLeftMargin = thumbViewInitLeftMargin;
        video.clipVideoDuration = clipVideoDuration;
        video.currentVideoStartPos = currentVideoStartPos;
        video.videoSelectFrameLeftMargin = ((FrameLayout.LayoutParams) videoSelectLeftView.getLayoutParams()).leftMargin;
        video.videoSelectFrameRightMargin = ((FrameLayout.LayoutParams) videoSelectRightView.getLayoutParams()).rightMargin;
        if (isFromAddVideoPage) {
            Intent intent = new Intent();
            intent.putExtra("draft", video);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("jla://addshopshortvideo"));
            intent.putExtra("videoPath", video.videoPath);
            startActivityForResult(intent, 201);
        }
    }

    /**
     * Passes the follow-up page's OK result up and closes, so both pages leave together; other
     * results keep this page open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 201 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public String getPageName() {
        return "editvideo";
    }

    @Override
    protected TitleBar initCustomTitle() {
        return TitleBar.build(this, TitleBar.STYLE_CUSTOM);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending thumbnail messages so that no adapter updates run after destruction.
        handler.removeCallbacksAndMessages(null);
    }
}
