/*
 * Answers, per IMSI, whether the cellular connection is free of traffic charges, and keeps each
 * answer in an in-memory map. store() writes that map to a file in the app cache directory as
 * key=value lines, and reStore() reads it back. checkFree() tries cheap answers first, in this
 * order: an invalid IMSI, a cached value, a non-CU card, then a missing query object. Only then
 * does it call the remote query with the local IP, racing it against a one-second TimeOutWatcher
 * so that whichever finishes first answers the callback.
 */
package com.dianping.videoview.utils.cellularfree;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.dianping.videoview.base.IMVideoEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Description 话单流量存储器
 */
public class CellularFreeStore implements ICellularFreeStore {

    /**
     * File name of the cache file inside the application cache directory.
     */
    private static final String CACHE_KEY = "CellularFree";

    /**
     * Maps IMSI to its free flag; reStore() replaces it as a whole.
     */
    private Map<String, Boolean> freeMap;
    private File cacheFile;
    /**
     * Set by putImsi on a real change and cleared by store() before writing, so a failed write is
     * not retried until the map changes again.
     */
    boolean mapChanged = false;

    public CellularFreeStore() {
        freeMap = new HashMap<>();
        // Resolved once, so IMVideoEnvironment must already hold applicationContext when this
        // store is built.
        cacheFile = new File(IMVideoEnvironment.getInstance().applicationContext.getCacheDir() + File.separator + CACHE_KEY);
    }

    @Override
    public void putImsi(String imsi, boolean free) {
        // Putting the same value again leaves mapChanged untouched, so store() skips a needless
        // rewrite.
        if (!freeMap.containsKey(imsi) || freeMap.get(imsi) != free) {
            //如果imsi不存在，或imsi对应的value有变化，则存入map
            freeMap.put(imsi, free);
            //设置存储flag
            mapChanged = true;
        }
    }

    @Override
    public void store() {
        // Does nothing unless putImsi changed the map since the last store.
        if (mapChanged) {
            mapChanged = false;
            try {
                if (cacheFile.exists()) {
                    //如果存在cache文件则先删除
                    cacheFile.delete();
                }
                // Recreating the file drops stale IMSIs; with an empty map the new file stays
                // empty, and a later reStore() loads an empty map.
                if (cacheFile.createNewFile() && freeMap != null && freeMap.size() != 0) {
                    mapToFile(freeMap, cacheFile);
                }
            } catch (IOException e) {
                // Only logged; because mapChanged is already false, the map is not saved again
                // until another change.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void reStore() {
        if (cacheFile.exists()) {
            // Entries put before this call that are absent from the file are lost, and mapChanged
            // is left as it was.
            freeMap = fileToMap(cacheFile);
        }
    }

    @Override
    public void clearCache() {
        // Only the file goes; the in-memory map stays, and the next store() after a change
        // rewrites it.
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
    }

    @Override
    public void checkFree(final String imsi, @NonNull final CheckFreeCallBack checkFreeCallBack) {

        if (imsi.equals(SimNumberHelper.INVALID)) {
            //如果imsi无效，返回无话单
            checkFreeCallBack.onCheckCallback(false);
            return;
        }

        if (freeMap.containsKey(imsi)) {
            //缓存中有从缓存中拿
            checkFreeCallBack.onCheckCallback(freeMap.get(imsi));
            return;
        }

        //不是中国联通的运营商则返回无话单
        if (!SimNumberHelper.isCUCard(imsi)) {
            // Cached as false and marked changed, so the next store() persists it and later checks
            // skip the carrier test.
            putImsi(imsi, false);
            checkFreeCallBack.onCheckCallback(false);
            return;
        }

        // Not cached, so a later call tries the query again.
        if (CellularFreeHelper.getInstance().getQuery() == null) {
            //接口为null返回无话单
            checkFreeCallBack.onCheckCallback(false);
            return;
        }

        // A Handler built without a Looper binds to the calling thread's Looper, so checkFree must
        // run on a thread that has one.
        final TimeOutWatcher watcher = new TimeOutWatcher(checkFreeCallBack);
        watcher.startWatch();

        //都满足条件后请求接口
        CellularFreeHelper.getInstance().getQuery().doQuery(SimNumberHelper.getLocalIp(), new CellularFreeQuery.QueryCallback() {
            @Override
            public void queryFinish(int flag) {
                // If the timeout already fired, the callback has already received false and must
                // not be called again.
                if (watcher.isWatching) {
                    checkFreeCallBack.onCheckCallback(isFree(flag));
                }
                // Removes the pending timeout message so it cannot answer a second time.
                watcher.stopWatch();
                // Cached even when the timeout answered first, so the next check for this IMSI
                // uses it; dropped flags are not cached, so a later check queries again.
                if (!shouldDropResult(flag)) {
                    putImsi(imsi, isFree(flag));
                }
            }
        });
    }

    /**
     * map存入cache
     *
     * @param params
     * @param cacheFile
     * @return
     * @throws IOException
     */
    private File mapToFile(Map<String, Boolean> params, File cacheFile) throws IOException {
        // Builds the whole content first and writes it in one call; the false argument makes
        // FileWriter overwrite the file.
        StringBuffer buffer = new StringBuffer();
        FileWriter writer = new FileWriter(cacheFile, false);
        for (Map.Entry<String, Boolean> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = String.valueOf(entry.getValue());
            buffer.append(key + "=" + value).append("\n");
        }
        writer.write(buffer.toString());
        writer.close();
        return cacheFile;
    }


    /**
     * 缓存中获取map
     *
     * @param cacheFile
     * @return
     */
    private Map<String, Boolean> fileToMap(File cacheFile) {
        Map<String, Boolean> params = new HashMap<>();

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(cacheFile));
            String tempString;
            while ((tempString = reader.readLine()) != null) {
                // A line key=true splits into key and value; Boolean.valueOf gives true only for
                // "true", ignoring case.
                String[] strArray = tempString.split("=");
                if (strArray.length < 2) {
                    continue;
                }
                params.put(strArray[0], Boolean.valueOf(strArray[1]));
            }
            reader.close();
        }catch (IOException e) {
            // On a read error the entries read so far are still returned.
            e.printStackTrace();
        }finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        return params;
    }


