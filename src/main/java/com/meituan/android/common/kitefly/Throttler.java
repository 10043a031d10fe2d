/*
 * Passes logs to LogProcessor through a bounded producer-consumer pipeline. reportThtottle posts
 * each log to a producer thread, which drops it if its tag is blacklisted or rate limited;
 * otherwise the log joins a queue of at most 500 entries. A consumer thread takes logs one at a
 * time and passes each to LogProcessor.process. Both threads share one fair ReentrantLock with
 * notEmpty and notFull conditions, so a full queue blocks the producer and an empty queue blocks
 * the consumer. While the queue is full, a tag is added to a static blacklist shared by all
 * instances if it fills at least half the queue and its queued timestamps span under 30 ms. The
 * "catchexception" tag is also capped at 10 per hour through a small file.
 */
package com.meituan.android.common.kitefly;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.kitefly.utils.Logw;
import com.meituan.android.common.kitefly.utils.ProcessLock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

class Throttler {

    //同一类型时间间隔太近 （30）毫秒
    private final static long smallGap = 30;
    /**
     * The set is static and shared by every instance's producer thread, which is why it is a
     * synchronized set.
     */
    private final static Set<String> blackList =
            Collections.synchronizedSet(new HashSet<String>());

    //队列最大容量
    private static final int QUEUE_SIZE = 500;
    /**
     * The lock is created fair. The consumer waits on notEmpty and is signalled after each offer;
     * the producer waits on notFull and is signalled after each poll.
     */
    private final ReentrantLock lock;
    private final Condition notEmpty;
    private final Condition notFull;
    //log事件队列
    private final ConcurrentLinkedQueue<Log> logQueues =
            new ConcurrentLinkedQueue<>();
    //log事件新增线程
    private OperateThread productor;
    //log事件消费线程
    private OperateThread mConsumer;
    /**
     * This is assigned only at the end of the constructor, after both threads have started, which
     * is why the error paths check it for null.
     */
    private LogProcessor mLogProcessor;
    private final Context mContext;

    Throttler(final Context context, final LogProcessor Processor) {
        mContext = context;
        lock = new ReentrantLock(true);
        notEmpty = lock.newCondition();
        notFull = lock.newCondition();
        if (productor == null) {
            productor = new OperateThread("productor", Processor);
            productor.start();
            productor.prepareHandler();
        }
        if (mConsumer == null) {
            mConsumer = new OperateThread("consumer", Processor);
            mConsumer.start();
            mConsumer.prepareHandler();
            // The single task posted here loops forever while healthy, so it occupies the consumer
            // thread for the thread's whole life.
            mConsumer.postTask(new Runnable() {
                // These counters live in the anonymous Runnable and are only updated and logged
                // when debug mode is on.
                int count = 0;
                int successCount = 0;
                int failedCount = 0;

                @Override
                public void run() {
                    try {
                        while (true) {
                            long startTime = -1;
                            if(KiteFly.isDebug) {
                                startTime = System.currentTimeMillis();
                            }
                            Log log = null;
                            final ReentrantLock lock = Throttler.this.lock;
                            try {
                                lock.lockInterruptibly();
                            } catch (InterruptedException e) {
                                //ignore
                            }
                            try {
                                // The loop re-checks the size after every wake-up. await releases
                                // the lock while waiting so the producer can add logs.
                                while (logQueues.size() == 0) {
                                    notEmpty.await();
                                }
                                // poll removes the oldest log, so logs are processed in FIFO
                                // order. The signal wakes a producer that is blocked on a full
                                // queue.
                                log = logQueues.poll();
                                notFull.signal();
                            } finally {
                                lock.unlock();
                            }
                            // With a null Processor, logs are still removed from the queue but are
                            // discarded.
                            if (log == null || Processor == null) continue;
                            // process runs after the lock is released, so a slow processor does
                            // not stop the producer from adding logs while the queue has room.
                            boolean result = Processor.process(log);

                            if(KiteFly.isDebug) {
                                if(result) {
                                    successCount ++;
                                } else {
                                    failedCount ++;
                                }
                                Logw.i("FLY_DEBUG", "log tag:" + log.tag);
                                Logw.i("FLY_DEBUG", "log info:" + log.log);
                                Logw.i("FLY_DEBUG", "log count:" + (++ count));
                                Logw.i("FLY_DEBUG", "log success count:" + successCount);
                                Logw.i("FLY_DEBUG", "log fail count:" + failedCount);
                                Logw.i("FLY_DEBUG", "log duration:" + (System.currentTimeMillis() - startTime));
                                Logw.i("FLY_DEBUG", "log end:" + System.currentTimeMillis());
                                Logw.i("FLY_DEBUG", "log env:" + Thread.currentThread().getName());
                            }

                        }
                    } catch (Throwable e) {
                        // Any Throwable ends the endless loop, so this task stops taking logs from
                        // the queue after reporting the error.
                        Logw.e("FLY_DEBUG", "Throttler mConsumer", e);
                        if(mLogProcessor != null)
                        mLogProcessor.reportSelf(e);
                    }
                }
            });
        }
        mLogProcessor = Processor;
    }

