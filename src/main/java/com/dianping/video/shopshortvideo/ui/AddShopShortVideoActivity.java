package com.dianping.video.shopshortvideo.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.base.app.NovaActivity;
import com.dianping.base.widget.TitleBar;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.imagemanager.DPNetworkVideoView;
import com.dianping.imagemanager.video.VideoScaleType;
import com.dianping.videoview.listeners.DpOnErrorListener;
import com.dianping.util.TextUtils;
import com.dianping.util.ViewUtils;
import com.dianping.video.model.UploadVideoData;
import com.dianping.video.util.SelectVideoUtil;
import com.dianping.widget.view.GAHelper;
import com.jla.photo.R;

import java.io.File;

public class AddShopShortVideoActivity extends NovaActivity implements MediaPlayer.OnErrorListener {


    /** 编辑视频的请求码 */
    private static final int REQUEST_CODE_EDIT_VIDEO = 200;

    EditText mCommentView;
    private DPNetworkVideoView mVideoView;

    /**
     * Path handed to the player; onError reads it to log the file length.
     */
    String mVideoPath = null;
    View mEditVideoLayout;

    /**
     * Single source of truth for the page. It is saved under "shopshortvideoitem", replaced on
     * restore or by an editor draft, and returned under "UploadShopShortVideoItem".
     */
    UploadVideoData video = new UploadVideoData();

    /**
     * Display size after rotation is applied. A 1920x1080 file tagged with 90° rotation yields
     * mVideoWidth 1080 and mVideoHeight 1920.
     */
    int mVideoWidth;
    int mVideoHeight;

