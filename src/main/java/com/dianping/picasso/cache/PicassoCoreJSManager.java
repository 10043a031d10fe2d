/*
 * Keeps a downloaded core JavaScript file in the app's files directory and replaces it when a
 * different checksum is offered. A singleton holds an OkHttp client and a private
 * SharedPreferences store that remembers the checksum of the installed file. updateCoreJs
 * downloads asynchronously to a temporary file and checks it with getJSMd5. Only on a match is it
 * renamed to main.js and the new checksum stored.
 */
package com.dianping.picasso.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dianping.util.FileUtils;
import com.dianping.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PicassoCoreJSManager {
    private static volatile PicassoCoreJSManager instance;
    private static final String PRE_TAG = "picassoJs";
    private static final String PRE_MD5_KEY = "mainJsMd5";
    public static final String JS_PATH = PRE_TAG + File.separator;
    public static final String MAIN_FILE = "main.js";
    private static final String TEM_MAIN_FILE = "tem_main.js";

    OkHttpClient mOkHttpClient;
    Request request;
    Context mContext;
    SharedPreferences preferences;

    /**
     * Static, but assigned in the constructor; jsfile ends with a separator, so it is the files
     * directory plus "picassoJs/".
     */
    private static String fileDir;
    private static String jsfile;

    private PicassoCoreJSManager(Context context) {
        mOkHttpClient = new OkHttpClient();
        mContext = context;
        preferences = mContext.getSharedPreferences(PRE_TAG, Context.MODE_PRIVATE);
        fileDir = context.getFilesDir() + File.separator;
        jsfile = fileDir + JS_PATH;
    }


    /**
     * Double-checked locking relies on the volatile field; the context passed on the first call is
     * kept and later ones are ignored.
     */
    public static PicassoCoreJSManager getInstance(Context context){
        if(instance == null){
            synchronized (PicassoCoreJSManager.class){
                if(instance == null){
                    instance = new PicassoCoreJSManager(context);
                }
            }
        }
        return instance;
    }
    public void updateCoreJs(final String url,final String newMd5){
        // A missing stored checksum (null) never matches, so the first non-empty newMd5 always
        // starts a download; an empty newMd5 skips the update.
        String oldMd5 = preferences.getString(PRE_MD5_KEY,null);
        if(!TextUtils.isEmpty(newMd5) && !newMd5.equalsIgnoreCase(oldMd5)){

             request = new Request.Builder().url(url).build();
            // enqueue runs the callback on an OkHttp worker thread, so this method returns before
            // anything is written.
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override public void onFailure(Call call, IOException e) {

                }

                @Override public void onResponse(Call call, Response response) throws
                        IOException {
                    InputStream is = null;
                    byte b[] = new byte[2048];
                    int len;
                    FileOutputStream fos = null;
                    // This local shadows the static fileDir and names the picassoJs folder.
                    File fileDir = new File(jsfile);
                    if (!fileDir.exists()){//如果文件夹不存在
                        fileDir.mkdir();//创建文件夹
                    }
                    // Writing to a temporary name first means a partial or unverified download
                    // never replaces main.js.
                    String fileName = jsfile + TEM_MAIN_FILE;
                    try {
                        is = response.body().byteStream();
                        File file = new File(fileName);
                        fos = new FileOutputStream(file);
                        while((len = is.read(b))!=-1){
                            fos.write(b,0,len);
                        }
                        fos.flush();
                        Log.d(getClass().getName(),"文件下载成功" + newMd5);

                        // getJSMd5 yields only the first 16 characters of the digest, so newMd5
                        // must be sent in that shortened form to ever match.
                        if (newMd5.equalsIgnoreCase(getJSMd5(fileName))) {
                            boolean mainFileSuccesss = file.renameTo(new File(jsfile, MAIN_FILE));
                            if(mainFileSuccesss){
                                // The checksum is saved only after a successful rename; otherwise
                                // the next call with the same newMd5 downloads again.
                                preferences.edit().putString(PRE_MD5_KEY, newMd5).apply();
                                Log.d(getClass().getName(),"文件更新成功" + newMd5);

                            }else {
                                Log.d(getClass().getName(),"文件重命名失败" + newMd5);

                            }
                        }else {
                            Log.d(getClass().getName(),"文件校验失败" + newMd5);

                        }
                        // After a successful rename this path no longer exists; after a checksum
                        // or rename failure it removes the temporary file.
                        file.delete();

                    } catch (Exception e) {
                        Log.d(getClass().getName(),"文件下载失败" + newMd5);

                        e.printStackTrace();
                    } finally {
                        if(is != null){
                            try {
                                is.close();
                            } catch (IOException e) {
                            }
                        }
                        if(fos != null){
                            try {
                                fos.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns null when md5sum gives an empty or null result, otherwise its first 16 characters.
     */
    public String getJSMd5(String fileName) {
        String temMd5 =  FileUtils.md5sum(fileName);
        return TextUtils.isEmpty(temMd5)?null:temMd5.substring(0, 16);

    }
}
