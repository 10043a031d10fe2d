/*
 * Holds an MSS upload target, the accessKey/signature/policy token and listener settings, and can
 * be made only through Builder because the constructor is private. Its fields are package-private,
 * so classes in this package such as MSSUploadNotifyCenter read them directly. isValid demands a
 * non-empty bucket, accessKey, signature and policy, while host is not checked.
 */
package com.dianping.imagemanager.utils.uploadfile;

import android.text.TextUtils;

public class MSSUploadConfig {

    String host;
    String bucket;
    String accessKey;
    String signature;
    String policy;
    MSSUploadListener uploadListener;
    /**
     * Defaults to true, so listener callbacks go to the main thread unless a caller turns this
     * off.
     */
    boolean notifyOnUiThread = true;

    private MSSUploadConfig() {
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(" host=").append(host);
        sb.append(" bucket=").append(bucket);
        sb.append(" accessKey=").append(accessKey);
        sb.append(" signature=").append(signature);
        sb.append(" policy=").append(policy);
        return sb.toString();
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(bucket)
                && !TextUtils.isEmpty(accessKey)
                && !TextUtils.isEmpty(signature)
                && !TextUtils.isEmpty(policy);
    }

    public static class Builder {

        /**
         * build returns this one instance every time, so setters called after build also change
         * any config already returned.
         */
        private final MSSUploadConfig instance = new MSSUploadConfig();

        public Builder() {
        }

        // 指定上传目标的host和bucket
        public Builder setTarget(String host, String bucket) {
            instance.host = host;
            instance.bucket = bucket;
            return this;
        }

        // 设置上传文件将要保存的路径
        public Builder setBucket(String bucket) {
            // Overwrites the bucket set by setTarget, and the reverse; whichever call comes last
            // wins.
            instance.bucket = bucket;
            return this;
        }

        // 设置授权token
        public Builder setToken(String accessKey, String signature, String policy) {
            instance.accessKey = accessKey;
            instance.signature = signature;
            instance.policy = policy;
            return this;
        }

        // 设置上传监听器
        public Builder setUploadListener(MSSUploadListener listener, boolean notifyOnUiThread) {
            instance.uploadListener = listener;
            instance.notifyOnUiThread = notifyOnUiThread;
            return this;
        }

        /**
         * Leaves notifyOnUiThread as it was, which is true unless an earlier two-argument call
         * changed it.
         */
        public Builder setUploadListener(MSSUploadListener listener) {
            instance.uploadListener = listener;
            return this;
        }

        // 构建
        public MSSUploadConfig build() {
            return instance;
        }

    }

}
