/*
 * Appends encrypted log lines to rolling files in internal storage, with one subdirectory per
 * process. Each file is named by its creation time in milliseconds, so the largest numeric name is
 * the newest and the smallest is the oldest. storeResult works under one lock. It picks the
 * current file, opens a new one when the item count or size limit is reached, trims the directory
 * to 30 files, and then appends the line. The per-file item count is kept in the config
 * SharedPreferences, not in the file. Files whose names are not numbers are deleted when a scan
 * reaches them.
 */
package com.meituan.android.common.locate.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meituan.android.common.locate.log.utils.FileUtils;
import com.meituan.android.common.locate.provider.ProcessInfoProvider;
import com.meituan.android.common.locate.reporter.ConfigCenter;
import com.meituan.android.common.locate.util.FakeMainThread;
import com.meituan.android.common.locate.util.LogUtils;

import java.io.File;
import java.io.IOException;

class LocalLogRepo {
    private static final String TAG="Alog Local";

    public static final String LOG_STORE_DIR="locate_Alog_dir";
    public static final int MAX_ITEM_NUM_IN_ONE_FILE =1000;//每个文件最多包括的条目个数
    /**
     * 512 KB, checked before each write, so a file can end above it by up to one entry.
     */
    public static final long SINGLE_FILE_MAX_SIZE =512*1024;


    /**
     * 文件最多存储30个，30个内删除最老的
     */
    public static final int MAX_LOCAL_RESULT_FILE_COUNT=30;
    /**
     * The file written last, cached so that most writes skip listing the directory. The directory
     * is scanned only when this file no longer exists.
     */
    private static volatile File lastWriteFile =null;

    static Object currentLock=new Object();
    static File getStoreParentDirObj(Context context){
        // The directory name comes from the process name, so each process keeps its own set of
        // files under locate_Alog_dir in the app's files directory.
        return new File(context.getFilesDir(),LOG_STORE_DIR+"/ "+ProcessInfoProvider.getInstance(context).getDirSafeProcessName()+"/");
    }

    static void storeResult(Context context,String content){
        // Null or empty input is dropped before the lock is taken.
        if(TextUtils.isEmpty(content)){
            LogUtils.d("content is empty!,not write");
            return;
        }
        // One static lock serializes every write, rotation and trim in this process.
        synchronized (currentLock) {
            File storeDIR=getStoreParentDirObj(context);
            if (!storeDIR.exists() || !storeDIR.isDirectory()) {
                storeDIR.mkdirs();
            }
            if (storeDIR.exists()) {
                File latestFile=findLatestFile(storeDIR);
                // Rotation example: the counter starts at 1 and each write adds 1, so after 999
                // writes it reads 1000 and the next call opens a new file.
                if (isNeedNewRecordFile(context,latestFile)){
                    //如果需要新建文件
                    FileItemCounter.resetCount(context);

                    // Naming by the current time keeps the name-based ordering in findLatestFile
                    // and findOldFiles in creation order.
                    latestFile = new File(storeDIR, String.valueOf(System.currentTimeMillis()));
                    try {
                        latestFile.createNewFile();
                        // Trimming happens only when a new file is made, and the new file counts
                        // toward the 30.
                        keepLatest30File(context);//本地文件总量控制
                        LogUtils.d("create new file:"+latestFile.getName()+" ok");
                    } catch (IOException e) {
                        LogUtils.d("create new file:"+latestFile.getName()+" failed.so write in failed");
                        return;
                    }
                }
                byte[] encryptByte= FileUtils.encryptStr(content);
                byte[] resultByte=encryptByte;
                // If encryption returns null, the line is dropped, and neither the counter nor the
                // cached file changes.
                if(resultByte!=null){
                    FileUtils.writeFile(latestFile, resultByte,true);
                    LogUtils.d("write result to"+latestFile.getName()+"OK,size:"+content.length());
                    FileItemCounter.increaseCount(context);
                    lastWriteFile=latestFile;
                }
            }
        }
    }


     /**
      * Any one of these forces a new file: null context or file, a missing file, a count of 1000
      * items, or a size above 512 KB.
      */
     private static boolean isNeedNewRecordFile(Context context,File latestFile){
         return (context==null
                 ||latestFile==null
                 ||FileItemCounter.getCount(context)>= MAX_ITEM_NUM_IN_ONE_FILE
                 ||(!latestFile.exists())
                 ||(latestFile.exists()&&latestFile.length()>SINGLE_FILE_MAX_SIZE));
     }