    /**
     * 判断是否应该丢弃此次查询结果，错误码大于273时丢弃
     * true    本次结果丢弃             否则    本次结果有效
     *
     * @param result
     * @return
     */
    private boolean shouldDropResult(int result) {
        // The mask keeps the bits worth 1, 16, 256 and 4096; without 4096 the sum is at most
        // 1+16+256 = 273, so the result exceeds 273 exactly when bit 0x1000 is set, e.g. 0x1101
        // gives 4353 and is dropped.
        return (result & 0x1111) > (257 + 16);
    }

    /**
     * 根据flag返回结果是否有话单
     * flag & 0x1111 取实际的errorCode
     *
     * @param result
     * @return
     */
    private boolean isFree(int result){
        //该条校验判断是否合法
        boolean shouldDropResult= shouldDropResult(result);
        //该条校验判断是否有话单
        boolean isFree= (result & 0x1111) == 257;
        // Free only when the masked value is exactly 257, i.e. bits 1 and 256 alone: 0x101 gives
        // true, while 0x111 gives 273, which is not dropped but is cached as false.
        return !shouldDropResult && isFree;
    }

    /**
     * Answers the callback with false if no query result arrives within TIME_OUT_TIME, holding the
     * callback only weakly.
     */
    private class TimeOutWatcher extends Handler {

        /**
         * Timeout in milliseconds, passed to sendEmptyMessageDelayed.
         */
        static final int TIME_OUT_TIME = 1000;
        static final int TIME_OUT_MSG = 1;
        /**
         * True only from startWatch until the timeout or stopWatch; queryFinish reads it to decide
         * whether it may answer.
         */
        private boolean isWatching;
        private WeakReference<CheckFreeCallBack> checkFreeCallBack;

        public TimeOutWatcher(CheckFreeCallBack checkFreeCallBack) {
            this.checkFreeCallBack = new WeakReference<>(checkFreeCallBack);
        }

        public void startWatch() {
            // Clears any earlier message so only one timeout is pending.
            stopWatch();
            // If the callback is already gone, no timeout is scheduled and isWatching stays false,
            // so queryFinish will not answer either.
            if (checkFreeCallBack.get() != null) {
                isWatching = true;
                sendEmptyMessageDelayed(TIME_OUT_MSG, TIME_OUT_TIME);
            }
        }

        public void stopWatch() {
            isWatching = false;
            removeCallbacksAndMessages(null);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Clears isWatching before answering, so a late queryFinish skips the callback.
            stopWatch();
            if (checkFreeCallBack.get() != null) {
                checkFreeCallBack.get().onCheckCallback(false);
            }
        }
    }

}
