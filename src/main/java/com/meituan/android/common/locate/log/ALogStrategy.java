/*
 * Decides whether the locate log may be written and uploaded, and tracks a daily upload budget.
 * Config flags and limits are read from the shared config SharedPreferences. The counters (files
 * reported, mobile bytes used, last report time, last reset time) are loaded into fields by the
 * constructor and then kept in memory. Callers record each uploaded file with
 * onReportOneFileSuccess and persist the batch with onReportBatchFilesOK, while
 * checkAndResetCounter zeroes both counters once per calendar day.
 */
package com.meituan.android.common.locate.log;

import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.android.common.locate.reporter.ConfigCenter;
import com.meituan.android.common.locate.util.LogUtils;

import java.util.Calendar;

public class ALogStrategy {
    /**
     * Fallback daily file limit, used when "alog_upload_limit" is absent from the config
     * preferences.
     */
    public static final int DEFAULT_MAX_UPLOAD_NUMBER = 100;
    private static final String PREF_KEY_LAST_REPORT_TIMESTAMPLE="locate_alog_last_report_stample";
    private static final String PREF_KEY_HAS_REPORT_DATA="PREF_KEY_HAS_REPORT_DATA";
    private static final String PREF_KEY_HAS_REPORT_FILE_NUMBER_COUNT="PREF_KEY_HAS_REPORT_FILE_NUMBER_COUNT";
    private static final String PREF_KEY_LAST_RESET_COUNTER_TIME="PREF_KEY_LAST_RESET_COUNTER_TIME";
    private SharedPreferences sharedPreferences;
    private Context context;

    private boolean isLogWriteEnable=false;
    private static final String TAG="ALogStrategy ";
    /**
     * One hour in milliseconds: 1*60*60*1000 = 3,600,000.
     */
    private static final long UPLOAD_TIME_GAP_LIMIT=1*60*60*1000;
    /**
     * Mobile data budget in bytes, because the stored config value is multiplied by 1024, so a
     * stored 2048 gives 2,097,152. With the default of 0, a zero consumed count gives 0 < 0, so
     * mobile uploads are refused.
     */
    private long CONFIG_MaxUploadVolumn = 0;
    private long mLastReportTimeStample=0;
    private long mHasConsumeMobileDataSize=0;
    private long mHasReportFileNumber=0;
    private long mLastTimeResetCounter=0;


    public ALogStrategy(Context context) {
        this.context=context;
        sharedPreferences=ConfigCenter.getConfigSharePreference(context);
        // The budget is read only here, so a later change to "alog_mobile_data_volumn" applies
        // only to a new instance.
        CONFIG_MaxUploadVolumn=1024*sharedPreferences.getLong("alog_mobile_data_volumn",0);

        mLastTimeResetCounter=sharedPreferences.getLong(PREF_KEY_LAST_RESET_COUNTER_TIME,0);
        mLastReportTimeStample=sharedPreferences.getLong(PREF_KEY_LAST_REPORT_TIMESTAMPLE,0);
        mHasReportFileNumber=sharedPreferences.getLong(PREF_KEY_HAS_REPORT_FILE_NUMBER_COUNT,0);
        mHasConsumeMobileDataSize=sharedPreferences.getLong(PREF_KEY_HAS_REPORT_DATA,0);

        // Runs after the stored counters are loaded, so a start on a new day clears the previous
        // day's totals before any check reads them.
        checkAndResetCounter();

        LogUtils.d("ALogStrategy init result:"+this.toString());

    }


    /**
     * Clears the file count and the mobile data count at most once per calendar day, and writes
     * the zeroed values and the reset time back together. A reset time of 0 is never treated as
     * today, so the first call on a fresh install always resets.
     */
    public  void checkAndResetCounter(){
        if(context==null||sharedPreferences==null){
            return;
        }
        try {
            if (isTheTimeToday(mLastTimeResetCounter)){
                return;
            }
        }catch (Throwable throwable){//如果判断出现异常，也尝试重置重置
            // If the calendar check throws, a plain 24-hour window since the last reset replaces
            // the day boundary.
            if(System.currentTimeMillis()-mLastTimeResetCounter<24*3600*1000){
                return;
            }
        }

        LogUtils.d("ALogStrategy is new day,reset counter");
        mHasConsumeMobileDataSize=0;
        mHasReportFileNumber=0;
        mLastTimeResetCounter=System.currentTimeMillis();
        sharedPreferences.edit().putLong(PREF_KEY_HAS_REPORT_DATA,mHasConsumeMobileDataSize)
                .putLong(PREF_KEY_HAS_REPORT_FILE_NUMBER_COUNT,mHasReportFileNumber)
                .putLong(PREF_KEY_LAST_RESET_COUNTER_TIME,mLastTimeResetCounter)
                .apply();
    }

