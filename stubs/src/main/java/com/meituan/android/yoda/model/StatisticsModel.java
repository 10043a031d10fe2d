// Stand-in for the verification SDK's analytics model: keeps the event fields of a view and logs the events (no analytics service is reached).
package com.meituan.android.yoda.model;

import android.util.Log;

/**
 * Click (MC) and edit (ME) events of verification views, and parse errors.
 */
public final class StatisticsModel {

    private static final String TAG = "YodaStatistics";

    /**
     * The event fields a view or page carries.
     */
    public interface ICollection {
        ICollection setBid(String bid);

        String getBid();

        ICollection setConfirmType(int confirmType);

        int getConfirmType();

        ICollection setRequestCode(String requestCode);

        String getRequestCode();

        ICollection setPageDuration(long duration);

        long getPageDuration();

        ICollection setAction(String action);

        String getAction();

        ICollection setPageCid(String cid);

        String getPageCid();

        ICollection setPageInfoKey(String pageInfoKey);

        String getPageInfoKey();
    }

    /**
     * Plain holder of the fields, which views delegate to.
     */
    public static class ICollectionImpl implements ICollection {
        private String bid;
        private int confirmType;
        private String requestCode;
        private long pageDuration;
        private String action;
        private String pageCid;
        private String pageInfoKey;

        @Override
        public ICollection setBid(String bid) {
            this.bid = bid;
            return this;
        }

        @Override
        public String getBid() {
            return bid;
        }

        @Override
        public ICollection setConfirmType(int confirmType) {
            this.confirmType = confirmType;
            return this;
        }

        @Override
        public int getConfirmType() {
            return confirmType;
        }

        @Override
        public ICollection setRequestCode(String requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        @Override
        public String getRequestCode() {
            return requestCode;
        }

        @Override
        public ICollection setPageDuration(long duration) {
            this.pageDuration = duration;
            return this;
        }

        @Override
        public long getPageDuration() {
            return pageDuration;
        }

        @Override
        public ICollection setAction(String action) {
            this.action = action;
            return this;
        }

        @Override
        public String getAction() {
            return action;
        }

        @Override
        public ICollection setPageCid(String cid) {
            this.pageCid = cid;
            return this;
        }

        @Override
        public String getPageCid() {
            return pageCid;
        }

        @Override
        public ICollection setPageInfoKey(String pageInfoKey) {
            this.pageInfoKey = pageInfoKey;
            return this;
        }

        @Override
        public String getPageInfoKey() {
            return pageInfoKey;
        }
    }

    /**
     * Where parse and type errors of the verification flow are written.
     */
    public static final class ErrorStorage {
        private static final ErrorStorage INSTANCE = new ErrorStorage();

        public static ErrorStorage instance() {
            return INSTANCE;
        }

        public void store(String message, Object where, String data) {
            Log.w(TAG, message + " @" + (where == null ? null : where.getClass().getSimpleName()) + ": " + data);
        }

        public void store(Object error, Object where, int code, String data) {
            Log.w(TAG, "error " + code + " " + error + " @" + (where == null ? null : where.getClass().getSimpleName()) + ": " + data);
        }
    }

    private final ICollection collection;

    private StatisticsModel(ICollection collection) {
        this.collection = collection;
    }

    public static StatisticsModel create(ICollection collection) {
        return new StatisticsModel(collection);
    }

    /**
     * A click event.
     */
    public void writeMC() {
        write("MC");
    }

    /**
     * An edit event.
     */
    public void writeME() {
        write("ME");
    }

    private void write(String type) {
        if (collection != null) {
            Log.d(TAG, type + " bid=" + collection.getBid() + " cid=" + collection.getPageCid()
                    + " requestCode=" + collection.getRequestCode() + " type=" + collection.getConfirmType());
        }
    }

    /**
     * Drops pending events; nothing is queued here.
     */
    public static void clearTask() {
    }
}
