/*
 * Builds an authenticated JSON request that gathers bid values from several KFInfoRequest
 * instances aimed at the same URL. Each instance is made with one bid, and KfInfoMergePolicy
 * appends a source request's bid to the destination's mBidParams. parseParams then adds the
 * request's own bid when it is missing and wraps each id in its own object under "vcards". The
 * list's monitor guards both the merge and the serialization.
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
 * kf信息合并请求
 */
public class KFInfoRequest extends ElephantAuthRequest {

    protected final List<Long> mBidParams = new ArrayList<>();
    protected long mSingleBid;

    public KFInfoRequest(final String url, long bid) {
        super(url, null);
        mSingleBid = bid;
        setMergeRequest(new KfInfoMergePolicy());
    }

    /**
     * The list is handed out without a copy or a lock.
     */
    public List<Long> getBidParams() {
        return mBidParams;
    }

    @Override
    protected JSONObject parseParams() throws JSONException {
        JSONObject params = new JSONObject();
        synchronized (mBidParams) {
            if (!mBidParams.contains(mSingleBid)) {
                mBidParams.add(mSingleBid);
            }
            // Unlike the flat id arrays of the other card requests, each bid becomes an object:
            // [3, 8] is sent as {"vcards":[{"bid":3},{"bid":8}]}.
            JSONArray array = new JSONArray();
            for (Long id : mBidParams) {
                array.put(new JSONObject().put("bid", id));
            }
            params.put("vcards", array);
            return params;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (mBidParams != null) {
            mBidParams.clear();
        }
    }

    protected class KfInfoMergePolicy implements MergePolicy {
        @Override
        public void merge(HttpJsonRequest src, HttpJsonRequest desc) {
            if (src != null && desc != null && (src instanceof KFInfoRequest) && (desc instanceof KFInfoRequest)) {
                KFInfoRequest srcKFInfo = (KFInfoRequest) src;
                KFInfoRequest descKFInfo = (KFInfoRequest) desc;
                // Only the destination list is locked, because the source contributes just its
                // mSingleBid field and not its list.
                synchronized (descKFInfo.mBidParams) {
                    descKFInfo.mBidParams.add(srcKFInfo.mSingleBid);
                }
            }
        }

        @Override
        public String mergeKey() {
            // Requests for the same URL, read from the enclosing instance, share this key and can
            // be merged.
            return getUrl();
        }

        @Override
        public long mergeInterval() {
            return 500L;
        }
    }
}
