package com.dianping.imagemanager.utils;

import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public class ImageUri {

    /**
     * Schemes match case-insensitively, in declaration order. UNKNOWN has an empty scheme, so its
     * prefix is just "://".
     */
    public enum Type {

        HTTP("http"), // Http type
        HTTPS("https"),// Https type
        FILE("file"),// local file
        ASSETS("assets"),
        UNKNOWN("");
        private String scheme;
        private String uriPrefix;

        Type(String scheme) {
            this.scheme = scheme;
            this.uriPrefix = this.scheme + "://";
        }

        /**
         * @param uri uri to be calculated
         * @return type parsed from input
         */
        public static Type ofUri(String uri) {
            // A null uri, or one matching no prefix, yields UNKNOWN.
            if (uri != null) {
                for (Type type : Type.values()) {
                    if (type.belongsTo(uri)) {
                        return type;
                    }
                }
            }
            return UNKNOWN;
        }

        private boolean belongsTo(String uri) {
            // Locale.US keeps lowercasing independent of the device locale; under a Turkish locale
            // "FILE" would not become "file".
            return uri.toLowerCase(Locale.US).startsWith(uriPrefix);
        }

        /**
         * @param plainPath a path without scheme
         * @return an uri contains scheme, such as file://image/xxx
         */
        public String wrap(String plainPath) {
            return uriPrefix + plainPath;
        }

        /**
         * @param uri image uri
         * @return a plain path without scheme.
         */
        public String crop(String uri) {
            // Precondition: uri starts with this type's prefix, in any case. Only the prefix
            // length is cut, so the rest keeps its original case.
            return uri.substring(uriPrefix.length());
        }
    }

    private String mOriginUri;
    private String mCompleteUri;
    private String mUriWithoutPrefix;
    private Type mUriType = Type.UNKNOWN;

    public ImageUri(String uri) {
        mOriginUri = uri;
        if (uri != null) {
            for (Type type : Type.values()) {
                if (type.belongsTo(uri)) {
                    mUriType = type;
                    break;
                }
            }
        }
        if (mUriType != Type.UNKNOWN) {
            mCompleteUri = mOriginUri;
            mUriWithoutPrefix = mUriType.crop(mCompleteUri);
        } else {
            mUriType = Type.FILE;
            mCompleteUri = Type.FILE.wrap(uri);
            mUriWithoutPrefix = uri;
        }
    }

    public String getOriginUri() {
        return mOriginUri;
    }
    public Type getType() {
        return mUriType;
    }

    /**
     * Get uri without scheme prefix. Unlike {@link Type#crop Type.crop},
     * UNKNOWN type will return original uri when calls this method.
     *
     * @return uri string without scheme
     */
    public String getUriWithoutPrefix() {
        return mUriWithoutPrefix;
    }
}
