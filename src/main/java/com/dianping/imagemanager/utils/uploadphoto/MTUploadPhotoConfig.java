package com.dianping.imagemanager.utils.uploadphoto;

import com.dianping.imagemanager.base.IMUploadEnvironment;

/**
 * configuration for upload
 */
public class MTUploadPhotoConfig {

    /**
     * use UploadToken to get authorization token to upload, similar to signature
     * {@link UploadToken}
     */
    boolean isV1 = false;
    /**
     * The Builder constructor fills maxWidth and maxHeight from IMUploadEnvironment's global
     * upload limits, and setMaxSize overrides them.
     */
    int maxWidth;
    int maxHeight;
    String user;
    /**
     * The service passes this flag to UploadTask.upload(boolean).
     */
    boolean shouldPreProcess = true;

    String bucket;

    /**
     * uploadToken is domain model,
     *  if internal uploadToken is not null, uploadTokenParser will not be called.
     */
    UploadToken uploadToken;
    /**
     * Read only when isV1 is true and uploadToken is null.
     */
    UploadTokenParser uploadTokenParser;

    String clientId;
    String userToken;
    String customizeFilename;
    UploadPhotoListener uploadPhotoListener;

    private MTUploadPhotoConfig() {/* do nothing */}

    public static class Builder {
        private final MTUploadPhotoConfig instance;

        /**
         * bucket and user are taken as given here, with no null check.
         */
        public Builder(String bucket, String user) {
            instance = new MTUploadPhotoConfig();
            instance.bucket = bucket;
            instance.user = user;
            instance.maxWidth = IMUploadEnvironment.getInstance().globalMaxUploadWidth;
            instance.maxHeight = IMUploadEnvironment.getInstance().globalMaxUploadHeight;
        }

        /**
         * signature of V1 implemention
         * @param uploadToken
         * @return
         */
        public Builder setUploadTokenV1(UploadToken uploadToken) {
            instance.uploadToken = uploadToken;
            // isV1 follows whichever token setter ran last.
            instance.isV1 = true;
            return this;
        }

        /**
         * <h2>signature of V1 implemention</h2>
         * to set uploadToken with signature and params for uploading to private bucket
         * @param signature
         * @param expiredTime
         * @param validLifeTime
         * @return
         */
        public Builder setUploadTokenV1(String signature, long expiredTime, long validLifeTime) {
            instance.uploadToken = new UploadToken(signature, expiredTime, validLifeTime);
            instance.isV1 = true;
            return this;
        }

        /**
         * signature of V1 implemention
         * @param parser
         * @return
         */
        public Builder setUploadTokenParser(UploadTokenParser parser) {
            instance.uploadTokenParser = parser;
            instance.isV1 = true;
            return this;
        }

        /**
         * <h2>signature of V2 implemention</h2>
         * @param clientId
         * @param userToken
         * @return
         */
        public Builder setUploadTokenV2(String clientId, String userToken) {
            instance.clientId = clientId;
            instance.userToken = userToken;
            // Calling this after a V1 setter switches the config to V2. Any V1 token or parser
            // already set stays in the config but is ignored.
            instance.isV1 = false;
            return this;
        }

        public Builder setUploadPhotoListener(UploadPhotoListener listener) {
            instance.uploadPhotoListener = listener;
            return this;
        }

        /**
         * <h2>signature of V2 implemention</h2>
         * @param customizeFilename
         * @return
         */
        public Builder customizeFilename(String customizeFilename) {
            instance.customizeFilename = customizeFilename;
            return this;
        }

        public Builder setMaxSize(int maxWidth, int maxHeight) {
            instance.maxWidth = maxWidth;
            instance.maxHeight = maxHeight;
            return this;
        }

        public Builder shouldPreProcess(boolean sholdPreProcess) {
            instance.shouldPreProcess = sholdPreProcess;
            return this;
        }

        /**
         * Returns the same instance every time, so builder calls made after build() still change a
         * config that was already handed out.
         */
        public MTUploadPhotoConfig build() {
            return instance;
        }
    }
}
