/*
 * Builds an authenticated JSON request for a list of uid values that absorbs other UInfoRequest
 * instances sent to the same URL. UInfoMergePolicy appends each source request's mSingleUid to the
 * destination's mUidParams. When the request is serialized, parseParams adds its own uid if it is
 * missing and emits the list as "ul". Both paths lock mUidParams, so the list is never changed
 * while it is being copied into JSON.
 */
package com.sankuai.xm.ui.controller.vcard;

import com.sankuai.xm.base.ElephantAuthRequest;
import com.sankuai.xm.network.httpurlconnection.HttpJsonRequest;
import com.sankuai.xm.network.httpurlconnection.merge.MergePolicy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UInfoRequest extends ElephantAuthRequest {

    protected final List<Long> mUidParams = new ArrayList<>();
    protected long mSingleUid;


    public UInfoRequest(final String url, long uid) {
        super(url, null);
        mSingleUid = uid;
        setMergeRequest(new UInfoMergePolicy());
    }

    public List<Long> getUidParams() {
        return mUidParams;
    }


    @Override
    protected JSONObject parseParams() throws JSONException {
        JSONObject params = new JSONObject();
        synchronized (mUidParams) {
            // If uids 2 and 3 were merged into a request for 1, this yields {"ul":[2,3,1]}; the
            // contains check stops 1 from being added twice.
            if (!mUidParams.contains(mSingleUid)) {
                mUidParams.add(mSingleUid);
            }
            params.put("ul", new JSONArray(mUidParams));
            return params;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (mUidParams != null) {
            mUidParams.clear();
        }
    }

    protected class UInfoMergePolicy implements MergePolicy {
        @Override
        public void merge(HttpJsonRequest src, HttpJsonRequest desc) {
            if (src != null && desc != null && (src instanceof UInfoRequest) && (desc instanceof UInfoRequest)) {
                UInfoRequest srcUInfo = (UInfoRequest) src;
                UInfoRequest descUInfo = (UInfoRequest) desc;
                // Only the destination is locked, since the source gives only a long field.
                synchronized (descUInfo.mUidParams) {
                    descUInfo.mUidParams.add(srcUInfo.mSingleUid);
                }
            }
        }

        @Override
        public String mergeKey() {
            return getUrl();
        }

        @Override
        public long mergeInterval() {
            return 500L;
        }
    }
}
