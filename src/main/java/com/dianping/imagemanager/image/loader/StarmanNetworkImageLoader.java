/*
 * Loads network images through a singleton that moves each session through its stages in order.
 * startTask sets CACHE_CHECKING and queues RequireImageTask. That task checks the disk cache,
 * answers cache hits and cache-only entries, then starts a Starman download for any remaining
 * entries. StarmanDownloadListener reports progress and falls back to backup URLs on failure. On
 * success it stores the file path and queues PostRequireImageTask, which caches and decodes the
 * file and notifies each entry. Every stage compares the session state before acting and returns
 * quietly when it no longer matches; entries leave the session as they are notified.
 */
package com.dianping.imagemanager.image.loader;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.image.cache.DiskCacheHelper;
import com.dianping.imagemanager.utils.CodeLogUtils;
import com.dianping.imagemanager.utils.MonitorUtils;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.dianping.imagemanager.utils.downloadphoto.NetworkImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.httpservice.DefaultHttpService;
import com.dianping.starman.DownloadCenter;
import com.dianping.starman.DownloadTask;
import com.dianping.starman.StarmanConfig;
import com.dianping.starman.listener.DownloadListener;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * ImageLoader focus on downloading images from Network.
 *
 */
class StarmanNetworkImageLoader extends ImageLoader<NetworkImageRequest, NetworkSession> {

  private static final String TAG = "StarmanNetworkImageLoader";
  /**
   * Assigned only in the constructor, so buildStarmanTask needs getInstance to have run first.
   */
  static File STARMAN_TEMP_FOLDER;
  private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(128);
  private static final String DEFAULT_CATEGORY = "NetworkImage";

  private DefaultHttpService httpService = new DefaultHttpService(DPImageEnvironment.getInstance().applicationContext, new ThreadPoolExecutor(6, 6, Integer.MAX_VALUE, TimeUnit.SECONDS
                        , new LinkedBlockingQueue<Runnable>()));

  /**
   * The holder class defers construction until the first call, and JVM class initialization runs
   * it exactly once.
   */
  public static StarmanNetworkImageLoader getInstance() {
    return StarmanNetworkImageLoaderInnerClass.INSTANCE;
  }

  private static class StarmanNetworkImageLoaderInnerClass {
    final static StarmanNetworkImageLoader INSTANCE = new StarmanNetworkImageLoader();
  }

  private StarmanNetworkImageLoader() {
    super(4, 4);
    DownloadCenter.init(DPImageEnvironment.getInstance().applicationContext);
    StarmanConfig.setPictureThreadNumber(4);
    // Every Starman task writes its file into this folder under the app cache directory.
    STARMAN_TEMP_FOLDER = new File(DPImageEnvironment.getInstance().applicationContext.getCacheDir(), "starmanTemp/");
    if (!STARMAN_TEMP_FOLDER.exists()) {
      STARMAN_TEMP_FOLDER.mkdirs();
    }
  }

  @Override
  public NetworkSession createSession() {
    return new NetworkSession();
  }

  @Override
  protected void startTask(NetworkSession session) {
    // The state is set before submitting because RequireImageTask returns without acting unless it
    // still sees CACHE_CHECKING.
    session.setState(SessionState.CACHE_CHECKING);
    submitTask(new RequireImageTask(session));
  }

  @Override
  protected void abortTask(NetworkSession session) {
    // A task exists only once the download stage has begun; during cache checking or decoding
    // there is nothing here to cancel.
    if (session.downloadTask != null) {
      session.downloadTask.cancel();
    }
  }

  @Override
  protected DownloadContent syncRequire(NetworkImageRequest request) {
    // Synchronous loads are delegated to NetworkImageLoader; this class handles only the queued
    // asynchronous path.
    return NetworkImageLoader.getInstance().syncRequire(request);
  }

  static DownloadTask buildStarmanTask(String url, boolean autoRetry) {
    // Callbacks are not posted to the UI thread, so the listener runs on Starman's threads.
    // Progress callbacks are enabled at an interval of 100.
    DownloadTask.Builder builder = new DownloadTask.Builder(url, STARMAN_TEMP_FOLDER.getPath())
      .setAutoCallbackToUIThread(false)
      .setDownloadType(DownloadTask.DOWNLOAD_TASK_TYPE.PICTURE_STREAM)
      .setIntervalCallbackProcess(100)
      .setOpenIntervalCallbackProcess(true)
      .setRestoreDownload(false)
      .setWifiMust(false);
    if (autoRetry) {
      // Auto-retry sessions let Starman retry up to 3 times before onTaskFail fires.
      builder.setRetry(3);
    }
    return builder.build();
  }

  private class RequireImageTask extends BaseTask<NetworkImageRequest, NetworkSession> {

