/*
 * Background job that checks for a newer resource package, downloads and verifies it, unpacks it
 * into a folder named after its version and records it in meta.json. onHandleIntent reads the
 * current meta info and base folder from the intent and asks the abstract getPackageInfo to turn
 * the server response into package details. It calls handleUpdate when the advertised version
 * differs from the active one or when that version's folder is missing. Any failed step clears
 * mMidasMetaInfo, which also serves as the success flag, because the finally block publishes it to
 * MidasResourceManager only while it is non-null. updateMeta also refreshes the shared
 * MidasPicassoJsDataHelper template cache.
 */
package com.soldedor.ad.resource;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.soldedor.ad.network.MidasHttpEngine;
import com.soldedor.ad.network.model.MidasRequest;
import com.soldedor.ad.network.model.MidasResponse;
import com.soldedor.ad.resource.model.MidasMetaInfo;
import com.soldedor.ad.resource.model.MidasPackageInfo;
import com.soldedor.ad.util.MidasFileTool;
import com.soldedor.ad.util.ServiceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MidasBaseUpdateService extends IntentService {

    /**
     * TAG names the worker thread and also forms the prefix of UPDATE_RESULT.
     */
    private static String TAG = MidasBaseUpdateService.class.getSimpleName();

    /**
     * Built from the class name when the class loads, so it reads
     * MidasBaseUpdateService_update_result.
     */
    public static final String UPDATE_RESULT = TAG+"_update_result";

    /**
     * Meta info taken from the intent; it is set to null on every failure so that the finally
     * block in onHandleIntent does not publish it.
     */
    private MidasMetaInfo mMidasMetaInfo;
    /**
     * Joined to other names by plain string concatenation, so it must end with a separator,
     * because meta.json, the downloaded zip and the version folders all sit directly under it.
     */
    private String mFileParentPath;
    private String mfilePath;
    private static String URL_GET_PKG_DATA = "https://m.api.example/baymax/resource/getpackageinfo.bin";

    /**
     * Retention threshold for updateMeta: once the version list holds this many entries, the
     * oldest ones are marked deleted before a new entry is added.
     */
    private final int SAVE_PKG_NUM = 3;



    public MidasBaseUpdateService() {
        // IntentService runs onHandleIntent on a worker thread named TAG and handles one intent at
        // a time.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            try {
                // An extra of another type throws ClassCastException here, and the catch below
                // then clears the meta info.
                mMidasMetaInfo = (MidasMetaInfo) intent.getSerializableExtra("midasMetaInfo");
                mFileParentPath = intent.getStringExtra("filePath");
                if (TextUtils.isEmpty(mFileParentPath)) {
                }
                // For example, a parent folder of /data/res/ gives /data/res/meta.json.
                mfilePath = mFileParentPath+"meta.json";
                MidasPackageInfo updateInfo = getUpdateInfo();
                // There is nothing to compare or update against, so the meta info is cleared to
                // keep finally from publishing it.
                if (updateInfo == null || mMidasMetaInfo == null) {
                    mMidasMetaInfo = null;
                    return;
                }
                // TextUtils.equals treats two nulls as equal, so a null server version matches
                // only a null active version.
                if (!TextUtils.equals(updateInfo.getVersion(),mMidasMetaInfo.getActiveVersion())){
                    handleUpdate(updateInfo);
                }else  {
                    // The version is already active, but its unpacked folder may be gone, so it is
                    // installed again.
                    File file = new File(mFileParentPath+updateInfo.getVersion()+"/");
                    if (!file.exists()) {
                        handleUpdate(updateInfo);
                    }else{
                        // Already installed and still on disk, so there is nothing to publish.
                        mMidasMetaInfo = null;
                    }
                }
            } catch (Exception e) {
                mMidasMetaInfo = null;
            } finally {
                // Also runs after the early return; only a meta info that is still non-null, which
                // means handleUpdate succeeded, is published.
                if (mMidasMetaInfo != null) {
                    MidasResourceManager.setMetaInfoDate(mMidasMetaInfo);
                }
            }
        }
    }

    /**
     * 拉取更新包信息
     *
     * @return 包信息，失败时为null
     */
    private MidasPackageInfo getUpdateInfo(){
        // Stays null when the request or getPackageInfo throws; the exception is only logged.
        MidasPackageInfo midasPackageInfo = null;
        try {
            MidasRequest midasRequest = new MidasRequest();
            midasRequest.setmUrl(URL_GET_PKG_DATA);
            midasRequest.setMethod(MidasRequest.GET);
            // Synchronous call that runs on the IntentService worker thread, with null passed as
            // the second argument.
            MidasResponse response = MidasHttpEngine.getInstance().getMapiHttpClient().execSync(midasRequest,null);
            midasPackageInfo = getPackageInfo(response);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return midasPackageInfo;
    }

    /**
     * Every failure path sets mMidasMetaInfo to null, while a null argument leaves it unchanged.
     */
    private void handleUpdate(MidasPackageInfo midasPackageInfo){
        if (midasPackageInfo!=null){
            String downloadUrl = midasPackageInfo.getPackageUrl();
            String checkSha1 = midasPackageInfo.getSHA1();
            String pkgVersion = midasPackageInfo.getVersion();
            // The URL, the SHA-1 and the version are all required, and an empty one aborts the
            // update.
            if (!TextUtils.isEmpty(downloadUrl)&&!TextUtils.isEmpty(checkSha1)&&!TextUtils.isEmpty(pkgVersion)){
                if (checkUpdatePKG(downloadUrl,checkSha1,pkgVersion)){
                    // The package is usable on disk, but if meta.json cannot be written, the run
                    // still counts as failed.
                    if(!updateMeta(midasPackageInfo))
                        mMidasMetaInfo = null;
                } else{
                    mMidasMetaInfo = null;
                }
            }else{
                mMidasMetaInfo = null;
            }
        }

    }

    /**
     * 下载 校验
     *
     * @param downloadUrl 下载地址
     * @param checkSha1   校验码
     * @return 包是否可用
     */
    public boolean checkUpdatePKG(String downloadUrl, String checkSha1,String pkgVersion) {
        // Returns true only when the version folder already exists, or when the download, the
        // SHA-1 match and the unzip all succeed in that order; any exception gives false.
        boolean isCanUse = false;
        try{
            // The zip name comes from the URL, and an empty name ends the check with false.
            String pkgName = MidasFileTool.getPkgNameFromUrl(downloadUrl);
            if (!TextUtils.isEmpty(pkgName)){
                // An existing version folder skips the download entirely.
                if (checkOfflinePkg(pkgName,checkSha1,pkgVersion))
                    isCanUse = true;
                else{
                    // The zip is saved as the parent folder plus the package name and is hashed
                    // from that same path.
                    if (MidasFileTool.download(downloadUrl, mFileParentPath + pkgName)) {
                        String realSha1 = MidasFileTool.getFileSha1(mFileParentPath + pkgName);//本地sha1
                        // The comparison is case-sensitive, so the server hash must use the same
                        // letter case that getFileSha1 produces.
                        if (realSha1 != null && realSha1.equals(checkSha1)) {
                            // Unpacking is the last step, and only its success marks the package
                            // usable.
                            if (MidasFileTool.decompressionZIP(mFileParentPath,mFileParentPath,pkgName,pkgVersion)) {
                                isCanUse = true;
                            }
                        }
                    }
                }
            }

        }catch (Exception e){
            Log.e(TAG,e.getMessage());
        }
        return isCanUse;
    }

    private boolean checkOfflinePkg(String pkgName,String checkSha1,String pkgVersion) {
        boolean isOfflineAvaliable = false;

        // Availability depends only on whether a folder named after the version exists under the
        // parent folder.
        File fileVersionDir = new File(mFileParentPath + pkgVersion);
        if (fileVersionDir.exists())
            isOfflineAvaliable = true;

        return isOfflineAvaliable;

    }



    /**
     * Makes the new version active, then either rewrites meta.json unchanged if that version is
     * already listed, or marks old entries deleted, appends a VersionInfo built from the package,
     * drops the deleted versions from the template cache, reloads cache entries for live versions
     * and writes meta.json. Returns the write result, or false when the meta info or its version
     * list is null or when an exception occurs.
     */
    public boolean updateMeta (MidasPackageInfo midasPackageInfo){
        try{
            if (mMidasMetaInfo==null)
                return false;
            List<MidasPackageInfo.ViewInfoPKG> packageViews = midasPackageInfo.getViews();
            List<MidasPackageInfo.PicassoInfoPKG> packagePicassos = midasPackageInfo.getPicassoDatas();
            String version = midasPackageInfo.getVersion();
            // Synchronizes on the meta info object itself, so other code that locks the same
            // object waits until the edit and the write finish.
            synchronized (mMidasMetaInfo) {
                if (mMidasMetaInfo!=null) {
                    mMidasMetaInfo.setActiveVersion(midasPackageInfo.getVersion());
                    //是否已经存在
                    if (mMidasMetaInfo.getVersions() != null) {
                        for (MidasMetaInfo.VersionInfo versionInfo : mMidasMetaInfo.getVersions()) {
                            // A version that is already recorded is not appended again; only the
                            // change of active version is saved.
                            if (versionInfo.getVersion().equals(version)) {
                                Gson gson = new Gson();
                                String jsonStr = gson.toJson(mMidasMetaInfo);
                                if (jsonStr != null) {
                                    return MidasFileTool.writeToFile(mfilePath,jsonStr);
                                }
                            }
                        }
                        //需要被删除的老版本
                        List<String> needDeletedVersionList = new ArrayList<>();
                        //超过保留数量删除
                        if (mMidasMetaInfo.getVersions() != null) {
                            if (mMidasMetaInfo.getVersions().size() >= SAVE_PKG_NUM) {
                                // With 5 entries, indices 0, 1 and 2 are marked deleted before the
                                // new version is appended. With fewer than 3, nothing is marked.
                                for (int m = 0; m <= mMidasMetaInfo.getVersions().size() - SAVE_PKG_NUM; m++) {
                                    // Marked entries stay in the list with the deleted flag set,
                                    // and only their version strings are collected for cache
                                    // removal.
                                    if (mMidasMetaInfo.getVersions().get(m) != null) {
                                        mMidasMetaInfo.getVersions().get(m).setDeleted(true);
                                        needDeletedVersionList.add(mMidasMetaInfo.getVersions().get(m).getVersion());
                                    }
                                }
                            }


                            //添加到版本号
                            List<MidasMetaInfo.VersionInfo.ViewInfo> viewsList = new ArrayList<>();
                            // packageViews and packagePicassos are read without a null check, so a
                            // null list throws and the catch returns false.
                            for (int m = 0; m < packageViews.size(); m++) {
                                MidasMetaInfo.VersionInfo.ViewInfo tempViewInfo = new MidasMetaInfo.VersionInfo.ViewInfo();
                                tempViewInfo.setFilePath(packageViews.get(m).getViewPath());
                                tempViewInfo.setViewKind(packageViews.get(m).getViewIndex());
                                viewsList.add(tempViewInfo);
                            }

                            List<MidasMetaInfo.VersionInfo.PicassoInfo> cellList = new ArrayList<>();
                            for (int n = 0; n < packagePicassos.size(); n++) {
                                MidasMetaInfo.VersionInfo.PicassoInfo tempPicassoInfo = new MidasMetaInfo.VersionInfo.PicassoInfo();
                                tempPicassoInfo.setCellName(packagePicassos.get(n).getCellName());
                                tempPicassoInfo.setFilePath(packagePicassos.get(n).getFilePath());
                                cellList.add(tempPicassoInfo);
                            }

                            MidasMetaInfo.VersionInfo versionInfo = new MidasMetaInfo.VersionInfo();
                            versionInfo.setCells(cellList);
                            versionInfo.setViews(viewsList);
                            versionInfo.setDeleted(false);
                            versionInfo.setVersion(version);
                            // The zip name is derived from the URL in the same way as in
                            // checkUpdatePKG.
                            versionInfo.setZipFileName(MidasFileTool.getPkgNameFromUrl(midasPackageInfo.getPackageUrl()));
                            versionInfo.setViewTypes(midasPackageInfo.getViewTypes());
                            mMidasMetaInfo.getVersions().add(versionInfo);
                            // Removal runs before the reload so that cache entries of the versions
                            // just marked are dropped, and getPicassoData skips deleted versions,
                            // so they are not read back.
                            MidasPicassoJsDataHelper.deleteTempletsIsOldVersion(needDeletedVersionList);
                            // Cell and version pairs that are already cached are skipped, so
                            // usually only the new version's files are read from disk.
                            MidasPicassoJsDataHelper.updateJSDataTemplets(getPicassoData(mMidasMetaInfo));
                            Gson gson = new Gson();
                            String jsonStr = gson.toJson(mMidasMetaInfo);
                            if (jsonStr != null) {
                                Log.i(TAG,"meta.json size "+jsonStr.length());
                                return MidasFileTool.writeToFile(mfilePath,jsonStr);
                            }
                        }

                    }
                }
            }
        }catch (Exception e){
            Log.e(TAG,e.getMessage());
        }


        return false;
    }

    /**
     * Subclasses turn the raw response into package details; returning null or throwing ends the
     * run with no update.
     */
    public abstract MidasPackageInfo getPackageInfo(MidasResponse response);

    /**
     * Flattens the cells of every non-deleted version into maps keyed version, name and filepath,
     * which are the keys updateJSDataTemplets reads. For example, version A (deleted, 2 cells) and
     * version B (1 cell) yield one map, for B.
     */
    private static List<Map<String,String>> getPicassoData(MidasMetaInfo midasMetaInfo){
        List<Map<String,String>> picassoDataMapList = new ArrayList<>();
        for (int u = 0;u<midasMetaInfo.getVersions().size();u++){
            if (!midasMetaInfo.getVersions().get(u).isDeleted()) {
                List<MidasMetaInfo.VersionInfo.PicassoInfo> picassoInfoList = midasMetaInfo.getVersions().get(u).getCells();
                if (picassoInfoList != null)
                    for (int t = 0; t < picassoInfoList.size(); t++) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("version", midasMetaInfo.getVersions().get(u).getVersion());
                        map.put("name", picassoInfoList.get(t).getCellName());
                        map.put("filepath", picassoInfoList.get(t).getFilePath());
                        picassoDataMapList.add(map);
                    }
            }
        }
        return picassoDataMapList;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Promotes the service to the foreground as soon as it is created, before any intent is
        // handled.
        ServiceHelper.startForeground(this);
    }

}
