/*
 * Prepares and sends ad requests. The constructor sets up a shared HTTP engine and resource
 * manager, and getMetaInfo exposes the resource metadata. mergeParam folds version and view
 * details from that metadata into the caller's parameters. fetchAdData turns the merged Bundle
 * into either a GET query or a body request, runs it on an IO thread and delivers the result on
 * the Android main thread. fetchAdData reads the client that the constructor passes to
 * initMidasHttpEngine, and reports an error when none is present.
 */
package com.soldedor.ad.agent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.soldedor.ad.network.IHttpClient;
import com.soldedor.ad.network.MidasHttpEngine;
import com.soldedor.ad.network.model.MidasRequest;
import com.soldedor.ad.network.model.MidasResponse;
import com.soldedor.ad.resource.MidasResourceManager;
import com.soldedor.ad.resource.model.MidasMetaInfo;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.Subject;

public class MidasAgentHelper {

    private Context mContext;
    public Subject mEventBus;

    /**
     * Initialises process-wide singletons rather than per-instance state, so building a second
     * helper calls their init methods again with the new arguments.
     */
    public MidasAgentHelper(Context context, IHttpClient httpClient, Intent updateintent) {
        mContext = context;
        MidasHttpEngine.initMidasHttpEngine(httpClient);
        MidasResourceManager.getInstance().init(mContext);
        MidasResourceManager.getInstance().setmUpdateIntent(updateintent);
    }

    public Observable<MidasMetaInfo> getMetaInfo() {
        return MidasResourceManager.getInstance().getMetaInfo(mContext);
    }

    /**
     * Returns null when mReqParam is null, and also when packager support is requested but the
     * merged Bundle has no packagever. Otherwise it returns mReqParam itself, modified in place.
     * For example, with isupportPackager true, midasMetaInfo null and isupportNative false,
     * initParameter yields no packagever, mergeBundle writes null into mReqParam, and the result
     * is null.
     */
    public Bundle mergeParam(Bundle mReqParam , MidasMetaInfo midasMetaInfo , boolean isupportNative , boolean isupportPackager){
        Bundle bundle = null;
        if(null != mReqParam) {
            Bundle resourceBundle = this.initParameter(midasMetaInfo , isupportNative);
            bundle = mergeBundle(resourceBundle, mReqParam, isupportPackager);
            if(isupportPackager && TextUtils.isEmpty(bundle.getString("packagever"))){
                bundle = null;
            }
        }
        return bundle;
    }

    /**
     * Shorthand for a gzip GET with an empty body, no forms and timeout 0.
     */
    public Observable<MidasResponse> fetchAdData(Bundle bundle , String adRequestURL) {
        return this.fetchAdData(bundle , adRequestURL , "" , "GET", true);
    }

    public Observable<MidasResponse> fetchAdData(Bundle bundle , String adRequestURL , int timeout) {
        return this.fetchAdData(bundle , adRequestURL , "" , "GET", true ,timeout);
    }

    public Observable<MidasResponse> fetchAdData(final Bundle bundle, final String adRequestURL , final String postBody , final String requestType , final boolean isGzip , final String... forms){
        return  this.fetchAdData(bundle , adRequestURL , postBody , requestType , isGzip , 0 , forms);
    }

