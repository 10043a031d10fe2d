package com.dianping.imagemanager.utils.uploadphoto;

/**
 * Entry for uploading a photo by mt channel.
 */
public class MTChannelUploader {

    /**
     *
     * @param photoPath local path of the photo to upload.
     * @param user
     * @param uploadPhotoListener
     * @return
     * @deprecated use {@link MTChannelUploader#uploadPhoto(String, String, UploadPhotoListener)} to upload image
     */
    @Deprecated
    public static UploadPhotoInfo uploadPhoto(String photoPath, String maxSize, String user,
                                              UploadPhotoListener uploadPhotoListener) {
        // maxSize is ignored. The call goes to the default-bucket upload, the same as the
        // three-argument overload.
        return MTUploadPhotoService.getInstance().uploadPhoto(photoPath, user, uploadPhotoListener);
    }

    /**
     *
     * @param photoPath local path of the photo to upload.
     * @param user
     * @param uploadPhotoListener
     * @param bucket
     * @param signature
     * @param expiredTime
     * @param tokenValidLifeTime
     * @return
     * @deprecated use {@link MTChannelUploader#uploadPhoto(String, String, UploadPhotoListener, String, String, long, long)} instead
     */
    @Deprecated
    public static UploadPhotoInfo uploadPhoto(String photoPath, String maxSize, String user,
                                              UploadPhotoListener uploadPhotoListener, String bucket, String signature, long expiredTime, long tokenValidLifeTime) {
        // maxSize is ignored. The service wraps signature, expiredTime and tokenValidLifeTime into
        // an UploadToken for a V1 task.
        return MTUploadPhotoService.getInstance().uploadPhoto(photoPath, user, uploadPhotoListener, bucket, signature, expiredTime, tokenValidLifeTime);
    }

    /**
     * upload with UploadToken (domain model).<br/>
     * @param photoPath
     * @param user
     * @param uploadPhotoListener
     * @param bucket
     * @param uploadToken
     * @return
     * @deprecated use {@link MTChannelUploader#uploadPhoto(String, String, UploadPhotoListener, String, UploadToken)} instead
     */
    @Deprecated
    public static UploadPhotoInfo uploadPhoto(String photoPath, String maxSize, String user,
                                              UploadPhotoListener uploadPhotoListener, String bucket, UploadToken uploadToken) {
        // maxSize is ignored. The token and bucket are forwarded unchanged to a V1 task.
        return MTUploadPhotoService.getInstance().uploadPhoto(photoPath, user, uploadPhotoListener, bucket, uploadToken);
    }

    /**
     * upload with a user-defined UploadTokenParser.<br/>
     * @param photoPath
     * @param user
     * @param uploadPhotoListener
     * @param bucket
     * @param uploadTokenParser
     * @return
     * @deprecated use {@link MTChannelUploader#uploadPhoto(String, String, UploadPhotoListener, String, UploadTokenParser)} instead
     */
    @Deprecated
    public static UploadPhotoInfo uploadPhoto(String photoPath, String maxSize, String user,
                                              UploadPhotoListener uploadPhotoListener, String bucket, UploadTokenParser uploadTokenParser) {
        // maxSize is ignored. The parser and bucket are forwarded unchanged to a V1 task.
        return MTUploadPhotoService.getInstance().uploadPhoto(photoPath, user, uploadPhotoListener, bucket, uploadTokenParser);
    }

    /**
     * <h1>upload photo with user-defined way to acquire UploadToken.</h1>
     * The parser is asked for a token when no valid token is available for the bucket.
     * @param photoPath local path of the photo to upload.
     * @param user user ID
     * @param uploadPhotoListener
     * @param bucket
     * @param uploadTokenParser
     * @return UploadPhotoInfo with {@link UploadPhotoInfo#photoKey} which indicates the remote path.
     */
    public static UploadPhotoInfo uploadPhoto(String photoPath, String user,
                                              UploadPhotoListener uploadPhotoListener, String bucket, UploadTokenParser uploadTokenParser) {
        // The parser is asked only when the shared per-bucket cache has no valid token. If it
        // returns null or an invalid token, varifyToken returns false.
        return MTUploadPhotoService.getInstance().uploadPhoto(photoPath, user, uploadPhotoListener, bucket, uploadTokenParser);
    }

