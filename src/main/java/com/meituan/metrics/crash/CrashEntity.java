/*
 * Holds one crash record as plain mutable properties, each read and written through its own getter
 * and setter with no checks, copying or defaults of its own. Until a setter runs, numeric fields
 * read 0 and text fields read null.
 */
package com.meituan.metrics.crash;

/**
 * One crash as the crash table keeps it.
 */
public class CrashEntity {
    private long ts;
    /**
     * Full log text of the crash; toString leaves it out, so printing a record never dumps it.
     */
    private String log;
    private String guid;
    private String cVersion;
    private String uuid;
    private String crashActivityName;
    private String option;
    private String ch;
    /**
     * Kept as a long, so an unset city reads 0 rather than null.
     */
    private long city;
    private String os;
    private String net;

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getcVersion() {
        return cVersion;
    }

    public void setcVersion(String cVersion) {
        this.cVersion = cVersion;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCrashActivityName() {
        return crashActivityName;
    }

    public void setCrashActivityName(String crashActivityName) {
        this.crashActivityName = crashActivityName;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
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

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getNet() {
        return net;
    }

    public void setNet(String net) {
        this.net = net;
    }

    @Override
    public String toString() {
        // Prints only guid, ts, activity name and cVersion; a record with only guid "g1" set
        // prints CrashEntity{guid=g1, ts=0, activity=null, version=null}.
        return "CrashEntity{guid=" + guid + ", ts=" + ts + ", activity=" + crashActivityName + ", version=" + cVersion + "}";
    }
}