    public RequireImageTask(NetworkSession session) {
      super(session);
    }

    @Override
    public void run() {
      super.run();
      long startRunningAtTimestamp = SystemClock.elapsedRealtime();
      if (session.isMonitorPerfEnabled()) {
        // Reports the time spent queued, from task creation to the start of run.
        MonitorUtils.monitor("imagemonitor.predownload.pending", 200, 0, 0, (int) (startRunningAtTimestamp - createAtTimestamp));
      }

      DownloadContent downloadContent = null;
      // With the disk cache disabled, downloadContent stays null and the session is treated as a
      // miss.
      if (session.isDiskCacheEnabled()) {
        File diskCacheFile = DiskCacheHelper.get(session.getCacheBucket(), session.getCacheKey());
        if (diskCacheFile != null) {
          String diskCacheFilePath = diskCacheFile.getPath();
          downloadContent = parseDownloadContent(diskCacheFilePath, session.getContentType(),
                  session.getRequireUrl(), session.getMaxWidth(), session.getMaxHeight(), session.isARGB8888());
        }
        long checkDiskCacheTimestamp = SystemClock.elapsedRealtime();
        String commandWord = "diskCacheHit.default";
        if (session.getCacheBucket() != null) {
          // For example, a bucket whose toString is "Default" yields "diskCacheHit.default".
          commandWord = "diskCacheHit." + session.getCacheBucket().toString().toLowerCase();
        }
        // A hit is reported with 200 and the file size; a miss or failed parse is reported with
        // -1.
        if (downloadContent != null && downloadContent.isSucceed()) {
          downloadContent.setContentSource(DownloadContent.SOURCE_DISK_FILE);
          MonitorUtils.monitorInCustomSampling(commandWord, 200, 0, (int) downloadContent.getRawFileSize(),
                  (int) (checkDiskCacheTimestamp - startRunningAtTimestamp), 5, 10000);
        } else {
          MonitorUtils.monitorInCustomSampling(commandWord, -1, 0, 0,
                  (int) (checkDiskCacheTimestamp - startRunningAtTimestamp), 5, 10000);
        }
      }

      // Returns if the state changed elsewhere while the cache was being read.
      if (session.getState() != SessionState.CACHE_CHECKING) {
        return;
      }
      synchronized (session) {
        // On a miss, only entries that forbid network access fail here with ERROR_CODE_CACHE_ONLY;
        // the rest stay for the download.
        if (downloadContent == null || !downloadContent.isSucceed()) {
          for (Iterator<SessionEntry<NetworkImageRequest>> iterator = session.getIterator(); iterator.hasNext(); ) {
            SessionEntry<NetworkImageRequest> entry = iterator.next();
            if (!entry.request.isNetworkEnabled()) {
              errorMonitor(ERROR_CODE_CACHE_ONLY, session.getOriginUrl());
              entry.downloadContent = new DownloadContent(ERROR_CODE_CACHE_ONLY);
              notifyMessage(MESSAGE_FAILED, entry);

              session.remove(iterator);
            }
          }
        } else {
          // On a hit, every entry is removed; each is notified of success or failure of its
          // prepared result.
          for (Iterator<SessionEntry<NetworkImageRequest>> iterator = session.getIterator(); iterator.hasNext(); ) {
            SessionEntry<NetworkImageRequest> entry = iterator.next();
            // Each entry gets its own result derived from the shared decoded content.
            entry.downloadContent = prepareFinalResult(entry.request, downloadContent);
            if (entry.downloadContent != null && entry.downloadContent.isSucceed()) {
              notifyMessage(MESSAGE_FINISHED, entry);
            } else {
              errorMonitor(entry.downloadContent != null ? entry.downloadContent.getErrorCode() : ERROR_CODE_DECODE_FAILED, session.getRequireUrl());
              notifyMessage(MESSAGE_FAILED, entry);
            }
            session.remove(iterator);
          }
        }
        // Checked again inside the lock, after notifying, before deciding whether to download.
        if (session.getState() != SessionState.CACHE_CHECKING) {
          return;
        }
      }
      // check if continuing the task
      if (!session.isEmpty()) {
        if (session.isMonitorPerfEnabled()) {
          MonitorUtils.monitor("imagemonitor.predownload.execute", 200, 0, 0,
                  (int) (SystemClock.elapsedRealtime() - startRunningAtTimestamp));
        }
        // HTTP_REQUIRING is set before exec so the listener callbacks pass their state checks.
        session.setState(SessionState.HTTP_REQUIRING);
        // getRequireUrl gives the origin URL unless a required URL was set on the session.
        session.downloadTask = buildStarmanTask(session.getRequireUrl(), session.isAutoRetry());
        session.downloadTask.exec(new StarmanDownloadListener(session));
      }
    }
  }

