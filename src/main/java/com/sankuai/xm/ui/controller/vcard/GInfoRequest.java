/*
 * Builds an authenticated JSON request for a list of gid values, letting later GInfoRequest
 * instances to the same URL fold into it. Each instance starts with one gid. GInfoMergePolicy
 * appends the source's gid to the destination's mGidParams, and parseParams adds the request's own
 * gid if it is absent before sending the list under "gul". Both steps lock mGidParams, so a merge
 * and a serialization never interleave on the list.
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

public class GInfoRequest extends ElephantAuthRequest {
    protected final List<Long> mGidParams = new ArrayList<>();
    protected long mSingleGid;
    public GInfoRequest(final String url, long gid) {
        super(url, null);
        mSingleGid = gid;
        setMergeRequest(new GInfoMergePolicy());
    }

    /**
     * Returns the live list rather than a copy, so a caller that edits it bypasses the locking
     * used here.
     */
    public List<Long> getGidParams() {
        return mGidParams;
    }

    @Override
    protected JSONObject parseParams() throws JSONException {
        JSONObject params = new JSONObject();
        synchronized (mGidParams) {
            // Example: merging requests for gids 7 and 9 into one for 5 leaves [7, 9], and this
            // adds 5, giving {"gul":[7,9,5]}; the contains check stops 5 from being added again on
            // a repeat call.
            if (!mGidParams.contains(mSingleGid)) {
                mGidParams.add(mSingleGid);
            }
            params.put("gul", new JSONArray(mGidParams));
            return params;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (mGidParams != null) {
            mGidParams.clear();
        }
    }

    protected class GInfoMergePolicy implements MergePolicy {
        @Override
        public void merge(HttpJsonRequest src, HttpJsonRequest desc) {
            if (src != null && desc != null && (src instanceof GInfoRequest) && (desc instanceof GInfoRequest)) {
                GInfoRequest srcUInfo = (GInfoRequest) src;
                GInfoRequest descUInfo = (GInfoRequest) desc;
                synchronized (descUInfo.mGidParams) {
                    descUInfo.mGidParams.add(srcUInfo.mSingleGid);
                }
            }
        }

        @Override
        public String mergeKey() {
            // getUrl is the enclosing request's URL, so only requests to the same URL share a
            // merge key.
            return getUrl();
        }

        @Override
        public long mergeInterval() {
            return 500L;
        }
    }
}