    /**
     * The request is built and sent inside the subscribe call, so nothing happens until something
     * subscribes, and each subscription sends it again. A null bundle, a missing client or a null
     * response each end in onError rather than a thrown exception.
     */
    public Observable<MidasResponse> fetchAdData(final Bundle bundle, final String adRequestURL , final String postBody , final String requestType , final boolean isGzip ,int timeout,  final String... forms){
        return Observable.create(new Observable.OnSubscribe<MidasResponse>() {
            @Override
            public void call(Subscriber<? super MidasResponse> subscriber) {
                if (null != bundle) {
                    MidasRequest request = new MidasRequest();

                    // Only an exact "GET" puts the Bundle into the query string. Any other value,
                    // including lowercase "get", sends adRequestURL unchanged with postBody and
                    // forms, and the Bundle's contents are not sent.
                    if(TextUtils.equals(requestType , "GET")) {
                        String url = getFinalRequestUrl(adRequestURL, bundle);
                        request.setmUrl(url);
                    }else {
                        request.setmUrl(adRequestURL);
                        request.setmBody(postBody);
                        request.setForms(forms);
                    }
                    request.setMethod(requestType);
                    request.setGzip(isGzip);
                    request.setTimeout(timeout);
                    if (MidasHttpEngine.getInstance().getMapiHttpClient() != null){
                        // A non-null response is emitted once and then completes the stream; a
                        // null one is treated as a failed request.
                        MidasResponse resp = MidasHttpEngine.getInstance().getMapiHttpClient().execSync(request, null);
                        if(resp != null){
                            subscriber.onNext(resp);
                            subscriber.onCompleted();
                        }else {
                            subscriber.onError(new Exception("request error"));
                        }
                    }else {
                        subscriber.onError(new Exception("MapiHttpClient error"));
                    }
                } else {
                    subscriber.onError(new Exception("parameter error"));
                }
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Builds the resource half of the parameters. Without metadata, packagever is set to "0" only
     * when native is supported; otherwise the Bundle stays empty. With metadata, the object itself
     * is stored, and an empty active version falls back to "0". viewids and viewtypes are added
     * only for a non-empty active version.
     */
    public Bundle initParameter(MidasMetaInfo midasMetaInfo, boolean isupportNative) {
        Bundle mBundle = new Bundle();
        if (null == midasMetaInfo) {
            if (isupportNative) {
                mBundle.putString("packagever", "0");
            }
        } else {
            mBundle.putSerializable("midasMetaInfo" , midasMetaInfo);
            String packagever = midasMetaInfo.getActiveVersion();
            mBundle.putString("packagever", TextUtils.isEmpty(packagever) ? "0" : packagever);
            if (!TextUtils.isEmpty(packagever)) {
                String viewId = getViewIds(packagever, midasMetaInfo);
                mBundle.putString("viewids", viewId);
                String viewType = getViewTypes(midasMetaInfo, packagever, isupportNative);
                mBundle.putString("viewtypes", viewType);
            }
        }
        return mBundle;
    }

    /**
     * Joins the view kinds of the version entry equal to packageVer with commas, so kinds 3 and 7
     * give "3,7". Returns null when no entry matches or when any exception occurs. An example is a
     * matching entry with an empty view list: lastIndexOf returns -1 and substring throws.
     */
    private String getViewIds(String packageVer, MidasMetaInfo midasMetaInfo) {
        if (null == midasMetaInfo) return null;
        List<MidasMetaInfo.VersionInfo> versionInfos;
        List<MidasMetaInfo.VersionInfo.ViewInfo> views;
        String viewIdsStr = "";
        try {
            versionInfos = midasMetaInfo.getVersions();
            for (int i = 0; i < versionInfos.size(); i++) {
                String version;
                version = versionInfos.get(i).getVersion();
                if (version.equals(packageVer)) {
                    views = versionInfos.get(i).getViews();
                    for (int j = 0; j < views.size(); j++) {
                        MidasMetaInfo.VersionInfo.ViewInfo viewInfo = views.get(j);
                        viewIdsStr = viewIdsStr + viewInfo.getViewKind() + ",";
                    }
                    viewIdsStr = viewIdsStr.substring(0, viewIdsStr.lastIndexOf(','));
                    return viewIdsStr;
                }
            }
        } catch (Exception e) {
            // no usable view list, fall through to null
        }
        return null;
    }

    /**
     * Starts with "0" when native is supported, then appends the view types of the last version
     * entry matching packageVer, since the loop never breaks. Native true with types [2,5] gives
     * "0,2,5"; native false with no match gives "". Unlike getViewIds, a null versions list throws
     * to the caller.
     */
    private String getViewTypes(MidasMetaInfo midasMetaInfo, String packageVer, boolean isSupportNative) {
        if (null == midasMetaInfo) return null;
        String viewTypesStr = "";
        if (isSupportNative) {
           viewTypesStr = "0" + ",";
        }
        List<Integer> viewTypes = null;
        List<MidasMetaInfo.VersionInfo> versions = midasMetaInfo.getVersions();
        for (int i = 0 ; i < versions.size() ; i++) {
            if (TextUtils.equals(versions.get(i).getVersion(), packageVer)) {
                viewTypes = versions.get(i).getViewTypes();
            }
        }
        if (null != viewTypes && viewTypes.size() > 0) {
            for (int i = 0 ; i < viewTypes.size() ; i++) {
                viewTypesStr = viewTypesStr + String.valueOf(viewTypes.get(i)) + ",";
            }
        }
        // Every appended item leaves a trailing comma, so lastComma is negative only when nothing
        // was appended, and the empty string is returned as is.
        int lastComma = viewTypesStr.lastIndexOf(',');
        if (lastComma < 0) {
            return viewTypesStr;
        }
        viewTypesStr = viewTypesStr.substring(0 ,lastComma);
        return viewTypesStr;
    }

    /**
     * Adds each non-null value as a query parameter using its toString, with the key trimmed.
     * Parameters already in adRequestURL are kept, so a repeated key appears twice.
     */
    private String getFinalRequestUrl(String adRequestURL, Bundle requestParam) {
        Uri.Builder builder = Uri.parse(adRequestURL).buildUpon();
        if(requestParam != null && requestParam.size() > 0){
            for(String key : requestParam.keySet()){
                if(!TextUtils.isEmpty(key) && requestParam.get(key) != null){
                    builder.appendQueryParameter(key.trim(), requestParam.get(key).toString());
                }
            }
        }
        return builder.build().toString();
    }

    /**
     * Without packager support, mReqParam is returned untouched. With it, packagever is always
     * written, possibly as null, which is what lets mergeParam detect a missing version. viewids
     * and viewtypes are copied only when non-empty, so the caller's own values are not replaced by
     * empty ones. The stored metadata object is never copied into the request.
     */
    private Bundle mergeBundle(Bundle resourceBundle, Bundle mReqParam, boolean isupportPackager) {
        if(isupportPackager) {
            String packagever = resourceBundle.getString("packagever");
            String viewids = resourceBundle.getString("viewids");
            String viewTypeStr = resourceBundle.getString("viewtypes");
            mReqParam.putString("packagever", packagever);
            if(!TextUtils.isEmpty(viewids)) {
                mReqParam.putString("viewids", viewids);
            }
            if(!TextUtils.isEmpty(viewTypeStr)) {
                mReqParam.putString("viewtypes", viewTypeStr);
            }
        }
        return mReqParam;
    }

    public void onDestory(){

    }

}
