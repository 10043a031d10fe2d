/*
 * Entry point for the locate log: a process-wide instance built by init wires together the
 * strategy, the remote repository and a Wi-Fi broadcast receiver. Writes go through w or wRaw,
 * which check the write flag and hand the formatted line to a single-thread pool that appends it
 * through LocalLogRepo. Uploads start from tryUpload, a delayed post, routineWork or a Wi-Fi
 * connect broadcast. Each path ends in uploadInner, which runs at most one background upload task
 * at a time. init must run before any static method, because they all call getInstance() without a
 * check.
 */
package com.meituan.android.common.locate.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.meituan.android.common.locate.log.model.LogItemWriteModel;
import com.meituan.android.common.locate.log.model.LogUploadContentModel;
import com.meituan.android.common.locate.provider.WifiInfoProvider;
import com.meituan.android.common.locate.remote.RetrofitNetworkRequester;
import com.meituan.android.common.locate.util.FakeMainThread;
import com.meituan.android.common.locate.util.LocateSingleThreadPool;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.SimpleAsyncTask;

import org.apache.http.client.HttpClient;

public class Alog{
    private static final String TAG="Alog ";
    private static Alog sInstance=null;
    private ALogStrategy mStrategy;
    private RemoteLogRepo mRemoteRepo;
    private  Context context;
    public static final boolean IS_CONTENT_ENCRYPT=true;
    public static final boolean IS_UPLOAD_WITH_CONDITION=true;
    /**
     * Set inside the synchronized uploadInner and cleared by onPostExecute. Volatile, so a clear
     * made on another thread is seen by the next caller.
     */
    private volatile boolean isUploading=false;



    public Alog(Context context,RetrofitNetworkRequester retrofitNetworkRequester, HttpClient httpClient) {
        this.context=context;
        LogUploadContentModel.init(context);
        // The repository receives this same strategy object, so both share one set of counters.
        this.mStrategy=new ALogStrategy(context);
        this.mRemoteRepo=new RemoteLogRepo(context,retrofitNetworkRequester, httpClient,mStrategy);
        initWifiStateListener(context);
    }

    public static void init(Context context,RetrofitNetworkRequester retrofitNetworkRequester, HttpClient httpClient){
        // Each call replaces the instance and registers one more receiver on the given context.
        sInstance = new Alog(context,retrofitNetworkRequester,httpClient);
        LogUtils.d("Alog  init ok");
    }



    public  static Alog getInstance(){
        return sInstance;
    }



    public static void w(String TAG,String str){
        // Adds a time stamp to the message and serializes it to JSON. wRaw skips this step and
        // stores the string as given.
        LogItemWriteModel.LogContentWithTime content=new LogItemWriteModel.LogContentWithTime(str);
        String contentWithTime=content.getJson();
        Alog.getInstance().writeInner(TAG,contentWithTime);
    }

    public static void wRaw(String TAG,String rawStr){
        Alog.getInstance().writeInner(TAG, rawStr);
    }

    private void writeInner(String TAG,String content){
        // The flag is read from preferences on every call, so turning it off stops new lines at
        // once. Lines already submitted are still stored.
        if(!mStrategy.isConfigedAlogWriteEnable()){
            LogUtils.d(TAG+"not write because config:"); }else {
            final String logStr = new LogItemWriteModel(TAG, content,null).getStr();
            LogUtils.d("Alog store str:" + logStr);
            // Formatting happens on the caller's thread, and only the file write moves to the
            // pool.
            LocateSingleThreadPool.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    LocalLogRepo.storeResult(context, logStr);
                }
            });
        }
    }


    /**
     * 初始化广播监听器
     */
    private void initWifiStateListener(Context context) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WIFI_STATE_CHANGE_ACTION);
            filter.addAction(CONNECTIVITY_CHANGE_ACTION);
            // Registration failures are swallowed, which leaves only the other upload triggers;
            // writing is unaffected.
            context.registerReceiver(new WifiConnStateReceiver(), filter);
        }catch (Throwable ignore){}
    }




    public static void tryUploadWithDelays(long delayMills){
        // Runs tryUpload on the FakeMainThread handler after the delay.
        FakeMainThread.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Alog.tryUpload();
            }
        },delayMills);
    }

    public static void tryUpload(){
        getInstance().uploadInner();
    }

    public static void routineWork(){
        // Resets the daily counters first, so a check made on a new day sees zeroed limits.
        getInstance().mStrategy.checkAndResetCounter();
        tryUpload();
    }


    /**
     * Checks, in order: no task running, network allowed, write flag, upload flag, daily file
     * count. Any failed check returns without scheduling a retry, so a later trigger has to try
     * again.
     */
    private synchronized void uploadInner() {
        if(!isUploading) {
            if(isNetworkSatisfied()&&mStrategy.isConfigedAlogWriteEnable()&&mStrategy.isConfigLogUploadPermit()) {
                if (!mStrategy.isUploadFileCountPermit()){
                    return;
                }
                // only marked as uploading once a task is started, onPostExecute clears it
                isUploading = true;
                new SimpleAsyncTask<Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        LogUtils.d("Alog doInBackground");
                        try {
                            // When the last report is more than an hour old, all files are
                            // uploaded first. The limited upload runs in every case, and
                            // exceptions from either step are logged so the task still returns
                            // normally.
                            if (mStrategy.isNeedUploadAllFiles()) {
                                LogUtils.d("Alog will upload all");
                                mRemoteRepo.uploadFileCompulsory();
                            }
                            LogUtils.d("Alog will upload file reached limited");
                            mRemoteRepo.uploadFileReachedLimited();
                        }catch (Throwable t){
                            LogUtils.log(this.getClass(),t);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void vo) {
                        LogUtils.d("Alog onPostExecute");
                        isUploading = false;
                    }
                }.execute();
            }
        }
    }


    private static final String WIFI_STATE_CHANGE_ACTION = "android.net.wifi.STATE_CHANGE";
    private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";


    private boolean isNetworkSatisfied(){
        // Wi-Fi always passes. Otherwise a high-speed mobile connection is required, and the
        // mobile data budget must not be used up.
        boolean iswifiConn=WifiInfoProvider.getSingleton(context).wifiConnected();
        boolean ismobileOK;
        if(iswifiConn){
            //wifi,允许上传
            ismobileOK=true;
        }else {
            ismobileOK=isMobileDataPermit();
            LogUtils.d("Alog is mobile data:"+ismobileOK);
        }
        return ismobileOK;
    }


    private boolean isMobileDataPermit(){
        boolean result=false;
        if(LocationUtils.isHighSpeedNetworkConnected(context)){
            result=mStrategy.isMobileDataRemainsOK();
        }

        return result;
    }






    /**
     * Registered for two actions but acts only on a Wi-Fi state change, so connectivity broadcasts
     * reach it and are ignored.
     */
    class WifiConnStateReceiver extends BroadcastReceiver {
        private static final String TAG = "wifiReceiver";

        @Override
        public void onReceive(final Context context, final Intent intent) {
            FakeMainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    String action = intent.getAction();
                    if (action.equals(WIFI_STATE_CHANGE_ACTION)) {
                        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        // Only the CONNECTED state starts an upload, and other Wi-Fi states do
                        // nothing.
                        if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                            //wifi OK
                            tryUpload();
                        }
                    }
                }
            });
        }
    }
}
