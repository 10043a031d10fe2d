/*
 * Unpacks an offline-bundle zip. The entry named bundle.json is a JSON array describing resources,
 * and every other entry is a resource named by its index in that array. parse walks the entries
 * once, decodes bundle.json, then builds an OffBundleResInfo for each resource and collects its
 * ServiceConfig. For each one it asks the callback whether to receive the resource stream, and it
 * reports the full config list to onFinish at the end. Any exception propagates to the caller, and
 * the zip is closed either way.
 */
package com.dianping.titans.service;

import android.util.Log;

import com.sankuai.meituan.android.knb.KNBWebManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;

final class OffBundleParser {

    /**
     * Per resource, isResNeed is called first and onRes only if it returns true; onFinish runs
     * once after the loop. Streams handed to onRes come from the open zip, which parse closes
     * before returning, so they must be read within onRes.
     */
    interface ICallback {
        boolean isResNeed(NetResult.OffBundleResInfo res);

        void onRes(NetResult.OffBundleResInfo res, InputStream in);

        void onFinish(List<ServiceConfig> cfgs);
    }


    private static final String TAG = "knb_obpr";


    static void parse(String scope, File file, long defLastModified, ICallback cb) throws Exception {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file);
            Enumeration<? extends ZipEntry> e = zipFile.entries();
            if (null == e) {
                throw new RuntimeException("no entry");
            }
            ArrayList<ZipEntry> resList = new ArrayList<>();
            ZipEntry entry;
            InputStream infoIn = null;
            while (e.hasMoreElements()) {
                entry = e.nextElement();
                // If several entries carry this name, the last one found is used.
                if ("bundle.json".equals(entry.getName())) {
                    infoIn = zipFile.getInputStream(entry);
                } else {
                    resList.add(entry);
                }
            }
            if (null == infoIn) {
                throw new RuntimeException("no info");
            }
            // 10240 is only the initial capacity; the buffer grows for larger files.
            ByteArrayOutputStream infoOut = new ByteArrayOutputStream(10240);
            FileUtil.copyStreamWithClose(infoIn, infoOut);
            JSONArray infoArr = new JSONArray(new String(infoOut.toByteArray()));
            if (KNBWebManager.isDebug()) {
                Log.e(TAG, "info: " + infoArr);
            }
            NetResult.OffBundleResInfo info;
            List<ServiceConfig> cfgs = new ArrayList<>(infoArr.length());
            InputStream resIn;
            // Resource entries are named by their index in bundle.json
            for (ZipEntry res : resList) {
                String resName = res.getName();
                // A non-numeric entry name throws NumberFormatException here, which aborts the
                // parse before onFinish runs.
                int resId = Integer.parseInt(resName);
                info = Util.fromJson(infoArr.optString(resId), NetResult.OffBundleResInfo.class);
                if (null != info) {
                    // A stamp of 0 counts as absent: an entry without a stamp and defLastModified
                    // 1000 ends with stamp 1000.
                    if (info.stamp == 0) {
                        info.stamp = defLastModified;
                    }
                    info.scope = scope;
                    // The config is added whether or not the callback wants the resource, so
                    // onFinish receives one config for each entry that parsed.
                    cfgs.add(info.asServiceConfig());
                    if (cb.isResNeed(info)) {
                        resIn = zipFile.getInputStream(res);
                        cb.onRes(info, resIn);
                    } else {
                        if (KNBWebManager.isDebug()) {
                            Log.e(TAG, "dropped: " + resName);
                        }
                    }
                }
            }
            cb.onFinish(cfgs);
        } finally {
            if (null != zipFile) {
                // Close errors are ignored so they don't replace an exception already thrown by
                // the parse.
                try {
                    zipFile.close();
                } catch (Throwable ex) {
                }
            }
        }
    }

}