    View mCommentLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processParams(savedInstanceState);
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the whole object, including caption and probed metadata, so processParams can
        // restore it without re-reading the intent.
        outState.putParcelable("shopshortvideoitem", video);
    }

    /**
     * On first launch a non-empty "videoPath" extra is required, and it seeds both videoPath and
     * originVideoPath. Otherwise the activity finishes. On recreation the saved object replaces
     * the default instance.
     */
    private void processParams(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            String videoPath = getIntent().getStringExtra("videoPath");
            if (!TextUtils.isEmpty(videoPath)) {
                video.videoPath = videoPath;
                video.originVideoPath = videoPath;
            } else {
                finish();
            }
        } else {
           video = savedInstanceState.getParcelable("shopshortvideoitem");
        }
    }

    private void initViews() {
        View mRightBtnLayout = getLayoutInflater().inflate(
                R.layout.ugc_addreview_button_layout, null);
        TextView tv = (TextView) mRightBtnLayout.findViewById(R.id.btn_submit);
        tv.setText("确定");

        super.getTitleBar().addRightViewItem(mRightBtnLayout, "next",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submit();
                    }
                });

        setContentView(R.layout.ugc_add_shop_short_video_layout);
        mVideoView = (DPNetworkVideoView) findViewById(R.id.preview_video_view);
        mCommentView = (EditText) findViewById(R.id.video_comment_input);
        mEditVideoLayout = findViewById(R.id.video_edit_layout);

        // The edit entry appears only when SelectVideoUtil.editAble is set and the device runs API
        // 18 or later; otherwise the layout's own visibility stays.
        if (SelectVideoUtil.editAble && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mEditVideoLayout.setVisibility(View.VISIBLE);
        }

        mCommentLayout = findViewById(R.id.video_comment_layout);
        // Routes the view's errors into the activity's MediaPlayer.OnErrorListener with a null
        // player, so both error paths share the same dialog and log.
        mVideoView.setOnErrorListener(new DpOnErrorListener() {
            @Override
            public boolean onError(int what, int extra) {
                return AddShopShortVideoActivity.this.onError(null, what, extra);
            }
        });
        mVideoView.setVideoScaleType(VideoScaleType.CENTER_CROP);

        // Must run before the size check below, because it is what sets mVideoWidth and
        // mVideoHeight.
        updateVideoInfo();

        mEditVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("jla://editvideo"));
                // Copies the typed caption into the shared object before leaving, so it is part of
                // what onSaveInstanceState stores while the editor is open.
                video.desc=  mCommentView.getText().toString();
                it.putExtra("videoPath", video.videoPath);
                it.putExtra("isaddvideopage", true);
                startActivityForResult(it, REQUEST_CODE_EDIT_VIDEO);
            }
        });

        mCommentView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                GAHelper.instance().contextStatisticsEvent(AddShopShortVideoActivity.this,
                        "word",null, Integer.MAX_VALUE,"tap");
            }
        });


        // Skipped when either dimension is unknown, which also keeps mVideoWidth from being a zero
        // divisor; the layout's default size then applies.
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            //根据屏幕宽度,视频高宽比,评论区的可见区域计算出videoview的显示区域
            mCommentLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed first so the sizing runs once, on the first frame after layout.
                    mCommentLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    Rect titlebarRect = new Rect();
                    getTitleBar().getRootView().getGlobalVisibleRect(titlebarRect);
                    Rect commentLayoutRect = new Rect();
                    mCommentLayout.getGlobalVisibleRect(commentLayoutRect);
                    int screenWidth = ViewUtils.getScreenWidthPixels(AddShopShortVideoActivity.this);
                    int screenHeight = ViewUtils.getScreenHeightPixels(AddShopShortVideoActivity.this);
                    // layoutHeight is the room between the title bar's bottom and the comment
                    // area. With screen 1080x2160, title bottom 200 and comment height 400, it is
                    // 1560. A 1080x1920 portrait video scales to 1920, which is taller than 1560,
                    // so topLevel = (2160-1920)/2-200 = -80 and the video centres on the whole
                    // screen. A 1920x1080 video scales to 607 (integer division), so topLevel =
                    // (1560-607)/2 = 476.
                    int layoutHeight = screenHeight - titlebarRect.bottom - commentLayoutRect.height();
                    int videoShowRealHeight = screenWidth * mVideoHeight / mVideoWidth;
                    int topLevel = 0;
                    if(videoShowRealHeight<=layoutHeight){
                        topLevel = (layoutHeight-videoShowRealHeight)/2;
                    }else{
                        topLevel = (screenHeight - videoShowRealHeight)/2-titlebarRect.bottom;
                    }
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWidth,videoShowRealHeight);
                    lp.setMargins(0, topLevel, 0, 0);
                    mVideoView.setLayoutParams(lp);
                    // 如果详情返回数据,评论框显示内容
                    if(!TextUtils.isEmpty(video.desc)){
                        mCommentView.setText(video.desc);
                        // Puts the cursor after the restored caption.
                        mCommentView.setSelection(video.desc.length());
                    }
                    // Returning false skips this draw pass, so the first visible frame already
                    // uses the new size.
                    return false;
                }
            });
        }
    }

    /**
     * A null object, possible after restoring state, closes the screen. Width and height are
     * probed only when not positive, and rotation only when it is -1, so values from a draft or
     * saved state are kept.
     */
    private void updateVideoInfo() {

        if (null == video) {
            finish();
        } else {
            if (video.width <= 0
                    || video.height <= 0) {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(video.videoPath);
                    // If a key is missing, parseInt throws and is caught; width and height then
                    // keep their old values and the sizing step is skipped.
                    video.width = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    video.height = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        mmr.release();
                    } catch (Exception releaseError) {
                        // release() declares IOException from API 29 on.
                    }
                }
            }
            if (video.direction == -1) {
                // 获取视频方向
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    try {
                        mmr.setDataSource(video.videoPath);
                        video.direction = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                    } catch (Exception e) {
                        video.direction = 0;
                    } finally {
                        try {
                            mmr.release();
                        } catch (Exception releaseError) {
                            // release() declares IOException from API 29 on.
                        }
                    }
                } else {
                    video.direction = 0;
                }
            }


            mVideoPath = video.videoPath;
            // Any rotation other than 0 or 180 is treated as sideways and swaps the axes for
            // display.
            if(video.direction != 0 && video.direction != 180){
                mVideoWidth = video.height;
                mVideoHeight = video.width;
            }else {
                mVideoWidth = video.width;
                mVideoHeight = video.height;
            }
            mVideoView.setLooping(true);
            mVideoView.setMute(false);
            mVideoView.setVideo(mVideoPath, null);
        }
    }

    /**
     * Stores the caption and file size. When compression is off and the file exceeds maxSize, it
     * toasts the limit in MB (for example 20971520 / 1024 / 1024 = 20) and stays on the page.
     * Otherwise it releases the player and returns the data.
     */
    private void submit() {
        GAHelper.instance().contextStatisticsEvent(this,
                "next",null, Integer.MAX_VALUE,"tap");
        video.desc =  mCommentView.getText().toString();
        video.size = new File(video.videoPath).length();
        if(!SelectVideoUtil.compressAble && video.size>SelectVideoUtil.maxSize){
            showShortToast("只能上传"+SelectVideoUtil.maxSize/1024/1024+"M以下的视频");
        }else{
            mVideoView.stopAndRelease();
            // 回传UploadVideoData类给上一个activity
            Intent intent = getIntent();
            intent.putExtra("UploadShopShortVideoItem", video);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Not cancelable, so the only way out is the button, which closes the page.
        new AlertDialog.Builder(this)
                .setTitle("抱歉,视频出错了,请重新拍摄")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
        NovaCodeLog.e(AddShopShortVideoActivity.class, "AddShopShortVideo",
                "play video failed. what=" + what + " extra=" + extra + " file length="
                        + new File(mVideoPath).length());
        return false;
    }

    @Override
    public String getPageName() {
        return "previewVideo";
    }

    @Override
    protected TitleBar initCustomTitle() {
        return TitleBar.build(this, TitleBar.STYLE_CUSTOM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful editor result whose "draft" extra is an UploadVideoData replaces the
        // data. updateVideoInfo then fills any gaps and plays the new path.
        if (requestCode == REQUEST_CODE_EDIT_VIDEO && resultCode == RESULT_OK) {
            final Parcelable draft = data.getParcelableExtra("draft");
            if (draft instanceof UploadVideoData) {
                video = (UploadVideoData) draft;
                updateVideoInfo();
            }
        }
    }

}
