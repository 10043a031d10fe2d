// Stand-in for ijkplayer (not served): stream metadata; only the bitrate is read.
package tv.danmaku.ijk.media.player;

public class IjkMediaMeta {
    public long mBitrate;
}