    /**
     * 因为check时用到了 文件命名的格式，所以 本方法需要对于获取非digit或者非文件的情况非常小心。
     * @param dir 必须为存储文件的路径。
     */
    @SuppressLint("PrimitiveParseDetector")
    private static File findLatestFile(File dir){
        File result;
        if(lastWriteFile !=null&&lastWriteFile.exists()){
            result= lastWriteFile;
        }else {
            result=null;
            long maxNum=0;
            File[] files=dir.listFiles();
            if(files!=null&&files.length!=0) {
                for (File file : files) {
                    try {
                        // A name that is not a whole number throws here, and that file is deleted.
                        // A file named 0 or below is never chosen, because maxNum starts at 0.
                        if (Long.valueOf(file.getName()) > maxNum) {
                            result = file;
                            maxNum = Long.valueOf(file.getName());
                        }
                    }catch (NumberFormatException ne){
                        LogUtils.log(ne);
                        checkAndCleanAbnormalFileName(file);
                    }
                }
            }
        }
        return result;
    }


    /**
     * 保留最新的30个文件，如果文件个数大于30个，删除文件
     */
    private static void keepLatest30File(Context context){
        File filesTemp=getStoreParentDirObj(context);
        if(!filesTemp.exists()){
            return;
        }
        File[] files = filesTemp.listFiles();
        if (files!=null&&files.length > MAX_LOCAL_RESULT_FILE_COUNT) {
            // Example: 33 files gives 3 to delete, the three with the smallest names.
            int countNeedDel = files.length - MAX_LOCAL_RESULT_FILE_COUNT;
            File[] filesNeedDelete = null;
            try {
                // One non-numeric name aborts the whole selection. Those files are deleted, and no
                // other file is removed until the next rotation.
                filesNeedDelete = findOldFiles(files, countNeedDel);
            }catch (NumberFormatException e){
                //文件名非法处理
                checkAndCleanAbnormalFileName(files);
            }catch(Throwable t){
                LogUtils.log(t);
            }

            if (filesNeedDelete==null||filesNeedDelete.length == 0) {
                return;
            }
            for (File file : filesNeedDelete) {
                LogUtils.d("delete" + file.getName() + "because local file too much");
                file.delete();
                // The deletion is recorded in this same log through Alog.w on FakeMainThread, so a
                // later storeResult call writes it outside the current lock.
                recordFileDeleted(file.getName());
            }
        }
    }

    private static void checkAndCleanAbnormalFileName(File ...files){
        for(File file:files){
            if(file==null||!file.exists())
                continue;
            try{
                Long.valueOf(file.getName());
            }catch (NumberFormatException e){
                file.delete();
            }catch (Throwable t){
                LogUtils.log(t);
            }
        }
    }

    private static void recordFileDeleted(final String name){
        FakeMainThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Alog.w("Alog","deleted file because too much:"+name);
            }
        });
    }


    /**
     * 从大量文件mid High ..low中挑选出排在后面的计数个文件
     * @param oldArrary 无序文件样本
     * @param count 选出个数
     */
    @SuppressLint("PrimitiveParseDetector")
    private static File[] findOldFiles(File[] oldArrary,int count){

        // Partial selection sort: pass i swaps any smaller name into slot i, so after count passes
        // the first count slots hold the smallest names in ascending order. The caller's array is
        // reordered in place. Example: names 5, 3, 9 with count 1 become 3, 5, 9, and the result
        // is [3].
        for(int i=0;i<count;i++){
            for(int index=i+1;index<oldArrary.length;index++){
                if(Long.valueOf(oldArrary[index].getName())<Long.valueOf(oldArrary[i].getName())){
                    File temp=oldArrary[index];
                    oldArrary[index]=oldArrary[i];
                    oldArrary[i]=temp;
                }
            }
        }
        File[] returnFiles=new File[count];
        for(int i=0;i<count;i++){
            returnFiles[i]=oldArrary[i];
        }
        return returnFiles;
    }


    /**
     * Item count for the current file, stored in the config SharedPreferences under
     * "alog_item_count". It is 1, not 0, both when absent and after a reset.
     */
    private static class FileItemCounter{
        public  static final String SHARF_KEY_ITEM_NUM_IN_ONE_FILE="alog_item_count";

        public static void increaseCount(Context context){
            SharedPreferences sharedPreferences= ConfigCenter.getConfigSharePreference(context);
            // Read, increment and write with apply(). The only caller, storeResult, holds
            // currentLock, which orders these steps within the process.
            int num=sharedPreferences.getInt(SHARF_KEY_ITEM_NUM_IN_ONE_FILE,1);
            num++;
            sharedPreferences.edit().putInt(SHARF_KEY_ITEM_NUM_IN_ONE_FILE, num).apply();
        }

        public static int getCount(Context context){
            SharedPreferences sharedPreferences= ConfigCenter.getConfigSharePreference(context);
            return sharedPreferences.getInt(SHARF_KEY_ITEM_NUM_IN_ONE_FILE,1);
        }

        private static void resetCount(Context context){
            SharedPreferences sharedPreferences= ConfigCenter.getConfigSharePreference(context);
            sharedPreferences.edit().putInt(SHARF_KEY_ITEM_NUM_IN_ONE_FILE, 1).apply();
        }
    }
}