    /**
     * return true if the last report is older than the upload time gap limit.
     */
    public  boolean isNeedUploadAllFiles(){
        return isUploadTimeGapLongEnough();
    }


    private  boolean isUploadTimeGapLongEnough(){
        // True when more than one hour has passed since the last successful report. A stored time
        // of 0 makes this true at once.
        boolean result =(System.currentTimeMillis()-mLastReportTimeStample)>UPLOAD_TIME_GAP_LIMIT;
        LogUtils.d("ALogStrategy isUploadTimeGapLongEnough "+result);
        return result;
    }


    public boolean isConfigedAlogWriteEnable(){
        boolean result=false;
        if (sharedPreferences != null) {
            // Read fresh on every call, so a config change applies without rebuilding the object;
            // isLogWriteEnable only keeps the last value read.
            isLogWriteEnable = sharedPreferences.getBoolean("enable_alog_write", false);
            result=isLogWriteEnable;
        }
        return result;
    }

    public boolean isConfigLogUploadPermit(){
        boolean result=false;
        if(sharedPreferences!=null) {
            result = sharedPreferences.getBoolean("enable_alog_upload", false);
        }
        return result;
    }


    public  boolean isMobileDataRemainsOK() {
        LogUtils.d( "ALogStrategy configed data:" + CONFIG_MaxUploadVolumn+" has consume:"+mHasConsumeMobileDataSize);
        // Strict comparison, so mobile uploads stop once the consumed total equals the budget.
        return mHasConsumeMobileDataSize < CONFIG_MaxUploadVolumn;
    }

    public  boolean isUploadFileCountPermit(){
        // Read on every call, unlike the data budget. With the default of 100, the 101st file of
        // the day is refused because the counter already holds 100.
        int maxNumDaily=sharedPreferences.getInt("alog_upload_limit", DEFAULT_MAX_UPLOAD_NUMBER);
        LogUtils.d("ALogStrategy report file count:"+mHasReportFileNumber+" limit:"+maxNumDaily);
        return mHasReportFileNumber < maxNumDaily;
    }

    /**
     * Updates the counters only in memory, so they are lost unless onReportBatchFilesOK follows.
     * Wi-Fi uploads raise the file count and the report time but leave the mobile data total
     * unchanged.
     */
    public  void onReportOneFileSuccess(long lengthUpload,boolean isMobileData){
        LogUtils.d("ALogStrategy onReportOneFileSuccess");
        mLastReportTimeStample=System.currentTimeMillis();
        mHasReportFileNumber++;
        if(isMobileData){
            mHasConsumeMobileDataSize+=lengthUpload;
            LogUtils.d("ALogStrategy mHasConsumeMobileDataSize "+mHasConsumeMobileDataSize);
        }
    }

    public  void onReportBatchFilesOK(){
        LogUtils.d("ALogStrategy onReportBatchFilesOK"+this.toString());
        // Persists the report counters but not the reset time, which only checkAndResetCounter
        // writes.
        sharedPreferences.edit().putLong(PREF_KEY_HAS_REPORT_DATA,mHasConsumeMobileDataSize)
                .putLong(PREF_KEY_HAS_REPORT_FILE_NUMBER_COUNT,mHasReportFileNumber)
                .putLong(PREF_KEY_LAST_REPORT_TIMESTAMPLE,mLastReportTimeStample)
                .apply();
    }


    /**
     * 判断是否是今天，如果有异常，在调用处捕获
     */
    private static boolean isTheTimeToday(long ctrlTime) {
        boolean result=false;
        // Compares the year and day of year of the given time with now, in the default time zone.
        // The year check matters because the same day of year repeats every year.
        if(ctrlTime!=0) {
            Calendar pre = Calendar.getInstance();
            int preYear = pre.get(Calendar.YEAR);
            int preDayOfYear = pre.get(Calendar.DAY_OF_YEAR);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(ctrlTime);
            int theDay = cal.get(Calendar.DAY_OF_YEAR);
            result = preYear == cal.get(Calendar.YEAR) && preDayOfYear == theDay;
        }
        return result;
    }

    @Override
    public String toString() {
        return "ALogStrategy{" +
                "mLastReportTimeStample=" + mLastReportTimeStample +
                ", mHasConsumeMobileDataSize=" + mHasConsumeMobileDataSize +
                ", mHasReportFileNumber=" + mHasReportFileNumber +
                ", mLastTimeResetCounter=" + mLastTimeResetCounter +
                '}';
    }
}
