/*
 * Builds a JSON object whose single key, imBaseInfo, holds the shop's id, logo and name as self
 * and the user's as peer, all read from the view's presenter.
 */
package com.dianping.communication.utils;

import android.support.annotation.NonNull;

import com.dianping.parrot.kit.mvp.IView;

import org.json.JSONException;
import org.json.JSONObject;

public class SendBaseInfoToWeb {

    @NonNull
    public static JSONObject getBaseInfo(IView act) {
        JSONObject imBaseInfo = new JSONObject();
        try {
            JSONObject obj = new JSONObject();
            obj.put("selfId", act.getPresenter().getShopId());
            obj.put("peerId", act.getPresenter().getUserId());

            obj.put("selfAvatar", act.getPresenter().getShopLogo());
            obj.put("peerAvatar", act.getPresenter().getUserLogo());

            obj.put("selfName", act.getPresenter().getShopName());
            obj.put("peerName", act.getPresenter().getUserName());
            // This put runs last, so if an earlier put fails the caller gets an empty object
            // rather than null.
            imBaseInfo.put("imBaseInfo", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imBaseInfo;
    }
}
