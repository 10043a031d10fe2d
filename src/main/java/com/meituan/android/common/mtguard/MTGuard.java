/*
 * Loads the native library "mtguard" and offers static helpers for device identity, data
 * collection, request signing and encryption that depend on it. loadLibrary tries the system
 * loader first, and if that fails it unpacks the library from the APK into the app's files
 * directory and loads that copy. init runs the full start-up sequence: load the library, keep the
 * application context, ensure a SIID exists, start root and emulator detection, and at most once
 * per 24 hours collect and report data on a background thread. The context kept by setContext is
 * required by userIdentification() and requestSignatureForBabel, and both throw without it.
 * Persistent values live in the private SharedPreferences file "mtguard".
 */
package com.meituan.android.common.mtguard;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.meituan.android.common.candy.CandyVersion;
import com.meituan.android.common.candy.CommonCandyInterceptor;
import com.meituan.android.common.datacollection.DataProcessor;
import com.meituan.android.common.emulatordetection.EmulatorDetectionProcessor;
import com.meituan.android.common.encryption.EncryptProcessor;
import com.meituan.android.common.rootdetection.RootDetectionProcessor;
import com.meituan.android.common.utils.MTGuardLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MTGuard {

	/**
	 * Always holds an application context, never an activity, so keeping it static does not hold
	 * on to a short-lived screen; it is set only through setContext.
	 */
	private static Context appContext = null;
	/**
	 * Created on first use and read under the class lock, so concurrent callers share one
	 * interceptor.
	 */
	private static CommonCandyInterceptor babelInterceptor = null;
	/**
	 * Once true, loadLibrary skips every load attempt and returns true.
	 */
	private static boolean isLoaded = false;
	private static String TAG = "mtguardApp";
	private static String PREF_NAME = "mtguard";
	private static String REPORT_TIME_KEY = "report_time";
	private static String SIID_KEY = "siid";
	private static String USER_KEY = "user";

	/**
	 * Reaches the running Application through ActivityThread.currentApplication by reflection. Any
	 * failure, including a null application whose cast value then throws NullPointerException, is
	 * caught and gives null.
	 */
	private static Context getApplicationContext() {
		Context context = null;
        try{
            Class<?> activitythread = Class.forName("android.app.ActivityThread");

            Object app = activitythread.getDeclaredMethod("currentApplication").invoke(null);

			context = ((Application)app).getApplicationContext();
        }catch (Throwable t){
			t.printStackTrace();
        }
        return context;
	}

	/**
	 * Returns whether the library is loaded. Failures are reported and printed rather than thrown,
	 * so callers only see false.
	 */
	public static boolean loadLibrary(Context context) {
		if(!isLoaded){
		    try {
                System.loadLibrary("mtguard");
                isLoaded= true;
            }catch (Throwable t){
		        MTGuardLog.report(t);
			    t.printStackTrace();
                try{
                    // With no context given, the application context found by reflection is used;
                    // without any context there is no files directory to extract into, so the
                    // method returns false.
                    if(context == null){
                        context = getApplicationContext();
                    }
                    if(context == null){
                        return false;
                    }
                    // 从APK中解压so文件到应用私有目录后加载
                    String desPath = context.getFilesDir().getPath() + "/libmtguard.so";
                    File libFile = new File(desPath);
                    String apkPath = context.getPackageResourcePath();
                    // An existing file is reused unless the APK is newer than it.
                    if( !libFile.exists() || libFile.lastModified() < new File(apkPath).lastModified() )
                    {
                        // Scans the APK as a zip until it finds the library entry. If there is no
                        // such entry, nothing is written and System.load then fails unless an
                        // earlier copy already exists.
                        ZipInputStream zis = new ZipInputStream(new FileInputStream(new File(apkPath)));
                        ZipEntry entry = zis.getNextEntry();
                        while (entry != null) {
                            String entryName = entry.getName();
                            // Only the armeabi build of the library is ever extracted, whatever
                            // the device ABI.
                            if (entryName.equals("lib/armeabi/libmtguard.so")) {
                                // Writing into a ".tmp" file and then renaming keeps a
                                // half-written library from appearing at desPath.
                                File tmpFile = new File(desPath + ".tmp");
                                FileOutputStream fos = new FileOutputStream(tmpFile, false);
                                byte[] buf = new byte[1024];
                                int len;
                                while ((len = zis.read(buf)) > 0) {
                                    fos.write(buf, 0, len);
                                }
                                fos.flush();
                                fos.close();
                                tmpFile.renameTo(libFile);
                                break;
                            }
                            entry = zis.getNextEntry();
                        }
                        zis.close();
                    }
                    // Reached both after a fresh extraction and when the existing copy is newer
                    // than the APK. Any failure here is caught below and leaves isLoaded false.
                    System.load(desPath);
                    isLoaded = true;
                }catch (Throwable t2) {
                    MTGuardLog.report(t2);
                    t2.printStackTrace();
                }
			}
		}
		return isLoaded;
	}

	/**
	 * Does nothing at all if the library cannot be loaded.
	 */
	public static void init(final Context context) {
		if(loadLibrary(context)){
            setContext(context);
            generateSIID(context);
			RootDetectionProcessor.startDetection();
			EmulatorDetectionProcessor.startDetection();
            long time = getLastReportTime(context);
            long cur = System.currentTimeMillis();
            // 24*60*60*1000 is 86,400,000 ms and fits in an int. The stored time defaults to 0, so
            // the first init always collects, and an init 23 hours after the last one does not.
            if(cur - time >= 24*60*60*1000){
                // 一天只采集一次
                new Thread(){
                    @Override
                    public void run() {
                        try {
                            byte[] data = DataProcessor.collectData(context);
                            DataProcessor.reportData(context, data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                // The time is saved just after the thread starts, not after the report finishes,
                // so a failed report still waits a full day before the next try.
                saveCurrentTime(context, cur);
            }
        }
	}

	/**
	 * 当需要使用Babel回传在网络请求里签名功能时,应该在APP的代码里尽早调用setContext设置Context
	 */
	public static void setContext(Context context) {
		// A null context is ignored, and any previously stored context stays in use.
		if (context != null) {
			appContext = context.getApplicationContext();
		}
	}

	/**
	 * 获取用户行为数据
	 *
	 * @param context
	 *            上下文
	 * @return 用户行为数据，若出错，返回null
	 */
	public static byte[] userIdentification(Context context) {
		byte[] data = null;
		if (!loadLibrary(context)) {
			return data;
		}
		try {
			data = DataProcessor.collectData(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 获取用户行为数据
	 *   注意: 提前调用MTGuard.setContext(Context context)
	 * @return 用户行为数据，若出错，返回null
	 */
	public static byte[] userIdentification() {
		if (appContext == null) {
			throw new RuntimeException("The application context is null! Please call MTGuard.setContext() or MTGuard.init() first!");
		}
		return userIdentification(appContext);
	}

	/**
	 * 对网络请求的URI签名
	 *
	 * @param method 网络请求的方法
	 * @param uri 网络请求的URI
	 * @param userAgent 网络请求的UA
	 * @param contentEncoding 网络请求的内容编码(如gzip)
	 * @param contentType 网络请求的内容类型(如application/json)
	 * @param content 网络请求的内容部分
	 * @return 返回签名后的URI
	 */
	public static URI requestSignatureForBabel(String method, URI uri, String userAgent, String contentEncoding, String contentType, byte[] content) {
		// Building the interceptor happens under the lock, while signing happens outside it, so
		// signatures for different requests are not serialized.
		if (appContext == null) {
			throw new RuntimeException("The application context is null! Please call MTGuard.setContext() or MTGuard.init() first!");
		}
		CommonCandyInterceptor interceptor;
		synchronized (MTGuard.class) {
			if(babelInterceptor == null) {
				CommonCandyInterceptor created = new CommonCandyInterceptor();
				created.setVersion(CandyVersion.Ver1_1);
				babelInterceptor = created;
			}
			interceptor = babelInterceptor;
		}
		return interceptor.getRequestSignature(appContext, method, uri, userAgent, contentEncoding, contentType, content);
	}

	/**
	 * 该方法将在网络请求URI字符串里签名数据,并返回
	 *
	 * @param method 网络请求的方法
	 * @param uriString 网络请求的URI
	 * @param userAgent 网络请求的UA
	 * @param contentEncoding 网络请求的内容编码(如gzip)
	 * @param contentType 网络请求的内容类型(如application/json)
	 * @param content 网络请求的内容部分
	 * @return 返回签名后URI字符串
	 */
	public static String requestSignatureForBabel(String method, String uriString, String userAgent, String contentEncoding, String contentType, byte[] content) {
		// URI.create throws IllegalArgumentException for a malformed string, before any signing
		// happens.
		URI uri = URI.create(uriString);
		URI finalUri = requestSignatureForBabel(method, uri, userAgent, contentEncoding, contentType, content);
		// toASCIIString percent-encodes any non-ASCII characters of the signed URI.
		return finalUri.toASCIIString();
	}

	/**
	 * 对数据加密
	 * @return 加密后的数据
	 */
	@Deprecated
	public static byte[] encrypt(byte[] data, byte[] publickey,
			String algorithm) {
		// Unlike the AES methods, this one does not load the native library first. Null or empty
		// data gives null without calling EncryptProcessor.
		byte[] eData = null;
		if (data == null || data.length == 0)
			return eData;
		try {
			eData = EncryptProcessor.encrypt(data, publickey, algorithm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return eData;
	}

	public static byte[] encryptAES(Context context,byte[] data, byte[] secretKey,
							String algorithm) {
		byte[] res = null;
		// loadLibrary runs before the data checks, so even a call with empty data loads the
		// library.
		if (!loadLibrary(context) || data == null || data.length == 0) {
			return res;
		}
		try {
			res = EncryptProcessor.encryptAES(context,data, secretKey, algorithm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 对数据解密
	 * @return 解密后的数据
	 */
	@Deprecated
	public static byte[] decrypt(byte[] data, byte[] privateKey,
			String algorithm) {
		// Null or empty data gives null, and like encrypt this one does not load the library.
		byte[] dData = null;
		if (data == null || data.length == 0)
			return dData;
		try {
			dData = EncryptProcessor.decrypt(data, privateKey, algorithm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dData;
	}

	/**
	 * 对数据进行AES解密
	 * @return 解密后的数据
	 */
	public static byte[] decryptAES(Context context,byte[] data, byte[] privateKey,
							String algorithm) {
		byte[] res = null;
		if (!loadLibrary(context) || data == null || data.length == 0) {
			return res;
		}
		try {
			res = EncryptProcessor.decryptAES(context,data, privateKey, algorithm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

    /**
     * 在本地保存收集数据的时间
     */
	private static void saveCurrentTime(Context context, long time) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(REPORT_TIME_KEY, time);
        // apply writes asynchronously, so a read straight after sees the new value in memory even
        // before it reaches disk.
        editor.apply();
    }

    /**
     * 本地获取之前收集的时间
     * @return 之前保存的收集行为数据的时间
     */
    private static long getLastReportTime(Context context){
        SharedPreferences mSharedPreferences = context.getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
        // Returns 0 when no report time has ever been saved.
        return mSharedPreferences.getLong(REPORT_TIME_KEY, 0);
    }

    /**
     * Looks for the SIID in the preferences first, then in Settings.System, and creates a random
     * UUID only if both are empty. A value found in Settings.System is copied into the
     * preferences.
     */
    private static void generateSIID(Context context){
        SharedPreferences mSharedPreferences = context.getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        String siidTemp = mSharedPreferences.getString(SIID_KEY, "");
        try {
            if (siidTemp.isEmpty()) {
                siidTemp = Settings.System.getString(context.getContentResolver(), SIID_KEY);
                if (siidTemp == null || siidTemp.isEmpty()) {
                    siidTemp = UUID.randomUUID().toString();
                    // The preferences are written before Settings.System because that write can
                    // throw without WRITE_SETTINGS permission; the catch below then still leaves
                    // the new SIID stored locally.
                    editor.putString(SIID_KEY, siidTemp);
                    editor.apply();
                    Settings.System.putString(context.getContentResolver(), SIID_KEY, siidTemp);
                } else {
                    editor.putString(SIID_KEY, siidTemp);
                    editor.apply();
                }
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    public static String getSIID(Context context){
        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                PREF_NAME, Context.MODE_PRIVATE);
        // Returns an empty string when generateSIID has not stored a SIID yet.
        return mSharedPreferences.getString(SIID_KEY, "");
    }

	/**
	 * Returns the relative change from the previously stored level and stores the new one. For
	 * example, 50 followed by 40 gives (40 - 50) / 50 = -0.2.
	 */
	public static double getBatteryChange(Context context, int batteryLevel){
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		String BATTERY_KEY = "battery";
		int lastVal = mSharedPreferences.getInt(BATTERY_KEY,0);
		double changeRatio = 1.0;
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt(BATTERY_KEY, batteryLevel);
		editor.apply();
		// A stored 0 means there is no earlier reading, or an earlier reading of 0, and gives 1.0
		// so that division by zero is avoided.
		if(lastVal!=0) {
			changeRatio = ((double) (batteryLevel - lastVal) / lastVal);
		}
		return changeRatio;
	}

	public static void setUser(Context context, String user){
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(USER_KEY, user);
		editor.apply();
	}

	public static String getUser(Context context){
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		// Returns "-" when no user has been set.
		return mSharedPreferences.getString(USER_KEY, "-");
	}

}
