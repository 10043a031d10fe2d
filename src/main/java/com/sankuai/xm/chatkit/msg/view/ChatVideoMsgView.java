/*
 * Renders a chat message carrying a ChatKitVideoInfo body as a bubble that shows either an inline
 * muted video surface or a screenshot panel with size, duration and a play icon or download
 * progress. The constructors build the child views and the bubble shape through initView.
 * setMessage then stores the message and runs dealView, which draws the shared header parts before
 * dealVideo picks a panel based on which local files exist. setProgress records download progress
 * in mProgress, which dealVideo reads on later redraws, and startPlay, pausePlay and
 * updateScreenShotPath act on the same message and views afterwards.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.entity.ChatKitVideoInfo;
import com.sankuai.xm.chatkit.util.PicLoadUtils;
import com.sankuai.xm.chatkit.widget.ChatVideoView;
import com.sankuai.xm.chatkit.widget.RoundImageView;
import com.sankuai.xm.chatkit.widget.RoundProgressBar;
import com.sankuai.xm.chatkit.widget.shape.MessageShape;
import com.sankuai.xm.chatkit.widget.shape.ShapeLayout;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatVideoMsgView extends BaseChatMsgView<ChatVideoMsgView.Customizing> {

    public TextView tvDuration = null;
    public TextView tvSize = null;
    public RoundImageView imgThumb = null;
    public FrameLayout rlImage = null;
    public FrameLayout rlSurface = null;
    public ChatVideoView videoView = null;
    public RoundImageView videoImg = null;
    public ImageView imgPlay = null;
    public RoundProgressBar progressBar = null;
    public ViewGroup mRlBottomBar;

    /**
     * Download progress; any negative value means no download is running, which shows the play
     * icon instead of the progress bar. It starts at -1, so a new view shows the play icon.
     */
    private int mProgress = -1;

    /**
     * Sets style before initView, because initView reads it to pick the bubble orientation and
     * border colour; the other constructors leave style at whatever value it already holds.
     */
    public ChatVideoMsgView(Context context, int style) {
        super(context);
        this.style = style;
        initView();
    }

    public ChatVideoMsgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ChatVideoMsgView(Context context) {
        this(context, null);
    }

    public ChatVideoMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Redraws every part from the current message; it is called only from setMessage, after the
     * message is stored.
     */
    private void dealView() {
        dealTime();
        dealVCard();
        dealMessageStatues();
        dealVideo();
    }

    /**
     * Chooses one of three layouts from what is on disk. With videoPath present, the surface panel
     * is shown and the muted video loads from it. With only screenshotPath present, the image
     * panel shows size, duration and the local screenshot. With neither, it shows screenshotUrl
     * or, if that is empty, the empty-cover resource.
     */
    private void dealVideo() {
        if (message != null && message.body instanceof ChatKitVideoInfo) {
            ChatKitVideoInfo video = (ChatKitVideoInfo) message.body;
            File fileImg = new File(video.screenshotPath);
            File fileVideo = new File(video.videoPath);
            if (fileVideo.exists()) {
                rlImage.setVisibility(View.GONE);
                rlSurface.setVisibility(View.VISIBLE);
                // The thumbnail over the surface is loaded and made visible only when the
                // screenshot file exists; otherwise videoImg is not touched here.
                if (fileImg.exists()) {
                    PicLoadUtils.loadPic(mContext, video.screenshotPath, videoImg);
                    videoImg.setVisibility(View.VISIBLE);
                }
                videoView.setSilent(true);
                videoView.setVideoPath(fileVideo.getAbsolutePath());
            } else if (fileImg.exists()) {
                tvSize.setText(parseSize(video.size));
                tvDuration.setText(parseDuration(video.duration));
                rlImage.setVisibility(View.VISIBLE);
                rlSurface.setVisibility(View.GONE);
                // Mirrors the state set by setProgress, so a redraw during a download keeps the
                // progress bar; the bottom bar's visibility is not changed here.
                if (mProgress >= 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    imgPlay.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    imgPlay.setVisibility(View.VISIBLE);
                }
                PicLoadUtils.loadPic(mContext, video.screenshotPath, imgThumb);
                PicLoadUtils.loadPic(mContext, video.screenshotPath, videoImg);
                videoImg.setVisibility(View.VISIBLE);
            } else {
                tvSize.setText(parseSize(video.size));
                tvDuration.setText(parseDuration(video.duration));
                rlImage.setVisibility(View.VISIBLE);
                rlSurface.setVisibility(View.GONE);
                if (mProgress >= 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    imgPlay.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    imgPlay.setVisibility(View.VISIBLE);
                }
                // Falls back to the customizable empty cover when no remote screenshot is known.
                if (TextUtils.isEmpty(video.screenshotUrl)) {
                    PicLoadUtils.loadPic(mContext, getEmptyCoverResid(), imgThumb);
                    PicLoadUtils.loadPic(mContext, getEmptyCoverResid(), videoImg);
                } else {
                    PicLoadUtils.loadPic(mContext, video.screenshotUrl, imgThumb);
                    PicLoadUtils.loadPic(mContext, video.screenshotUrl, videoImg);
                }
            }
        }
    }

    /**
     * Treats duration as milliseconds and formats only the seconds field, dropping one leading
     * zero. Example: 5000 gives "05", then "5''"; 0 gives "00", then "0''"; 65000 also gives "5''"
     * because minutes are not printed.
     */
    public String parseDuration(int duration) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ss");
        Date date = new Date(duration);
        String s = simpleDateFormat.format(date);
        if (s.startsWith("0")) {
            s = s.substring(1);
        }
        return s + "''";
    }

    /**
     * Sizes under 1024 print in bytes, sizes of 1048576 or more print whole megabytes by integer
     * division, and sizes in between print as a two-decimal fraction of a megabyte. Example: 512
     * gives "512byte", 524288 gives "0.50M", 3500000 gives "3M".
     */
    public String parseSize(long size) {
        if (size >= 1024) {
            if (size >= 1024 * 1024) {
                return size / (1024 * 1024) + "M";
            } else {
                float fSize = size / 1024f / 1024f;
                DecimalFormat df = new DecimalFormat("0.00");
                return df.format(fSize) + "M";
            }
        } else {
            return size + "byte";
        }
    }

    @Override
    public int getContentLayoutResource() {
        return R.layout.xmui_chatmsg_video_content;
    }

    /**
     * Must run after style is set; it is called from the constructors and again from setStyle
     * after the old children are removed.
     */
    private void initView() {
        super.initBaseView();
        imgThumb = rlContent.findViewById(R.id.xmui_iv_chat_video_screenshot);
        tvDuration = rlContent.findViewById(R.id.xmui_tv_chat_video_dur);
        tvSize = rlContent.findViewById(R.id.xmui_tv_chat_video_size);
        rlImage = rlContent.findViewById(R.id.xmui_rl_chat_video_screenshot);
        rlSurface = rlContent.findViewById(R.id.xmui_rl_chat_video_surface);

        // The bubble shape is applied only when the content layout is a ShapeLayout. Left-style
        // bubbles get an inverted orientation and the left border colour; every other style gets
        // the right colour.
        if (rlContent instanceof ShapeLayout) {
            MessageShape shape = new MessageShape();
            MessageShape.ShapeStyle shapeStyle = new MessageShape.ShapeStyle();
            shapeStyle.borderWidth = getContext().getResources().getDimension(R.dimen.xmui_chat_msg_custom_shape_border_width);
            shapeStyle.cornerRadius = getContext().getResources().getDimension(R.dimen.xmui_chat_msg_custom_shape_corner_radius);

            // 0: received message, bubble on the left
            if (style == CHAT_MSG_STYLE_LEFT) {
                shape.inverseOrientation(true);
                shapeStyle.borderColor = getContext().getResources().getColor(R.color.xmui_chat_msg_custom_shape_border_color_left);
            } else {
                shapeStyle.borderColor = getContext().getResources().getColor(R.color.xmui_chat_msg_custom_shape_border_color_right);
            }
            shape.applyStyle(shapeStyle);
            ((ShapeLayout) rlContent).setShape(shape);
        }

        videoView = rlContent.findViewById(R.id.xmui_surface_chat_video);
        videoImg = rlContent.findViewById(R.id.xmui_surface_chat_video_img);
        progressBar = rlContent.findViewById(R.id.progress_chat_video_download);
        imgPlay = rlContent.findViewById(R.id.xmui_iv_chat_video_icon);
        mRlBottomBar = rlContent.findViewById(R.id.xmui_rl_chat_video_bottom_bar);

        // Hands the thumbnail view to the video view and makes the video view visible; which panel
        // the user actually sees is still decided by rlImage and rlSurface.
        videoView.setImage(videoImg);
        videoView.setVisibility(View.VISIBLE);

        // Clicks and long clicks anywhere on the content area report this whole message view to
        // the listeners, not the inner child that was touched.
        rlContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMsgClickListener != null) {
                    onMsgClickListener.onMsgClick(ChatVideoMsgView.this);
                }
            }
        });
        rlContent.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onMsgLongClickListener != null) {
                    onMsgLongClickListener.onMsgLongClick(ChatVideoMsgView.this);
                    return true;
                }
                // Without a long-click listener the long press is left unconsumed, so the click
                // listener may also run on release.
                return false;
            }
        });
    }

    // only 0 (received) and 4 (sent) are accepted
    public void setStyle(int style) {
        // Other values are ignored and the current layout stays. A valid style rebuilds all
        // children but does not call dealView, so the message is drawn again only on the next
        // setMessage; mProgress survives the rebuild.
        if (style == CHAT_MSG_STYLE_LEFT || style == CHAT_MSG_STYLE_RIGHT) {
            this.style = style;
            removeAllViewsInLayout();
            initView();
        }
    }

    public void setMessage(ChatKitMessage message) {
        // A null message is ignored and the previous one stays displayed.
        if (message != null) {
            this.message = message;
            dealView();
        }
    }

    /**
     * The value is stored even when progressBar is null, so a later dealVideo still reflects it.
     * Negative values reset the bar to 0 and bring back the play icon and bottom bar; zero or more
     * show the bar and hide both.
     */
    public void setProgress(int progress) {
        mProgress = progress;
        if (progressBar != null) {
            if (progress >= 0) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
                imgPlay.setVisibility(View.GONE);
                mRlBottomBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
                imgPlay.setVisibility(View.VISIBLE);
                mRlBottomBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public void updateScreenShotPath() {
        if (message != null && message.body instanceof ChatKitVideoInfo) {
            ChatKitVideoInfo video = (ChatKitVideoInfo) message.body;
            String path = "file://" + video.screenshotPath;
            if (imgThumb != null) {
                PicLoadUtils.loadPic(mContext, path, imgThumb);
            }
            if (videoImg != null) {
                PicLoadUtils.loadPic(mContext, path, videoImg);
            }
        }
    }

    /**
     * Plays only when the local video file exists. The path is set only if the view has no URI
     * yet, so a path already set by dealVideo is reused. If the image panel was showing, it is
     * swapped for the surface before starting, and playback stays muted.
     */
    public void startPlay() {
        if (message != null && message.body instanceof ChatKitVideoInfo) {
            ChatKitVideoInfo video = (ChatKitVideoInfo) message.body;
            File fileVideo = new File(video.videoPath);
            if (rlSurface != null && videoView != null && fileVideo.exists()) {
                if (videoView.getVideoUri() == null) {
                    videoView.setVideoPath(fileVideo.getAbsolutePath());
                }
                if (rlSurface.getVisibility() == View.VISIBLE) {
                    videoView.start();
                } else {
                    rlImage.setVisibility(View.GONE);
                    rlSurface.setVisibility(View.VISIBLE);
                    videoView.start();
                }
                videoView.setSilent(true);
            }
        }
    }

    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    public void pausePlay() {
        // When the local file is gone, the view falls back to the screenshot panel instead of
        // pausing; when it exists, the surface is shown and paused.
        if (message != null && message.body instanceof ChatKitVideoInfo && rlSurface != null && videoView != null) {
            ChatKitVideoInfo video = (ChatKitVideoInfo) message.body;
            File fileVideo = new File(video.videoPath);
            if (fileVideo.exists()) {
                if (rlSurface.getVisibility() == View.VISIBLE) {
                    videoView.pause();
                } else {
                    rlImage.setVisibility(View.GONE);
                    rlSurface.setVisibility(View.VISIBLE);
                    videoView.pause();
                }
            } else {
                rlImage.setVisibility(View.VISIBLE);
                rlSurface.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Options specific to this view type; setEmptyCover returns the same object so calls can be
     * chained.
     */
    public static class Customizing extends BaseChatMsgView.Customizing {

        /**
         * Zero until set; getEmptyCoverResid below treats zero or less as unset.
         */
        private int emptyCoverResid;

        public Customizing setEmptyCover(int emptyCoverResid) {
            this.emptyCoverResid = emptyCoverResid;
            return this;
        }

        public int getEmptyCoverResid() {
            return this.emptyCoverResid;
        }

    }

    /**
     * Uses the configured cover only when a config exists and its id is positive; otherwise it
     * uses the bundled no-image drawable.
     */
    private int getEmptyCoverResid() {
        if (getCustomizingConfig() != null && getCustomizingConfig().getEmptyCoverResid() > 0) {
            return getCustomizingConfig().getEmptyCoverResid();
        }
        return R.drawable.xmui_img_no_exist;
    }
}
