package com.sankuai.xm.base.voicemail;

import android.media.MediaPlayer;

/**
 * Events of voice mail playback, as the player reports them: prepared (playback starts),
 * completed, failed.
 */
public interface IAudioPlayListener extends MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
}