    /**
     * upload photo with default bucket
     * @param photoPath local path of the photo to upload.
     * @param user user ID
     * @param uploadPhotoListener
     * @return UploadPhotoInfo with {@link UploadPhotoInfo#photoKey} which indicates the remote path.
     */
    public static UploadPhotoInfo uploadPhoto(String photoPath, String user,
                                              UploadPhotoListener uploadPhotoListener) {
        // Uses the "shaitu" bucket and the built-in parser, which fetches a signature through
        // IMUploadEnvironment's MApi service, so that service has to be set before calling.
        return MTUploadPhotoService.getInstance().uploadPhoto(photoPath, user, uploadPhotoListener);
    }

    /**
     * <h1>upload photo</h1>
     * @param photoPath local path of the photo to upload.
     * @param user user ID
     * @param uploadPhotoListener
     * @param bucket
     * @param signature
     * @param tokenExpiredTime
     * @param tokenValidTime
     * @return UploadPhotoInfo with {@link UploadPhotoInfo#photoKey} which indicates the remote path.
     */
    public static UploadPhotoInfo uploadPhoto(String photoPath, String user, UploadPhotoListener uploadPhotoListener,
                                              String bucket, String signature, long tokenExpiredTime, long tokenValidTime) {
        // The three values become an UploadToken. If it is not valid, a valid cached token for the
        // bucket is used instead. With neither, varifyToken returns false because this path has no
        // parser.
        return MTUploadPhotoService.getInstance().uploadPhoto(photoPath, user, uploadPhotoListener, bucket, signature, tokenExpiredTime, tokenValidTime);
    }

    /**
     * upload photo with UploadToken (domain model).
     * @param photoPath local path of the photo to upload.
     * @param user user ID
     * @param uploadPhotoListener
     * @param bucket
     * @param uploadToken
     * @return UploadPhotoInfo with {@link UploadPhotoInfo#photoKey} which indicates the remote path.
     */
    public static UploadPhotoInfo uploadPhoto(String photoPath, String user, UploadPhotoListener uploadPhotoListener,
                                              String bucket, UploadToken uploadToken) {
        // A valid passed token is preferred and replaces the bucket's cached token when it is
        // fresher. An invalid one falls back to the cache only.
        return MTUploadPhotoService.getInstance().uploadPhoto(photoPath, user, uploadPhotoListener, bucket, uploadToken);
    }

    /**
     * <h2>upload photo</h2>
     * @param photoPath
     * @param user
     * @param uploadPhotoListener
     * @param bucket
     * @param clientId - identifier for business.
     * @param token - validate in remote server side.
     * @return UploadPhotoInfo with {@link UploadPhotoInfo#photoKey} which indicates the remote path.
     */
    public static UploadPhotoInfo uploadPhoto(String photoPath, String user, UploadPhotoListener uploadPhotoListener,
                                              String bucket, String clientId, String token) {
        // V2 channel with no custom filename. clientId and token go out as the "client-id" and
        // "token" headers, and a null or empty value makes varifyToken return false.
        return MTUploadPhotoService.getInstance().uploadPhoto(photoPath, user, uploadPhotoListener, bucket, clientId, token, null);
    }

    /**
     * upload photo.
     * @param photoPath
     * @param user
     * @param uploadPhotoListener
     * @param bucket
     * @param clientId - identifier for business.
     * @param token - validate in remote server side.
     * @param fileName - file name for the uplaoded photo.
     * @return UploadPhotoInfo with {@link UploadPhotoInfo#photoKey} which indicates the remote path.
     */
    public static UploadPhotoInfo uploadPhoto(String photoPath, String user, UploadPhotoListener uploadPhotoListener,
                                              String bucket, String clientId, String token, String fileName) {
        // A non-empty fileName is sent as an extra "filename" form field. A null or empty one adds
        // no field.
        return MTUploadPhotoService.getInstance().uploadPhoto(photoPath, user, uploadPhotoListener, bucket, clientId, token, fileName);
    }

    /**
     *
     * @param photoPath
     * @param config
     * @return
     */
    public static UploadPhotoInfo uploadPhoto(String photoPath, MTUploadPhotoConfig config) {
        // Of all these entries, only this one applies a maximum size and the shouldPreProcess
        // flag, both taken from the config.
        return MTUploadPhotoService.getInstance().uploadPhoto(photoPath, config);
    }
}
