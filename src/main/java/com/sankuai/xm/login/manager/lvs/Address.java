/*
 * Holds one server endpoint as an int IPv4 value and a short port, together with a rank used for
 * ordering and a history of timestamped connection outcomes. updateRecord appends outcomes and
 * moves the rank up or down, and isDelete reads the rank and the last three outcomes to decide
 * whether the endpoint should be dropped. serialize and deserialize carry ip, port, rank, fallback
 * and default but not the outcome history, so a restored address starts with an empty record.
 * Equality and hashing use only ip and port, while compareTo orders by rank, highest first.
 */
package com.sankuai.xm.login.manager.lvs;

import android.support.annotation.NonNull;
import android.util.Pair;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class Address implements Comparable<Address> {
    private int ip;
    private String ipString;
    private short port;
    private int rank;
    private boolean fallback;
    private boolean isDefault;
    /**
     * Outcome history in call order: first is whether the connection succeeded, second the
     * wall-clock time in milliseconds when it was recorded.
     */
    private List<Pair<Boolean, Long>> mRecord;

    private Address() {

    }

    public static Address obtain() {
        Address address = new Address();
        address.ip = 0;
        address.ipString = intToIp(0);
        address.port = 0;
        address.rank = 0;
        address.fallback = false;
        address.isDefault = true;
        address.mRecord = new LinkedList<>();

        return address;
    }

    public static Address obtain(int ip, short port) {
        Address address = new Address();
        address.ip = ip;
        address.ipString = intToIp(ip);
        address.port = port;
        address.rank = 0;
        address.fallback = false;
        address.isDefault = true;
        address.mRecord = new LinkedList<>();

        return address;
    }

    public static String intToIp(int ip) {
        return (ip & 0xff) + "." + (((ip >> 8) & 0xff) + "." + (((ip >> 16) & 0xff) + "." + (((ip >> 24) & 0xff))));
    }

    public void serialize(JSONObject obj) {
        try {
            obj.put("ip", ip);
            obj.put("port", port);
            obj.put("rank", rank);
            obj.put("fallback", fallback);
            obj.put("default", isDefault);
        } catch (Exception e) {
        }
    }

    /**
     * Missing keys get the same values obtain uses, and ipString is rebuilt from the restored ip
     * because it is not stored.
     */
    public void deserialize(JSONObject obj) {
        try {
            ip = obj.optInt("ip", 0);
            port = (short) obj.optInt("port", 0);
            rank = obj.optInt("rank", 0);
            fallback = obj.optBoolean("fallback", false);
            isDefault = obj.optBoolean("default", true);
            ipString = intToIp(ip);
        } catch (Exception e) {
        }
    }

    /**
     * A failure that comes within 10 seconds of a recorded failure is ignored and returns false
     * with the rank unchanged, while successes are always recorded. Example: a failure at 0 s is
     * stored and rank goes from 0 to -1, a failure at 4 s is dropped, and a failure at 12 s is
     * stored and rank becomes -2.
     */
    public boolean updateRecord(boolean success) {
        if (!success && mRecord.size() > 0) {
            final int size = mRecord.size();
            final Pair<Boolean, Long> pair = mRecord.get(size - 1);
            final boolean lastRecordSuccess = pair.first;
            final long lastRecordTime = pair.second;

            final long now = System.currentTimeMillis();
            if (!lastRecordSuccess && (now - lastRecordTime < 10 * 1000)) {
                // 10秒内不会连续记录失败连接
                return false;
            }
        }

        // 记录连接结果
        Pair<Boolean, Long> pair = new Pair<>(success, System.currentTimeMillis());
        mRecord.add(pair);

        if (success) {
            increaseRank();
        } else {
            decreaseRank();
        }

        return true;
    }

    /**
     * isDelete若Address达到删除条件，返回true
     * @return 是否删除
     */
    public boolean isDelete() {
        // Example: after three recorded failures the rank is -3, which fails the first test
        // because it needs -4 or lower, but the three-failure rule still deletes the address.
        boolean delete = false;

        if (rank < -3) {
            // 排名降到-3以下，删除
            delete = true;
        } else if (mRecord.size() >= 3) {
            final int size = mRecord.size();
            final Pair<Boolean, Long> pair1 = mRecord.get(size - 1);
            final Pair<Boolean, Long> pair2 = mRecord.get(size - 2);
            final Pair<Boolean, Long> pair3 = mRecord.get(size - 3);
            final boolean success1 = pair1.first;
            final boolean success2 = pair2.first;
            final boolean success3 = pair3.first;

            if (!success1 && !success2 && !success3) {
                // 最近3次连接失败，删除
                delete = true;
            }
        }

        return delete;
    }

    public int getIp() {
        return ip;
    }

    public void setIp(int ip) {
        this.ip = ip;
    }

    public String getIpString() {
        return ipString;
    }

    public short getPort() {
        return port;
    }

    public void setPort(short port) {
        this.port = port;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Clearing isDefault marks the rank as coming from a recorded outcome, and IPSelector only
     * randomizes ranks that are still default.
     */
    public void increaseRank() {
        this.rank++;
        isDefault = false;
    }

    public void decreaseRank() {
        isDefault = false;
        this.rank--;
    }

    public boolean isFallback() {
        return fallback;
    }

    public void setFallback(boolean fallback) {
        this.fallback = fallback;
    }

    public boolean isDefaultRank() {
        return isDefault;
    }

    /*
     * rank越大的地址排序越靠前
     */
    @Override
    public int compareTo(@NonNull Address another) {
        // Descending by rank: a smaller rank returns 1 so it sorts later, and equal ranks return
        // 0, so a stable sort keeps their order. Unlike equals, this ignores ip and port.
        int result = 0;
        if (rank < another.rank) {
            result = 1;
        } else if (rank != another.rank) {
            if (rank > another.rank){
                result = -1;
            }
        }
        return result;
    }


    @Override
    public String toString() {
        return "\n{"
                + "ip=\'" + ipString + "\', "
                + "port=" + port + ", "
                + "rank=" + rank + ", "
                + "fallback=" + fallback + ", "
                + "default=" + isDefault + "}";
    }

    @Override
    public boolean equals(Object o) {
        // Rank, fallback and history are ignored, so two objects for the same endpoint match even
        // when their ranks differ.
        boolean result = false;

        if (this == o) {
            result = true;
        } else if (!(o instanceof Address)) {
            result = false;
        } else if (((Address)o).ip != this.ip) {
            result = false;
        } else if (((Address)o).port != this.port) {
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public int hashCode() {
        // The same two fields equals compares.
        return 31 * ip + port;
    }
}
