/*
 * VideoView that remembers its uri, listens to its own prepare to set the volume from the silent
 * flag, and hides an optional cover image when start is called. The silent flag has to be set
 * before the player is prepared, because it is only read in onPrepared.
 */
package com.sankuai.xm.chatkit.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

/**
 * Preview player of a video message: can play silently, and hides its cover once playing.
 */
public class ChatVideoView extends VideoView implements MediaPlayer.OnPreparedListener {
    private boolean mSilent;
    private Uri mVideoUri;
    private ImageView mImage;

    public ChatVideoView(Context context) {
        this(context, null);
    }

    public ChatVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The view registers itself as its own listener here, so a listener set later with
        // setOnPreparedListener replaces the volume handling.
        setOnPreparedListener(this);
    }

    /**
     * The cover, hidden once the video plays.
     */
    public void setImage(ImageView image) {
        mImage = image;
    }

    public void setSilent(boolean silent) {
        mSilent = silent;
    }

    public Uri getVideoUri() {
        return mVideoUri;
    }

    @Override
    public void setVideoURI(Uri uri) {
        mVideoUri = uri;
        super.setVideoURI(uri);
    }

    @Override
    public void start() {
        super.start();
        if (mImage != null) {
            // The cover is hidden as soon as start is requested, not when the first frame is
            // drawn.
            mImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The volume is applied once per prepare: 0 on both channels when silent, full volume
        // otherwise.
        float volume = mSilent ? 0f : 1f;
        mp.setVolume(volume, volume);
    }
}
