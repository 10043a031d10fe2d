package com.dianping.imagemanager.utils.uploadphoto;

/**
 * An upload signature from the server: expiredTime is when the server stops taking it (in
 * seconds, as the server sends it) and validLifeTime how long (ms) it is used from when it was got.
 */
public class UploadToken {

    public final String signature;
    public final long expiredTime;
    public final long validLifeTime;
    public final long acquiredTime;

    public UploadToken(String signature, long expiredTime, long validLifeTime) {
        this.signature = signature;
        this.expiredTime = expiredTime;
        this.validLifeTime = validLifeTime;
        this.acquiredTime = System.currentTimeMillis();
    }

    public boolean isValid() {
        return signature != null && signature.length() > 0
                && System.currentTimeMillis() - acquiredTime < validLifeTime;
    }

    /**
     * True when this token lasts longer than other (or there is no other).
     */
    public boolean isFreshierThan(UploadToken other) {
        return other == null || acquiredTime + validLifeTime > other.acquiredTime + other.validLifeTime;
    }
}
