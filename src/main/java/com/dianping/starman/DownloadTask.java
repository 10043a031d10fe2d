/*
 * Describes one download job. A nested Builder collects the URL, target directory, headers and
 * options. Its build method checks the URL and directory, derives an id as the MD5 of URL plus
 * directory plus filename, fills in a filename and the final and temporary file paths, and passes
 * everything to the constructor. The task goes to the dispatcher of DownloadCenter through exec or
 * start, and cancel goes through the same dispatcher. Package-private setters let library code
 * record status, HTTP status code, file length and timing on the task while it runs.
 */
package com.dianping.starman;

import android.text.TextUtils;

import com.dianping.starman.listener.DownloadListener;
import com.dianping.starman.util.MD5Tool;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadTask {
    /**
     * MD5-based key produced by Builder.build; two builders with the same URL, directory and
     * filename yield the same id.
     */
    private String id;

    private String url;
    private Map<String, List<String>> headerMapFields; //请求Header中定制字段 (http/https协议)

    /**
     * Written only through setStatusCode from inside the package, so it reads 0 until then.
     */
    private int statusCode;

    private String filename;
    private long expireTime;
    private long mFileTotalLength; //此次下载的文件体积
    private String fileDirectory;
    /**
     * Directory, separator and filename joined by Builder.build; setAbsolutePath can replace it
     * later.
     */
    private String absolutePath;
    /**
     * The absolutePath value with the suffix _temp appended.
     */
    private String processPath;

    private int priority;
    private int retry;

    private boolean isRestoreDownload;
    private boolean isWifiRequired; // wifi是否必须
    private boolean autoCallbackToUIThread;

    private Object tag;

    /**
     * Both stay -1 until startTaskTime() and intervalTime() overwrite them.
     */
    private long startTaskTime = -1;
    private int intervalTime = -1;

    /**
     * Set by exec or setDownloadListener; start refuses to run while it is null.
     */
    private DownloadListener listener;

    /**
     * Starts at NONE, which counts as neither running nor ended.
     */
    private DOWNLOAD_TASK_STATUS downloadStatus = DOWNLOAD_TASK_STATUS.NONE;

    private boolean isOpenIntervalCallbackProcess;
    private int intervalCallbackProcess;
    private DOWNLOAD_TASK_TYPE downloadType;
    private boolean isSupportBreakPoint;

    /**
     * Package-private, so only library code records the size; getFileTotalLength returns 0 until
     * this is called.
     */
    void setFileTotalLength(long length){
        this.mFileTotalLength=length;
    }

    public long getFileTotalLength(){
        return this.mFileTotalLength;
    }

    /**
     * Fluent builder: each setter returns this so calls chain, and build is the only place that
     * validates input and derives the id and paths.
     */
    public static class Builder{
        private static final boolean DEFAULT_CALLBACK_TO_UI_THREAD = true;
        public static final boolean DEFAULT_IS_MUST_WIFI = false;
        /**
         * Appended to the full file path to form processPath.
         */
        private static final String DEFAULT_PROCESS_FILE_SUFFIX = "_temp";
        /**
         * Copied into intervalCallbackProcess unless setIntervalCallbackProcess overrides it.
         */
        private static final int DEFAULT_INTERVAL_CALLBACK_PROCESS_TIME = 300;
        private static final boolean DEFAULT_OPEN_INTERVAL_CALLBACK = false;
        private static final boolean DEFAULT_SUPPORT_BREAKPOINT = false; //默认不支持断点续传

        private final String url;

        private String filename;
        private Map<String, List<String>> headerMapFields;

        private String id;
        private String fileDirectory;
        private String absolutePath;
        private String processPath;


        private int priority;
        private int retry;
        /**
         * Package-private, unlike the other fields, and 0 unless setExpireTime is called.
         */
        long expireTime;

        private DOWNLOAD_TASK_TYPE downloadType;

        private boolean isRestoreDownload = false;
        private boolean isWifiRequired = false;
        private boolean autoCallbackToUIThread = DEFAULT_CALLBACK_TO_UI_THREAD;
        private boolean isOpenIntervalCallbackProcess = DEFAULT_OPEN_INTERVAL_CALLBACK;
        private int intervalCallbackProcess = DEFAULT_INTERVAL_CALLBACK_PROCESS_TIME;
        private boolean isSupportBreakPoint = DEFAULT_SUPPORT_BREAKPOINT;
        private Object tag;

        /**
         * Leaves filename empty, so build names the file after the generated id.
         */
        public Builder(String url, String parentPath){
            this(url,parentPath,"");
        }

        public Builder setIntervalCallbackProcess(int time){
            intervalCallbackProcess = time;
            return this;
        }

        public Builder(String url, String parentPath,String filename){
            this.url = url;
            fileDirectory = parentPath;
            this.filename = filename;
        }

        public Builder setDownloadType(DOWNLOAD_TASK_TYPE downloadType){
            this.downloadType = downloadType;
            return this;
        }

        public Builder setOpenIntervalCallbackProcess(boolean isOpenIntervalCallbackProcess){
            this.isOpenIntervalCallbackProcess = isOpenIntervalCallbackProcess;
            return this;
        }

        public Builder setRetry(int retry){
            this.retry = retry;
            return this;
        }

        public Builder setAutoCallbackToUIThread(boolean autoCallbackToUIThread){
            this.autoCallbackToUIThread = autoCallbackToUIThread;
            return this;
        }

        /**
         * Merges into a lazily created HashMap, so repeated calls accumulate headers. A key given
         * again replaces the earlier value list. Passing null throws NullPointerException from
         * putAll.
         */
        public Builder addtHeaderMapFields(Map<String, List<String>> headerMapFields){
            if(this.headerMapFields == null)
                this.headerMapFields = new HashMap<String, List<String>>();
            this.headerMapFields.putAll(headerMapFields);
            return this;
        }

        public Builder setPriority(int priority){
            this.priority = priority;
            return this;
        }

        public Builder setWifiMust(boolean isWifiMust){
            this.isWifiRequired = isWifiMust;
            return this;
        }

        public Builder setSupportBreakPoint(boolean isSupportBreakPoint){
            this.isSupportBreakPoint = isSupportBreakPoint;
            return this;
        }

        public Builder setFilename(String filename){
            this.filename = filename;
            return this;
        }

        public Builder setTag(Object tag){
            this.tag = tag;
            return this;
        }

        public Builder setRestoreDownload(boolean isRestoreDownload){
            this.isRestoreDownload = isRestoreDownload;
            return this;
        }

        public Builder setExpireTime(long time){
            this.expireTime = time;
            return this;
        }

        /**
         * Example: directory /data/dl and filename a.zip give /data/dl/a.zip. It must run after
         * build has filled in a default filename.
         */
        private String getAbsolutePath(){
            StringBuilder builder = new StringBuilder(fileDirectory);
            builder.append(File.separator).append(filename);
            return builder.toString();
        }

        /**
         * With the same inputs this gives /data/dl/a.zip_temp.
         */
        private String getProcessPath(){
            StringBuilder builder = new StringBuilder(fileDirectory);
            builder.append(File.separator).append(filename).append(DEFAULT_PROCESS_FILE_SUFFIX);
            return builder.toString();
        }

        /**
         * The checks run first, so an empty URL or directory fails with NullPointerException
         * before any hashing. The id hashes the filename as given, which may still be empty. Only
         * afterwards is an empty filename replaced by the id, so tasks created without a filename
         * are keyed by URL and directory alone. build writes id, filename, downloadType and both
         * paths back into the builder fields, so calling it again reuses those values.
         */
        public DownloadTask build(){
            if (TextUtils.isEmpty(url))
                throw new NullPointerException("url is null");
            if(TextUtils.isEmpty(fileDirectory))
                throw new NullPointerException("fileDirectory is null");
            StringBuilder builder = new StringBuilder(url).append(fileDirectory).append(filename);
            id = MD5Tool.getMD5String(builder.toString());
            // Tasks with no explicit type are treated as BIGFILE_STREAM.
            if(downloadType == null)
                downloadType = DOWNLOAD_TASK_TYPE.BIGFILE_STREAM;
            if(TextUtils.isEmpty(filename))
                filename = String.valueOf(id);
            absolutePath = getAbsolutePath();
            processPath = getProcessPath();
            return new DownloadTask(id,url,headerMapFields,priority,retry,
                    isRestoreDownload,fileDirectory,tag,
                    autoCallbackToUIThread,filename,expireTime,isWifiRequired,
                    downloadType,intervalCallbackProcess,isOpenIntervalCallbackProcess,
                    isSupportBreakPoint,absolutePath,processPath);
        }
    }

    public static enum DOWNLOAD_TASK_TYPE{
        PICTURE_STREAM,BIGFILE_STREAM
    }

    /**
     * download status
     */
    enum DOWNLOAD_TASK_STATUS{
        NONE,READY,START,PROCESS,FINISH,CANCEL
    }


    /**
     * Stores every argument as given without checks; Builder.build is the path that validates
     * input and derives the id and paths.
     */
    public DownloadTask(String id,String url,Map<String, List<String>> headerMapFields,
                         int priority,int retry,boolean isRestoreDownload,String fileDirectory,
                         Object tag,boolean autoCallbackToUIThread,String filename,long expireTime,boolean isWifiRequired,
                         DOWNLOAD_TASK_TYPE downloadType,int intervalCallbackProcess,boolean isOpenIntervalCallbackProcess,
                         boolean isSupportBreakPoint,String absolutePath,String processPath){

        this.id = id;
        this.url = url;
        this.headerMapFields = headerMapFields;
        this.priority = priority;
        this.retry = retry;
        this.isRestoreDownload = isRestoreDownload;
        this.fileDirectory = fileDirectory;
        this.tag = tag;
        this.autoCallbackToUIThread = autoCallbackToUIThread;
        this.filename = filename;
        this.expireTime = expireTime;
        this.isWifiRequired = isWifiRequired;
        this.downloadType = downloadType;
        this.intervalCallbackProcess = intervalCallbackProcess;
        this.isOpenIntervalCallbackProcess = isOpenIntervalCallbackProcess;
        this.isSupportBreakPoint = isSupportBreakPoint;
        this.absolutePath = absolutePath;
        this.processPath = processPath;
    }


    /**
     * Records wall-clock milliseconds. Call it before intervalTime, which measures from this
     * value.
     */
    void startTaskTime(){
        this.startTaskTime = System.currentTimeMillis();
    }

    void intervalTime(){
        // Elapsed milliseconds since startTaskTime(), narrowed to int.
        this.intervalTime  = (int) (System.currentTimeMillis() - startTaskTime);
    }

    int getIntervalTime(){
        return intervalTime;
    }

    public DownloadListener getListener() {
        return listener;
    }

    void setStatusCode(int code){
        this.statusCode = code;
    }

    public int getStatusCode(){
        return this.statusCode;
    }

    public boolean isEnd(){
        // True only for FINISH and CANCEL; NONE, READY, START and PROCESS are not ended.
        return downloadStatus == DOWNLOAD_TASK_STATUS.FINISH || downloadStatus == DOWNLOAD_TASK_STATUS.CANCEL;
    }

    //是否支持断点续传
    public boolean isSupportBreakPoint(){
        return isSupportBreakPoint;
    }

    public int getIntervalCallbackProcess() {
        return intervalCallbackProcess;
    }

    public boolean isOpenIntervalCallbackProcess(){
        return isOpenIntervalCallbackProcess;
    }



    //是否在下载队列中
    public boolean isDownloadTaskRunning(){
        // READY, START and PROCESS count as running; NONE, FINISH and CANCEL do not.
        return downloadStatus == DOWNLOAD_TASK_STATUS.READY
                || downloadStatus == DOWNLOAD_TASK_STATUS.START
                || downloadStatus == DOWNLOAD_TASK_STATUS.PROCESS;
    }

    void setDownloadStatus(DOWNLOAD_TASK_STATUS downloadStatus){
        this.downloadStatus = downloadStatus;
    }

    public boolean isRestoreDownload() {
        return isRestoreDownload;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getFileDirectory() {
        return fileDirectory;
    }

    public String getFilename() {
        return filename;
    }

    public Map<String, List<String>> getHeaderMapFields() {
        return headerMapFields;
    }

    public String getId(){
        return id;
    }

    public boolean isWifiRequired() {
        return isWifiRequired;
    }

    public String getUrl() {
        return url;
    }

    public int getRetry() {
        return retry;
    }

    public Object getTag() {
        return tag;
    }

    void setAbsolutePath(String absolutePath){
        // Overrides the path derived in Builder.build; processPath is not changed along with it.
        this.absolutePath = absolutePath;
    }

    public DOWNLOAD_TASK_STATUS getDownloadStatus() {
        return downloadStatus;
    }


    public boolean isAutoCallbackToUIThread() {
        return autoCallbackToUIThread;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public String getProcessPath() {
        return processPath;
    }

    public DOWNLOAD_TASK_TYPE getDownloadType() {
        return downloadType;
    }

    public int getPriority(){
        return priority;
    }

    public void exec(DownloadListener listener){
        // Stores the listener first so it is in place when the dispatcher takes the task.
        this.listener = listener;
        DownloadCenter.instance().downloadDispatcher().exec(this);
    }

    /**
     * 设置listener
     * @param listener
     */
    public void setDownloadListener(DownloadListener listener){
        this.listener = listener;
    }

    public void start(){
        // Unlike exec, this uses the listener set earlier with setDownloadListener and fails fast
        // with NullPointerException if none was set.
        if(listener == null){
            throw new NullPointerException("DownloadListener is null");
        }
        DownloadCenter.instance().downloadDispatcher().exec(this);
    }

    public void cancel(){
        // Delegates to the same dispatcher that exec and start use; this method does not change
        // downloadStatus itself.
        DownloadCenter.instance().downloadDispatcher().cancel(this);
    }
}