    /**
     * Only "catchexception" is rate limited, per device, with state shared across processes
     * through a file. A window longer than an hour, or a clock that went backwards, starts a new
     * window counting this call without limiting. Within the window, count is stored up to 10; at 10 further
     * calls are limited.
     */
    boolean needLimit(String tag){
        boolean needLimit = false;
        if("catchexception".equals(tag)){
            long currentTime = System.currentTimeMillis();
            TagInfo info = obtainInitTime(tag);
            // obtainInitTime returns null only when reading the file failed, and this call is then
            // limited.
            if(info == null){
                needLimit = true;
            }else{
                long lastTime = info.lastTime;
                long duration = currentTime - lastTime;
                // A missing file reads as lastTime 0, so the duration exceeds an hour and a new
                // window begins. For example, a call 3,600,001 ms after the window started also
                // rewrites the file with the current time and count 1, and the call is allowed.
                if(duration < 0 || duration > (long)(60 * 60 * 1000)){
                    long writeTime = System.currentTimeMillis();
                    cacheInitTime(tag, writeTime, 1);
                }else{
                    //按照设备每小时10条的限流设置
                    if(info.count < 10){
                        int newCount = info.count + 1;
                        // lastTime is written back unchanged, so the hour is measured from the
                        // window's first call rather than sliding with each call.
                        cacheInitTime(tag, lastTime, newCount);
                    }else{
                        needLimit = true;
                    }
                }
            }
        }
        return needLimit;
    }

    private File getInitFile(String tag){
        // The file lives in the cache directory, which Android may clear; clearing it resets the
        // window.
        return new File(mContext.getCacheDir() + "/kitefly", tag + "_last_report");
    }