  private class PostRequireImageTask extends BaseTask<NetworkImageRequest, NetworkSession> {

    public PostRequireImageTask(NetworkSession session) {
      super(session);
    }

    @Override
    public void run() {
      super.run();
      long startRunningAtTimestamp = SystemClock.elapsedRealtime();
      if (session.isMonitorPerfEnabled()) {
        MonitorUtils.monitor("imagemonitor.decode.pending", 200, 0, 0, (int) (startRunningAtTimestamp - createAtTimestamp));
      }

      // onTaskFinish stored the downloaded file's path here before queuing this task.
      String rawFilePath = (String) session.downloadResult;
      long decodeStartTimestamp = SystemClock.elapsedRealtime();
      if (session.isDiskCacheEnabled()) {
        // Decoding and setRawFilePath use the path returned by DiskCacheHelper.put instead of the
        // temp path.
        rawFilePath = DiskCacheHelper.put(rawFilePath, session.getCacheBucket(), session.getCacheKey());
      }
      DownloadContent downloadContent = parseDownloadContent(rawFilePath, session.getContentType(),
              session.getRequireUrl(), session.getMaxWidth(), session.getMaxHeight(), session.isARGB8888());

      if (session.isMonitorPerfEnabled()) {
        MonitorUtils.monitor("imagemonitor.decode.execute", 200, downloadContent != null ? (int) downloadContent.getRawFileSize() : 0,
                0, (int) (SystemClock.elapsedRealtime() - decodeStartTimestamp));
      }
      // Returns without notifying if the state changed while decoding.
      if (session.getState() != SessionState.DECODING) {
        return;
      }
      // The cost is positive only after both start and finish callbacks; a negative leftover from
      // start alone is not copied.
      if (downloadContent != null && session.downloadTimeCost > 0) {
        downloadContent.setDownloadTimeCost(session.downloadTimeCost);
      }
      synchronized (session) {
        // On failure, every entry receives the same content, possibly null, and is removed.
        if (downloadContent == null || !downloadContent.isSucceed()) {
          errorMonitor(downloadContent != null ? downloadContent.getErrorCode() : ERROR_CODE_DECODE_FAILED, session.getRequireUrl());
          for (Iterator<SessionEntry<NetworkImageRequest>> iterator = session.getIterator(); iterator.hasNext(); ) {
            SessionEntry<NetworkImageRequest> entry = iterator.next();
            entry.downloadContent = downloadContent;
            notifyMessage(MESSAGE_FAILED, entry);
            session.remove(iterator);
          }
        } else {
          downloadContent.setContentSource(DownloadContent.SOURCE_NETWORK);
          downloadContent.setRawFilePath(rawFilePath);
          for (Iterator<SessionEntry<NetworkImageRequest>> iterator = session.getIterator(); iterator.hasNext(); ) {
            SessionEntry<NetworkImageRequest> entry = iterator.next();
            entry.downloadContent = prepareFinalResult(entry.request, downloadContent);
            if (entry.downloadContent != null && entry.downloadContent.isSucceed()) {
              notifyMessage(MESSAGE_FINISHED, entry);
            } else {
              errorMonitor(entry.downloadContent != null ? entry.downloadContent.getErrorCode() : ERROR_CODE_DECODE_FAILED, session.getRequireUrl());
              notifyMessage(MESSAGE_FAILED, entry);
            }
            session.remove(iterator);
          }
        }
      }
    }
  }

  private class StarmanDownloadListener implements DownloadListener {

    private NetworkSession session;

    public StarmanDownloadListener(NetworkSession session) {
      this.session = session;
    }

    @Override
    public void onTaskProcess(DownloadTask task, long curBytes, long totalBytes) {
      // Progress is forwarded only while downloading; byte counts are cast to int for the Bundle.
      if (session != null && session.getState() == SessionState.HTTP_REQUIRING) {
        Bundle bundle = new Bundle();
        bundle.putInt("count", (int) curBytes);
        bundle.putInt("total", (int) totalBytes);

        for (Iterator<SessionEntry<NetworkImageRequest>> iterator = session.getIterator(); iterator.hasNext(); ) {
          SessionEntry<NetworkImageRequest> entry = iterator.next();
          notifyMessage(MESSAGE_PROGRESS, bundle, entry);
        }
      }
    }

    @Override
    public void onTaskStart(DownloadTask task) {
      if (session != null && session.getState() == SessionState.HTTP_REQUIRING) {
        // Stores the negated start time. Example: a start at 5000 stores -5000, and a finish at
        // 5800 adds 5800, leaving 800.
        session.downloadTimeCost = -SystemClock.elapsedRealtime();
      }
    }

