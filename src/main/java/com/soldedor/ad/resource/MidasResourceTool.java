/*
 * Does the file work behind a single meta file. The parent directory is joined straight to the
 * file name, so it must end with a separator. It parses meta.json with Gson and restores it and
 * the default zip from assets when they are absent. It unpacks a version's zip into a directory
 * named after that version, lists the cell entries of live versions, and removes deleted versions
 * from disk and from the meta object in memory.
 */
package com.soldedor.ad.resource;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.soldedor.ad.resource.model.MidasMetaInfo;
import com.soldedor.ad.util.MidasFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MidasResourceTool {
    private String mFilePath;
    private Context mContext;
    private String mPackageName;
    private static String TAG = "MidasResourceTool";
    private String mFileParentPath;

    public MidasResourceTool(Context context, String mFileParentPathTemp, String fileNameTemp) {
        mContext = context;
        // Plain concatenation, so "…/ADStyles/" plus "meta.json" gives the full path only because
        // the parent ends with "/".
        mFilePath = mFileParentPathTemp + fileNameTemp;
        mFileParentPath = mFileParentPathTemp;
        mPackageName = mContext.getPackageName();
    }

    /**
     * Returns null when the asset copy fails or when the file cannot be parsed.
     */
    public MidasMetaInfo initMeta() {
        MidasMetaInfo midasMetaInfo = null;
        if (checkMetaFile()) {
            midasMetaInfo = initCacheMidasMetaInfo();
        }
        return midasMetaInfo;
    }

    public boolean isMetaFileExists() {
        if (!TextUtils.isEmpty(mFilePath)) {
            File file = new File(mFilePath);
            return file.exists();
        }
        return false;
    }

    public boolean checkMetaFile() {
        boolean isFileExist = (new File(mFilePath)).exists();
        if (isFileExist) {
            return true;
        } else {
            // The && short-circuits, so the default zip is not copied when copying meta.json
            // fails.
            return MidasFileTool.copyAssestFile(mFileParentPath, MidasResourceManager.META_FILE_NAME, mContext)
                    && MidasFileTool.copyAssestFile(mFileParentPath, MidasResourceManager.DefaultPkgFileName, mContext);
        }
    }

    public MidasMetaInfo initCacheMidasMetaInfo() {
        MidasMetaInfo cacheMidasMetaInfo = getMetaObjectFromFile(mFilePath);
        if (cacheMidasMetaInfo == null) {
            cacheMidasMetaInfo = null;
        }
        return cacheMidasMetaInfo;
    }

    /**
     * A malformed file is deleted, so the next checkMetaFile call copies a fresh one from assets.
     */
    private static MidasMetaInfo getMetaObjectFromFile(String filePath) {
        MidasMetaInfo midasMetaInfo;
        try {
            String jsonStr = MidasFileTool.readFromFile(filePath);
            Gson gson = new Gson();
            midasMetaInfo = gson.fromJson(jsonStr, MidasMetaInfo.class);
        } catch (IllegalStateException e) {
            MidasFileTool.deleteFile(filePath);
            midasMetaInfo = null;
        } catch (JsonSyntaxException e) {
            MidasFileTool.deleteFile(filePath);
            midasMetaInfo = null;
        }
        return midasMetaInfo;
    }

    /**
     * Builds one map per cell of each non-deleted version, with the keys version, name and
     * filepath; e.g. two live versions with 2 and 3 cells give 5 maps. The result is always a new
     * list.
     */
    public static List<Map<String, String>> getPicassoData(MidasMetaInfo cacheMidasMetaInfo) {
        List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
        for (int u = 0; u < cacheMidasMetaInfo.getVersions().size(); u++) {
            if (!cacheMidasMetaInfo.getVersions().get(u).isDeleted()) {
                List<MidasMetaInfo.VersionInfo.PicassoInfo> picassoLists
                        = cacheMidasMetaInfo.getVersions().get(u).getCells();
                if (picassoLists != null) {
                    for (int t = 0; t < picassoLists.size(); t++) {
                        Map<String, String> mapData = new HashMap<String, String>();
                        mapData.put("version", cacheMidasMetaInfo.getVersions().get(u).getVersion());
                        mapData.put("name", picassoLists.get(t).getCellName());
                        mapData.put("filepath", picassoLists.get(t).getFilePath());
                        listData.add(mapData);
                    }
                }
            }
        }
        return listData;
    }

    /**
     * Succeeds at once if the version directory and all its cell files exist. Otherwise it takes
     * the first entry whose version matches: it unpacks that entry's zip if present, copies and
     * unpacks the default asset zip if that is the entry's zip, and fails otherwise. If no entry
     * matches, it returns true. Any exception yields false.
     */
    public boolean checkPkgExist(String lastVersion, MidasMetaInfo midasMetaInfo) {
        boolean result = false;
        try {
            File file = new File(mFileParentPath + lastVersion);
            if (!file.exists() || !checkPicassoFileExists(lastVersion, midasMetaInfo)) {
                for (int i = 0; i < midasMetaInfo.getVersions().size(); i++) {
                    MidasMetaInfo.VersionInfo versionInfo = midasMetaInfo.getVersions().get(i);
                    if (lastVersion.equals(versionInfo.getVersion())) {
                        file = new File(mFileParentPath + versionInfo.getZipFileName());
                        if (file.exists()) {
                            // Unpacks into a directory named after lastVersion, which is where
                            // checkPicassoFileExists looks.
                            if (!MidasFileTool.decompressionZIP(mFileParentPath, mFileParentPath, versionInfo.getZipFileName(), lastVersion)) {
                                return result;
                            }
                        } else {
                            if (MidasResourceManager.DefaultPkgFileName.equals(versionInfo.getZipFileName())) {
                                if (!MidasFileTool.copyAssestFile(mFileParentPath, MidasResourceManager.DefaultPkgFileName, mContext)
                                        || !MidasFileTool.decompressionZIP(mFileParentPath, mFileParentPath, MidasResourceManager.DefaultPkgFileName
                                        , lastVersion)) {
                                    return result;
                                }
                            } else {
                                // This copies the meta.json asset, then reports failure.
                                MidasFileTool.copyAssestFile(mFileParentPath, MidasResourceManager.META_FILE_NAME, mContext);
                                return result;
                            }
                        }
                        break;
                    }
                }
            }
            result = true;
        } catch (Exception exp) {

        }
        return result;
    }

    /**
     * Checks files at parent + version + "/" + cell filePath. It returns false at the first
     * missing file, and true when the version has no entry or no cells.
     */
    public boolean checkPicassoFileExists(String lastVersion, MidasMetaInfo midasMetaInfo) {
        boolean result = true;
        for (int i = 0; i < midasMetaInfo.getVersions().size(); i++) {
            MidasMetaInfo.VersionInfo versionInfo = midasMetaInfo.getVersions().get(i);
            if (lastVersion.equals(versionInfo.getVersion())) {
                List<MidasMetaInfo.VersionInfo.PicassoInfo> versionInfos = versionInfo.getCells();
                if (null != versionInfos) {
                    for (int j = 0; j < versionInfos.size(); j++) {
                        MidasMetaInfo.VersionInfo.PicassoInfo picassoInfo = versionInfos.get(j);
                        String jsFile = mFileParentPath + lastVersion + "/" + picassoInfo.getFilePath();
                        File file = new File(jsFile);
                        if (!file.exists()) {
                            return false;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the entries flagged deleted; the list is empty, never null.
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

    /**
     * Files are deleted before the entry is removed from the meta list. An exception stops the
     * loop at that element and is logged, and the meta changes stay in memory only.
     */
    public void deleteOldPkgVersion(List<MidasMetaInfo.VersionInfo> deleteOldMeta, String mFileParentPath, MidasMetaInfo midasMetaInfo) {
        try {
            for (int i = 0; i < deleteOldMeta.size(); i++) {
                deletePkg(deleteOldMeta.get(i), mFileParentPath);
                deleteExistVersion(deleteOldMeta.get(i).getVersion(), midasMetaInfo);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void deletePkg(MidasMetaInfo.VersionInfo deleteOldMeta, String mFileParentPath) {
        // The parent already ends with "/", so this gives "//", which java.io.File collapses into
        // one separator.
        String fileDir = mFileParentPath + "/" + deleteOldMeta.getVersion();
        File file = new File(fileDir);
        if (file.exists()) {
            MidasFileTool.deleteDir(file);
        }
        String zipPath = mFileParentPath + "/" + deleteOldMeta.getZipFileName();
        file = new File(zipPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Removes only the first entry whose version equals deleteVersion, and reports whether one was
     * found.
     */
    private boolean deleteExistVersion(String deleteVersion, MidasMetaInfo midasMetaInfo) {
        boolean result = false;
        if (midasMetaInfo != null) {
            for (int v = 0; v < midasMetaInfo.getVersions().size(); v++) {
                MidasMetaInfo.VersionInfo versionInfo = midasMetaInfo.getVersions().get(v);
                if (versionInfo.getVersion().equals(deleteVersion)) {
                    midasMetaInfo.getVersions().remove(v);
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
}
