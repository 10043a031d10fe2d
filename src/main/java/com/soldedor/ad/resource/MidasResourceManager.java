/*
 * Finds a writable external storage directory, loads the cached meta.json that describes the style
 * packages, makes sure the active version's package is unpacked, and emits the result through an
 * RxJava Observable. The static fields mFileParentPath and mMidasMetaInfo are shared by every
 * caller and by the MidasResourceTool instances built here. getMetaInfo calls init lazily whenever
 * the path is unset. Once meta is resolved, checkMetaUpdate caches it and, at most once per five
 * minutes, starts the intent given to setmUpdateIntent with the meta and path attached.
 * formatMetaInfo clears both statics and rebuilds the directory and meta from scratch.
 */
package com.soldedor.ad.resource;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import com.soldedor.ad.resource.model.MidasMetaInfo;
import com.soldedor.ad.util.MidasFileTool;
import com.soldedor.ad.util.ServiceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class MidasResourceManager {

    /**
     * The trailing slash makes mFileParentPath end with a separator, which MidasResourceTool
     * relies on when it appends file names directly.
     */
    public final String AD_MKDIR = "ADStyles/";
    public static final String META_FILE_NAME = "meta.json";
    /**
     * Null or empty means no usable directory was found; init sets it and nulls it again when the
     * directory cannot be created.
     */
    public static String mFileParentPath;
    /**
     * Once this is non-null, getMetaInfo returns it without touching the disk.
     */
    public static MidasMetaInfo mMidasMetaInfo;
    private static volatile MidasResourceManager instance = null;
    private String mAdFilePath;
    private String mPackageName;
    private static final String TAG = "MidasResourceManager";
    public static final String LOW_SDK_PKG_PATH = "/Android/data/";
    private Intent mUpdateIntent;
    /**
     * Starts at 0, so the first isNeedCheckMeta call always passes.
     */
    private long mLastRequestTime;
    /**
     * This name is used for the asset zip that is copied and unpacked when a version's own zip is
     * missing; init may replace it.
     */
    public static String DefaultPkgFileName = "static.ec570e06db9e3bb66be842a026fce316.zip";

    private MidasResourceManager() {
    }

    public void setmUpdateIntent(Intent intent){
        this.mUpdateIntent = intent;
    }

    /**
     * Double-checked locking; the volatile field makes the second null check see a fully built
     * instance.
     */
    public static MidasResourceManager getInstance() {
        if (instance == null) {
            synchronized (MidasResourceManager.class) {
                if (instance == null) {
                    instance = new MidasResourceManager();
                }
            }
        }
        return instance;
    }

    public void setmDefaultPkgFileName(String fileName) {
        DefaultPkgFileName = fileName;
    }

    /**
     * Each subscription runs the work on the subscribing thread. A missing or unpreparable package
     * yields onNext(null) and not an error; onError is raised only when no directory can be
     * resolved.
     */
    public Observable<MidasMetaInfo> getMetaInfo(final Context context) {
        return Observable.create(new Observable.OnSubscribe<MidasMetaInfo>() {
            @Override
            public void call(Subscriber<? super MidasMetaInfo> subscriber) {
                if (null != mMidasMetaInfo) {
                    checkMetaUpdate(mMidasMetaInfo, context);
                    subscriber.onNext(mMidasMetaInfo);
                    subscriber.onCompleted();
                } else {
                    // init may leave the path null, so it is checked again right after.
                    if (TextUtils.isEmpty(mFileParentPath)) {
                        init(context);
                    }
                    if (TextUtils.isEmpty(mFileParentPath)) {
                        subscriber.onError(new Exception("error path"));
                    } else {
                        MidasResourceTool mRes = new MidasResourceTool(context, mFileParentPath, META_FILE_NAME);
                        if (mRes.isMetaFileExists()) {
                            MidasMetaInfo midasMetaInfo = mRes.initMeta();
                            if (midasMetaInfo == null) {
                                subscriber.onNext(null);
                                subscriber.onCompleted();
                            } else {
                                String cachePkgLastVersion = midasMetaInfo.getActiveVersion();
                                if (null != cachePkgLastVersion) {
                                    // checkPkgExist unpacks the active version if its files are
                                    // missing, and returns false when that cannot be done.
                                    if (mRes.checkPkgExist(cachePkgLastVersion, midasMetaInfo)) {
                                        List<Map<String, String>> mapsPicassoData = MidasResourceTool.getPicassoData(midasMetaInfo);
                                        if (null != mapsPicassoData) {
                                            MidasPicassoJsDataHelper.updateJSDataTemplets(mapsPicassoData);
                                            List<MidasMetaInfo.VersionInfo> deleteList;
                                            // Versions flagged deleted are removed from disk and
                                            // from midasMetaInfo's version list before it is
                                            // cached below.
                                            deleteList = mRes.getDeleteList(midasMetaInfo);
                                            if (null != deleteList) {
                                                mRes.deleteOldPkgVersion(deleteList, mFileParentPath, midasMetaInfo);
                                            }
                                            // This stores the meta as the shared cache, so later
                                            // subscriptions take the fast path.
                                            checkMetaUpdate(midasMetaInfo, context);
                                            subscriber.onNext(midasMetaInfo);
                                            subscriber.onCompleted();
                                        } else {
                                            subscriber.onNext(null);
                                            subscriber.onCompleted();
                                        }
                                    } else {
                                        subscriber.onNext(null);
                                        subscriber.onCompleted();
                                    }
                                } else {
                                    subscriber.onNext(null);
                                    subscriber.onCompleted();
                                }
                            }
                        } else {
                            // Nothing is emitted yet, but initMeta copies meta.json and the
                            // default zip from assets so that a later subscription can find them.
                            subscriber.onNext(null);
                            mRes.initMeta();
                            subscriber.onCompleted();
                        }
                    }
                }
            }
        });
    }

    public static synchronized void setMetaInfoDate(MidasMetaInfo midasMetaInfo) {
        mMidasMetaInfo = midasMetaInfo;
    }

    /**
     * Both statics are cleared first so that init and initMeta rebuild the state from the assets.
     */
    public static void formatMetaInfo(final Context context) {
        mFileParentPath = null;
        mMidasMetaInfo = null;
        MidasResourceManager.getInstance().init(context);
        if (!TextUtils.isEmpty(mFileParentPath)) {
            MidasResourceTool mRes = new MidasResourceTool(context, mFileParentPath, META_FILE_NAME);
            mRes.initMeta();
        }
    }

    /**
     * The cache is replaced on every call, even when the throttle stops the service from starting.
     */
    public void checkMetaUpdate(MidasMetaInfo midasMetaInfo, Context context) {
        if (midasMetaInfo != null) {
            MidasResourceManager.setMetaInfoDate(midasMetaInfo);
            if (isNeedCheckMeta()) {
                if (mUpdateIntent != null) {
                    Intent intent = mUpdateIntent;
                    // The same intent object is reused, so old extras are removed before the
                    // current meta and path are attached.
                    if (intent.hasExtra("midasMetaInfo")) {
                        intent.removeExtra("midasMetaInfo");
                    }
                    if (intent.hasExtra("filePath")) {
                        intent.removeExtra("filePath");
                    }
                    intent.putExtra("midasMetaInfo", midasMetaInfo);
                    intent.putExtra("filePath", mFileParentPath);
                    ServiceHelper.startService(context, intent);
                }
            }
        }
    }

    /**
     * 300000 ms is five minutes; e.g. with a last time of 0, a check at 200000 returns false, and
     * a check at 400000 returns true and records 400000.
     */
    private boolean isNeedCheckMeta() {
        boolean isNeed = false;
        if (System.currentTimeMillis() - mLastRequestTime > 300000) {
            mLastRequestTime = System.currentTimeMillis();
            isNeed = true;
        }
        return isNeed;
    }

    /**
     * For one specific host package the default zip name is overridden before the directory is
     * resolved; creation or the helper's init follows only when a path was found.
     */
    public void init(Context context) {
        if (TextUtils.equals(context.getPackageName(), "com.sankuai.meituan")) {
            DefaultPkgFileName = "static.zip";
        }
        mAdFilePath = getFilePath(context);
        if (!TextUtils.isEmpty(mAdFilePath)) {
            mFileParentPath = mAdFilePath + "/" + AD_MKDIR;
            if (!MidasFileTool.initADStylesDir(mFileParentPath)) {
                mFileParentPath = null;
            } else {
                MidasPicassoJsDataHelper.init(mFileParentPath);
            }
        }
    }

    /**
     * Works like init but only checks the directory with checkPathCanUse rather than creating it,
     * and neither overrides the default name nor initializes the helper.
     */
    private void
    initPath(Context context) {
        mAdFilePath = getFilePath(context);
        if (!TextUtils.isEmpty(mAdFilePath)) {
            mFileParentPath = mAdFilePath + "/" + AD_MKDIR;
            if (!MidasFileTool.checkPathCanUse(mFileParentPath)) {
                mFileParentPath = null;
            }
        }
    }

    /**
     * Prefers getExternalFilesDir; otherwise, when storage is mounted, it builds
     * <root>/Android/data/<package>/files. If neither branch assigns, the previous mAdFilePath is
     * returned, and any exception yields null.
     */
    private String getFilePath(Context context) {
        String result = null;
        try {
            mPackageName = context.getPackageName();
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir != null) {
                mAdFilePath = externalFilesDir.getPath();
            } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File exfile = Environment.getExternalStorageDirectory();
                if (exfile != null) {
                    mAdFilePath = exfile.getPath() + LOW_SDK_PKG_PATH + mPackageName + "/files";
                }
            }
            result = mAdFilePath;
        } catch (Exception exp) {

        }
        return result;
    }

    public void onDestory() {

    }

    /**
     * Returns the entries flagged deleted, in list order; the list is empty, never null, for null
     * meta or a null version list.
     */
    public List<MidasMetaInfo.VersionInfo> getDeleteList(MidasMetaInfo midasMetaInfo) {
        List<MidasMetaInfo.VersionInfo> deleteOldMeta = new ArrayList<MidasMetaInfo.VersionInfo>();
        if (midasMetaInfo != null) {
            List<MidasMetaInfo.VersionInfo> allVersions = midasMetaInfo.getVersions();
            if (allVersions != null) {
                for (int i = 0; i < allVersions.size(); i++) {
                    MidasMetaInfo.VersionInfo versionInfo = allVersions.get(i);
                    if (null != versionInfo) {
                        if (versionInfo.isDeleted()) {
                            deleteOldMeta.add(allVersions.get(i));
                        }
                    }
                }
            }
        }
        return deleteOldMeta;
    }
}