    @Override
    public void onTaskFinish(DownloadTask task) {
      if (session != null && session.getState() == SessionState.HTTP_REQUIRING) {
        // Adds the clock only while the value is still negative, so a completed cost is not added
        // to twice.
        if (session.downloadTimeCost < 0) {
          session.downloadTimeCost += SystemClock.elapsedRealtime();
        }
        int rawFileSize = 0;
        try {
          // Any failure to read the file length leaves the size at 0.
          rawFileSize = (int) (new File(task.getAbsolutePath()).length());
        } catch (Exception e) {
        }

        // Video downloads are left out of the picture metrics.
        if (session.getContentType() != DownloadContent.TYPE_VIDEO) {
          monitor("_pic_" + task.getUrl(), task.getStatusCode(), 0, rawFileSize, (int) (session.downloadTimeCost));
          monitor("pic.down.starman", task.getStatusCode(), 0, rawFileSize, (int) (session.downloadTimeCost));
        }
        for (Iterator<SessionEntry<NetworkImageRequest>> iterator = session.getIterator(); iterator.hasNext(); ) {
          SessionEntry<NetworkImageRequest> entry = iterator.next();
          // Entries with an image module also report under "pic.down." plus that module name.
          if (!TextUtils.isEmpty(entry.request.getImageModule())) {
            String commandWord = "pic.down." + entry.request.getImageModule();
            monitor(commandWord, task.getStatusCode(), 0, rawFileSize, (int) (session.downloadTimeCost));
          }
        }
        // A success on a fallback URL is logged and reported together with the origin URL.
        if (session.isBackupUrl) {
          CodeLogUtils.i(NetworkImageLoader.class, "require backupUrl successfully, backup="+ task.getUrl());
          MonitorUtils.monitorWithExtra("urlcompletionerror", task.getStatusCode(), 0, rawFileSize, (int) session.downloadTimeCost, session.getOriginUrl());
        }

        // The path is stored and the state moves to DECODING before submitting, so
        // PostRequireImageTask passes its state check.
        session.downloadResult = task.getAbsolutePath();
        session.setState(SessionState.DECODING);
        submitTask(new PostRequireImageTask(session));
      }
    }

    @Override
    public void onTaskFail(DownloadTask task) {
      if (session != null && session.getState() == SessionState.HTTP_REQUIRING) {
        // Fallback URLs are tried before failing. The same listener is reused and the state stays
        // HTTP_REQUIRING.
        String anotherUrl = session.getNextUrl();
        if (!TextUtils.isEmpty(anotherUrl)) {  // 如果有备份的URL，尝试请求备份URL
          CodeLogUtils.i(NetworkImageLoader.class, "require failed, url = " + task.getUrl() + ", try to require next url = " + anotherUrl);
          session.setRequireUrl(anotherUrl);
          session.isBackupUrl = true;
          session.downloadTask = buildStarmanTask(anotherUrl, session.isAutoRetry());
          session.downloadTask.exec(this);
        } else {
          if (session.downloadTimeCost < 0) {
            session.downloadTimeCost += SystemClock.elapsedRealtime();
          }
          int statusCode = task.getStatusCode();
          // Failed downloads report a size of 0.
          int contentLength = 0;
          if (session.getContentType() != DownloadContent.TYPE_VIDEO) {
            monitor("_pic_" + task.getUrl(), statusCode, 0, contentLength, (int) (session.downloadTimeCost));
            monitor("pic.down.starman", statusCode, 0, contentLength, (int) (session.downloadTimeCost));
          }

          int errorCode;
          // Offsets the status away from zero by 40000. Example: 404 becomes 40404, and -1 becomes
          // -40001.
          if (statusCode >= 0) {
            errorCode = statusCode + 40000;
          } else {
            errorCode = statusCode - 40000;
          }
          errorMonitor(errorCode, task.getUrl());
          // One failed content object, carrying the download time, is shared by every entry, and
          // each entry is removed after notification.
          DownloadContent downloadContent = new DownloadContent(errorCode);
          downloadContent.setDownloadTimeCost(session.downloadTimeCost);
          synchronized (session) {
            for (Iterator<SessionEntry<NetworkImageRequest>> iterator = session.getIterator(); iterator.hasNext(); ) {
              SessionEntry<NetworkImageRequest> entry = iterator.next();
              if (!TextUtils.isEmpty(entry.request.getImageModule())) {
                String commandWord = "pic.down." + entry.request.getImageModule();
                monitor(commandWord, statusCode, 0, contentLength, (int) (session.downloadTimeCost));
              }
              entry.downloadContent = downloadContent;
              notifyMessage(MESSAGE_FAILED, entry);
              session.remove(iterator);
            }
          }
        }
      }
    }
  }

}
