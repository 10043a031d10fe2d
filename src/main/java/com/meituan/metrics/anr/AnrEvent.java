/*
 * A plain holder with a getter and setter per field and no logic. AnrWatchDog fills it in
 * buildEvent and hands it to its listener.
 */
package com.meituan.metrics.anr;

/**
 * One ANR: the stacks at the time, the trace file if the system wrote one, and the app state.
 */
public class AnrEvent {
    /**
     * Filled from MetricsActivityLifecycleManager.getActions() when the event is built.
     */
    private String activity;
    /**
     * The main thread's stack, one "    at" line per frame.
     */
    private String mainThread;
    /**
     * Wall-clock milliseconds when the event was built, which is about one timeout after the main
     * thread stopped answering.
     */
    private long timestamp;
    /**
     * Each other thread's name, then its stack, one block after another.
     */
    private String otherThread;
    /**
     * Up to about 64 KB of trace-file text, or empty when no file was reported or it could not be
     * read.
     */
    private String traceFile;
    /**
     * A random UUID for each event.
     */
    private String guid;
    /**
     * The value of MetricsActivityLifecycleManager.currentActivity when the event was built.
     */
    private String cActivity;
    /**
     * AnrWatchDog sets "1".
     */
    private String anrVersion;
    /**
     * AnrWatchDog sets the same text as shortMst.
     */
    private String errorMsg;
    /**
     * A one-line summary naming the timeout, for example "main thread blocked for 5000 ms".
     */
    private String shortMst;
    /**
     * ch, city, net and apkHash come from Metrics.getEnvironment() and stay null or 0 when it
     * returns null.
     */
    private String ch;
    private long city;
    private String net;
    private String apkHash;

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getMainThread() {
        return mainThread;
    }

    public void setMainThread(String mainThread) {
        this.mainThread = mainThread;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getOtherThread() {
        return otherThread;
    }

    public void setOtherThread(String otherThread) {
        this.otherThread = otherThread;
    }

    public String getTraceFile() {
        return traceFile;
    }

    public void setTraceFile(String traceFile) {
        this.traceFile = traceFile;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getcActivity() {
        return cActivity;
    }

    public void setcActivity(String cActivity) {
        this.cActivity = cActivity;
    }

    public String getAnrVersion() {
        return anrVersion;
    }

    public void setAnrVersion(String anrVersion) {
        this.anrVersion = anrVersion;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getShortMst() {
        return shortMst;
    }

    public void setShortMst(String shortMst) {
        this.shortMst = shortMst;
    }

    public String getCh() {
        return ch;
    }

    public void setCh(String ch) {
        this.ch = ch;
    }

    public long getCity() {
        return city;
    }

    public void setCity(long city) {
        this.city = city;
    }

    public String getNet() {
        return net;
    }

    public void setNet(String net) {
        this.net = net;
    }

    public String getApkHash() {
        return apkHash;
    }

    public void setApkHash(String apkHash) {
        this.apkHash = apkHash;
    }
}
