/*
 * Describes a request for an offline bundle by scope and group, carrying an autoRegister flag and
 * a listener told when it finishes with an optional error. Instances can only be made through the
 * nested Builder, since the constructor is private.
 */
package com.dianping.titans.service;

import android.text.TextUtils;

public final class OffBundleRequest {

    public interface IRequestListener {

        void onFinished(OffBundleRequest request, Throwable error);
    }

    String scope;
    String group;
    boolean autoRegister;
    IRequestListener listener;

    private OffBundleRequest() {

    }

    public String getScope() {
        return scope;
    }

    public String getGroup() {
        return group;
    }

    /**
     * Compares only scope and group, so requests that differ only in listener or autoRegister are
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof OffBundleRequest) {
            OffBundleRequest target = (OffBundleRequest) obj;
            return TextUtils.equals(scope, target.scope) && TextUtils.equals(group, target.group);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Null and empty strings add nothing. For example, scope "a" with no group gives
        // "a".hashCode(), which is 97; adding a group multiplies that by 31 and adds the group's
        // hash.
        int code = 0;
        if (!TextUtils.isEmpty(scope)) {
            code += scope.hashCode();
        }
        if (!TextUtils.isEmpty(group)) {
            code = code * 31 + group.hashCode();
        }
        return code;
    }

    public static class Builder {
        /**
         * A single instance per builder: build() returns it as-is, so setters called after build()
         * still change the returned request.
         */
        private OffBundleRequest request = new OffBundleRequest();

        public Builder scope(String scope) {
            request.scope = scope;
            return this;
        }

        public Builder group(String group) {
            request.group = group;
            return this;
        }

        public Builder listener(IRequestListener listener) {
            request.listener = listener;
            return this;
        }

        public Builder autoRegister(boolean auto) {
            request.autoRegister = auto;
            return this;
        }

        public OffBundleRequest build() {
            return request;
        }
    }
}
