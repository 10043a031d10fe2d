/*
 * Builds an authenticated JSON request for pubIds that can be seeded with one pid or with a whole
 * list and merged with other PubInfoRequest instances to the same URL. The merge policy copies the
 * source's seeded list, plus its single pid when one was given, into the destination's mPubParams.
 * parseParams adds the request's own single pid only when that constructor was used, then sends
 * the list under "pubIds".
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

/**
 * 公共消息名片请求
 */
public class PubInfoRequest extends ElephantAuthRequest {
    protected final List<Long> mPubParams = new ArrayList<>();
    protected long mSinglePid;
    /**
     * Set only by the single-pid constructor, so the zero default of mSinglePid is never sent for
     * a list-built request.
     */
    private boolean mHasSinglePid;

    public PubInfoRequest(final String url, long pid) {
        super(url, null);
        mSinglePid = pid;
        mHasSinglePid = true;
        setMergeRequest(new GInfoMergePolicy());
    }

    /**
     * Leaves mHasSinglePid false; the request carries only the ids copied from pubParams.
     */
    public PubInfoRequest(final String url, ArrayList<Long> pubParams) {
        super(url, null);
        mPubParams.addAll(pubParams);
        setMergeRequest(new GInfoMergePolicy());
    }


    public List<Long> getPubParams() {
        return mPubParams;
    }

    @Override
    protected JSONObject parseParams() throws JSONException {
        JSONObject params = new JSONObject();
        synchronized (mPubParams) {
            // Example: built from [4, 6] with no single pid, this sends {"pubIds":[4,6]}
            // untouched.
            if (mHasSinglePid && !mPubParams.contains(mSinglePid)) {
                mPubParams.add(mSinglePid);
            }
            params.put("pubIds", new JSONArray(mPubParams));
            return params;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (mPubParams != null) {
            mPubParams.clear();
        }
    }

    protected class GInfoMergePolicy implements MergePolicy {
        @Override
        public void merge(HttpJsonRequest src, HttpJsonRequest desc) {
            if (src != null && desc != null && (src instanceof PubInfoRequest) && (desc instanceof PubInfoRequest)) {
                PubInfoRequest srcUInfo = (PubInfoRequest) src;
                PubInfoRequest descUInfo = (PubInfoRequest) desc;
                List<Long> srcPids;
                // The source list is copied under its own lock first, so the two locks are never
                // held together.
                synchronized (srcUInfo.mPubParams) {
                    srcPids = new ArrayList<>(srcUInfo.mPubParams);
                }
                synchronized (descUInfo.mPubParams) {
                    // Takes the source's single pid, if set, and its seeded list.
                    if (srcUInfo.mHasSinglePid) {
                        descUInfo.mPubParams.add(srcUInfo.mSinglePid);
                    }
                    descUInfo.mPubParams.addAll(srcPids);
                }
            }
        }

        @Override
        public String mergeKey() {
            // Uses the enclosing request's URL, so only same-URL requests merge.
            return getUrl();
        }

        @Override
        public long mergeInterval() {
            return 500L;
        }
    }
}