    /**
     * Reads a long and then an int, in the same order that cacheInitTime writes them, so both
     * methods must keep that order in step.
     */
    private TagInfo obtainInitTime(String tag) {
        ProcessLock lock = null;
        ObjectInputStream ois = null;
        try{
            // The process lock is held for the whole read and released in finally.
            lock = ProcessLock.lock(mContext);
            File file = getInitFile(tag);
            TagInfo info;
            if(!file.exists()){
                info = new TagInfo();
                info.lastTime = 0;
                info.count = 0;
            }else {
                ois = new ObjectInputStream(new FileInputStream(file));
                info = new TagInfo();
                info.lastTime = ois.readLong();
                info.count = ois.readInt();
            }
            return info;
        } catch (Throwable e) {
            // A damaged file is removed so the next read starts a new window.
            if (lock != null) {
                // The delete is tried only if the lock was obtained.
                try {
                    //noinspection ResultOfMethodCallIgnored
                    getInitFile(tag).delete();
                } catch (Throwable e1) {
                    //ignore
                }
            }
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (Throwable e) {
                    //ignore
                }
            }
            if (lock != null) {
                try {
                    lock.close();
                } catch (Throwable e) {
                    //ignore
                }
            }
        }
        return null;
    }

    /**
     * Replaces the tag's file with the new time and count. If any step fails, the partial file is
     * deleted, so the next read sees no file and starts a fresh window.
     */
    private void cacheInitTime(String tag, long time, int count) {

        ProcessLock lock = null;
        File eTagFile = null;
        ObjectOutputStream oos = null;
        try {
            lock = ProcessLock.lock(mContext);
            eTagFile = getInitFile(tag);
            if (eTagFile.exists()) {
                eTagFile.delete();
            }
            // This creates the kitefly folder under the cache directory on the first write.
            eTagFile.getParentFile().mkdirs();
            eTagFile.createNewFile();
            oos = new ObjectOutputStream(new FileOutputStream(eTagFile));
            oos.writeLong(time);
            oos.writeInt(count);
            oos.flush();
        } catch (Throwable e) {
            try {
                if (eTagFile != null && eTagFile.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    eTagFile.delete();
                }
            } catch (Exception e1) {
                //ignore
            }
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (Throwable e) {
                    //ignore
                }
            }
            if (lock != null) {
                try {
                    lock.close();
                } catch (Throwable e) {
                    //ignore
                }
            }
        }
    }

    /**
     * Runs on the producer thread, so any blocking on a full queue happens there and not in the
     * caller.
     */
    private void throttleInner(Log log) {
        try {
            if(log == null) {
                return;
            }

            // Loss statistics are counted before the blacklist and rate-limit checks, so even logs
            // that are dropped below count as having happened.
            if(log.status != 2) {
                //本地上报不统计
                LostRatioStatistics.happenLogic(mContext);
            }

            if(blackList.contains(log.tag)) {
                return;
            }
            if(needLimit(log.tag)){
                return;
            }
            final ReentrantLock lock = this.lock;
            try {
                lock.lockInterruptibly();
            } catch (InterruptedException e) {
                //ignore
            }
            try {
                Logw.i("FLY_DEBUG", "logQueues's length" + logQueues.size());
                // judgeIsRefuse runs before each wait, so blacklisting is only evaluated while the
                // queue holds exactly 500 logs.
                while (QUEUE_SIZE == logQueues.size()) {
                    //队列已满时判断是否需要拉黑
                    judgeIsRefuse();
                    notFull.await();
                }
                logQueues.offer(log);
                notEmpty.signal();
            } finally {
                lock.unlock();
            }
        } catch (Throwable e) {
            Logw.e("FLY_DEBUG", "Throttler productor", e);
            if(mLogProcessor != null)
            mLogProcessor.reportSelf(e);
        }

    }

    /**
     * The caller only posts a task and returns. Filtering and waiting for queue space happen later
     * on the producer thread.
     */
    void reportThtottle(final Log log) {
        productor.postTask(new Runnable() {
            @Override
            public void run() {
                Throttler.this.throttleInner(log);
            }
        });
    }


    /**
     * 判断每个logTag的最大最小时间间隔，不小于30毫秒说明没有被打爆
     * 小于30毫秒说明被打爆
     */
    private Set<String> calSameTypeGap(Queue<Log> logQueues) {
        // For each tag, this finds the earliest and latest ts among the queued logs and returns
        // the tags whose span is under 30 ms.
        Set<String> result = new HashSet<>();
        if(logQueues != null) {
            Iterator<Log> iterator = logQueues.iterator();
            //记录每次log进入类型的最小值
            Map<String, Long> mins = new HashMap<>();
            //记录每次log进入类型的最大值
            Map<String, Long> maxs = new HashMap<>();
            while(iterator.hasNext()) {
                Log log = iterator.next();
                String logType = log.tag;
                long ts = log.ts;
                //兼容代码
                if(ts <= 0) {
                    ts = System.currentTimeMillis();
                    log.ts = ts;
                }
                Object minObj = mins.get(logType);
                if(minObj == null) {
                    mins.put(logType, ts);
                } else {
                    Long minValue = (Long)minObj;
                    if(ts < minValue) {
                        mins.put(logType, ts);
                    }
                }

                Object maxObj = maxs.get(logType);
                if(maxObj == null) {
                    maxs.put(logType, ts);
                } else {
                    Long maxValue = (Long)maxObj;
                    if(ts > maxValue) {
                        maxs.put(logType, ts);
                    }
                }
            }
            for(Map.Entry<String, Long> entry : mins.entrySet()) {
                String tag = entry.getKey();
                Long min = entry.getValue();
                Long max = maxs.get(tag);
                if(max != null && min != null) {
                    // Three "a" logs at ts 1000, 1010 and 1025 give a gap of 25, which is under
                    // 30, so the tag is flagged. A tag with a single queued log has a gap of 0 and
                    // is always flagged here.
                    long gap = max - min;
                    if(gap < smallGap) {
                        result.add(tag);
                    }
                    Logw.i("FLY_DEBUG", "calSameTypeGap::" + tag + ":" + gap);
                }
            }
        }
        return result;
    }

    /**
     * 判断单个类型在队列中的数量
     */
    private Set<String> calDiffTypeCounts(Queue<Log> logQueues) {
        Set<String> result = new HashSet<>();
        if(logQueues != null) {
            Map<String, Integer> maps= new HashMap<>();
            Iterator<Log> iterator = logQueues.iterator();
            while(iterator.hasNext()) {
                Log log = iterator.next();
                String logType = log.tag;
                // Logs with an empty tag are not counted.
                if(!TextUtils.isEmpty(logType)) {
                    Object countObj = maps.get(logType);
                    if(countObj == null) {
                        maps.put(logType, 1);
                    } else {
                        Integer count = (Integer)countObj;
                        count = count+1;
                        maps.put(logType, count);
                    }
                }
            }
            for(Map.Entry<String, Integer> counter : maps.entrySet()) {
                // The threshold is 500 / 2 = 250, so 250 queued logs of one tag are flagged and
                // 249 are not. With a full queue of 500, at most two tags can reach it.
                if(counter.getValue() >= (QUEUE_SIZE / 2)) {
                    result.add(counter.getKey());
                }
                Logw.i("FLY_DEBUG", "calDiffTypeCounts::" + counter.getKey() + ":" + String.valueOf(counter.getValue()));
            }
        }
        return result;
    }


    /**
     * 判断是否被拒绝以及是否需要记录
     */
    private void judgeIsRefuse() {
        //判断是否需要限流
        Set<String> countOver = calDiffTypeCounts(logQueues);
        Set<String> timeOver = calSameTypeGap(logQueues);
        //判断出需要记录的tag
        Set<String> result = new HashSet<>();
        // Taking the intersection blacklists a tag only if both tests hold. For example, 300
        // queued "x" logs spanning 20 ms are blacklisted, but 300 spanning 2 seconds are not.
        result.addAll(countOver);
        result.retainAll(timeOver);

        // The blacklist is static, so every instance drops the added tags from then on, and
        // nothing in this class removes them.
        blackList.addAll(result);
        if (!blackList.isEmpty()) {
            Logw.i("FLY_DEBUG", "backlist is not empty~" + blackList.toString());
        }

    }

    //限流记录的时间与次数
    private static class TagInfo{
        /**
         * The number of calls counted in the current window, from 0 to 10.
         */
        public int count;
        /**
         * The window's start time in milliseconds, or 0 when no file exists yet.
         */
        public long lastTime;
    }
}
