/*
 * Manages the native collector library kept under files/repo/megrez/<process name>. When a
 * downloaded zip holds both a .so entry and a .txt entry, they are extracted to an update file and
 * a verify file, and MegrezInit.ensureInit is then posted to FakeMainThread. updateNativeLib moves
 * the update file onto the library path. loadNativeLibrary loads the library only when the first
 * line of the verify file matches its MD5; on a mismatch it removes the library, verify and update
 * files and the collector jar. A shared-preferences flag, set when a zip lacks those entries,
 * makes deleteSoIfMarked remove the library later.
 */
package com.meituan.android.common.locate.megrez;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.locate.provider.ProcessInfoProvider;
import com.meituan.android.common.locate.reporter.CollectorJarManager;
import com.meituan.android.common.locate.reporter.ConfigCenter;
import com.meituan.android.common.locate.util.FakeMainThread;
import com.meituan.android.common.locate.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 *  megrez负责在载入时进行so文件的校验，以及在初始化时进行so文件的更新
 */
public class MegrezNativeLibManager {

    public static final String TAG = "MegrezNativeLibManager ";

    //native so库名称（不包含lib前缀以及.so后缀名）
    public static final String SO_NAME = "collectNative";
    public static final String SO_SUFFIX_NAME = ".so";
    public static final String SO_UPDATE_NAME = "collectNativeNew";
    public static final String SO_UPDATE_SUFFIX_NAME = ".so";
    /**
     * 校验文件
     */
    public static final String SO_VERIFY_NAME = "nativeVerify";
    public static final String SO_VERIFY_SUFFIX = ".txt";

    /**
     * 是否需要删除so文件
     */
    public static final String PREF_KEY_NEED_DELETE_SO_FILE_WHEN_INIT = "is_need_delete_so_file";

    /**
     * 检查是否需要删除旧的so文件，如果需要则删除
     * @param context
     */
    static void deleteSoIfMarked(Context context) {
        // The flag defaults to false, so nothing is deleted unless onNewZipDownloaded has marked
        // it; the mark is cleared only when the library path could be built.
        boolean isNeedDeleteOldSo = ConfigCenter.getConfigSharePreference(context).getBoolean(PREF_KEY_NEED_DELETE_SO_FILE_WHEN_INIT, false);
        if (isNeedDeleteOldSo) {
            File megrezLib = getMegrezNativeFile(context);
            if (megrezLib != null) {
                deleteFileIfExist(megrezLib);
                removeDeleteMark(context);
            }
        }
    }

    /**
     * 标记可以在megrez初始化时删除so文件了
     * @param context
     */
    private static void markNeedDeleteSoFileOnSdkStart(Context context) {
        ConfigCenter.getConfigSharePreference(context)
                .edit()
                .putBoolean(PREF_KEY_NEED_DELETE_SO_FILE_WHEN_INIT, true)
                .apply();
    }

    /**
     * 移除检测标记
     * @param context
     */
    private static void removeDeleteMark(Context context) {
        ConfigCenter.getConfigSharePreference(context)
                .edit()
                .putBoolean(PREF_KEY_NEED_DELETE_SO_FILE_WHEN_INIT, false)
                .apply();
    }


    /**
     * 用于更新native lib
     * @param context
     */
    static void updateNativeLib(Context context) {
        // Both paths are null only if getFileObj threw; either way the method returns without
        // touching anything.
        File megNative = getMegrezNativeFile(context);
        if (megNative == null) {
            return;
        }
        File srcFile = getMegrezNativeUpdateFile(context);
        if (srcFile == null) {
            return;
        }
        if (srcFile.exists()) {
            // The current library is deleted, then the update file is renamed onto its path, so
            // the next loadNativeLibrary picks up the new version.
            deleteFileIfExist(megNative);
            srcFile.renameTo(megNative);
            LogUtils.d(TAG + "rename and update so file success");
        } else {
            LogUtils.d(TAG + "new so file not exist");
        }
    }

    @SuppressLint("UnsafeDynamicallyLoadedCode")
    static boolean loadNativeLibrary(Context context) {
        if (checkSoFileExist(context)) {
            if (checkSoMD5(context)) {//进行校验，如果返回false，则so文件会被删除，不会执行下面的加载操作
                LogUtils.d(TAG + "md5 check ok");
                File megNative = getMegrezNativeFile(context);
                if (megNative != null) {
                    try {
                        // System.load needs an absolute path; link errors such as
                        // UnsatisfiedLinkError are Throwables, so they are caught below and end in
                        // false.
                        System.load(megNative.getAbsolutePath());
                        LogUtils.d(TAG + "load native lib success");
                        return true;
                    } catch (Throwable throwable) {
                        LogUtils.log(MegrezNativeLibManager.class, throwable);
                    }
                }
            } else {
                dealInvalidSo(context);
                LogUtils.d(TAG + "md5 verify failed,delete all file");
            }
        } else {
            LogUtils.d(TAG + "loadNativeLibrary so file not exist");
        }
        return false;
    }

    private static boolean checkSoFileExist(Context context) {
        File megNative = getMegrezNativeFile(context);
        if (megNative != null) {
            if (!megNative.exists()) {
                LogUtils.d(TAG + "checkSoFileExist so file not exist");
                return false;
            } else {
                return true;
            }
        }
        return false;
    }


    /**
     * 删除文件存在的文件
     * @param file
     * @return
     */
    private static boolean deleteFileIfExist(File file) {
        // Returns false for a null file or when delete throws, and true otherwise, including when
        // the file never existed; the boolean from delete is not consulted.
        if (file != null) {
            if (file.exists()) {
                try {
                    file.delete();
                } catch (Throwable throwable) {
                    LogUtils.log(MegrezNativeLibManager.class, throwable);
                    return false;
                }
                LogUtils.d(TAG + "delete existed old so file");
            }
            return true;
        }
        return false;
    }

    /**
     * 删除所有so verify和so文件
     * @param context
     */
    private static void dealInvalidSo(Context context) {
        // Removes every file this class writes, plus the collector jar, so no stale library, hash
        // or pending update stays behind after a failed check.
        File megNative = getMegrezNativeFile(context);
        if (megNative != null) {
            deleteFileIfExist(megNative);
        }
        megNative = getMegrezNativeVerifyFile(context);
        if (megNative != null) {
            deleteFileIfExist(megNative);
        }
        megNative = getMegrezNativeUpdateFile(context);
        if (megNative != null) {
            deleteFileIfExist(megNative);
        }
        CollectorJarManager.getInstance(context).removeJarFile(context);
    }

    private static boolean checkSoMD5(Context context) {

        // Only the first line of the verify file is used as the expected hash. A missing, empty or
        // unreadable verify file, or an empty first line, leaves result false, and
        // loadNativeLibrary then deletes everything.
        boolean result = false;
        String md5FromFile = null;
        File verifyFile = getMegrezNativeVerifyFile(context);
        if(verifyFile != null) {
            if (verifyFile.exists() && verifyFile.length() != 0) {
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(verifyFile);
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
                    md5FromFile = bufferedReader.readLine();
                } catch (FileNotFoundException e) {
                    LogUtils.log(e);
                } catch (Throwable throwable) {
                    LogUtils.log(throwable);
                } finally {
                    // Closing the underlying FileInputStream releases the file even though the
                    // reader wrapping it is never closed itself.
                    try {
                        if (fileInputStream != null) {
                            fileInputStream.close();
                        }
                    } catch (Throwable throwable) {
                        LogUtils.log(throwable);
                    }
                }
                if (TextUtils.isEmpty(md5FromFile)) {
                    LogUtils.d(TAG + "checkSoMD5 null md5");
                } else {
                    LogUtils.d(TAG + "file read md5 is:" + md5FromFile);
                    File md5VerifyFile = getMegrezNativeFile(context);
                    if (md5VerifyFile != null) {
                        result = MD5Utils.checkMD5(md5FromFile, md5VerifyFile);
                    }

                }
            } else {
                LogUtils.d(TAG + "verify file not valid");
            }
        }
        return result;
    }


    public static void onNewZipDownloaded(final Context context, File zipFile) {
        LogUtils.d(TAG + "onNewZipDownloaded");
        // A zip without both entries only sets the delete mark; the existing library stays usable
        // until deleteSoIfMarked runs.
        if (!isZipContainsSoAndMD5(zipFile)) {
            LogUtils.d(TAG + "jar not contain so and MD5");
            markNeedDeleteSoFileOnSdkStart(context);
            return;
        }
        LogUtils.d(TAG + "the jar contains megrez so");
        boolean result = unZipSoAndMD5File(context, zipFile);
        if (!result) {
            LogUtils.d(TAG + "the megrez so unzip failed");
            // Only the update file is removed here; a verify file already extracted from this zip
            // stays in place.
            File megNative = getMegrezNativeUpdateFile(context);
            if (megNative != null) {
                deleteFileIfExist(megNative);
            }
        } else {
            LogUtils.d(TAG + "the megrez so unzip success");
            //去除标记
            removeDeleteMark(context);
            //主线程调用MegrezInit进行初始化
            FakeMainThread.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    MegrezInit.ensureInit(context);
                }
            });
        }
    }

    /**
     * 判断jar包中是否存在so加md5verify文件
     *
     * @param zipFile
     * @return
     */
    private static boolean isZipContainsSoAndMD5(File zipFile) {
        // A null or absent file counts as not containing the entries.
        if (zipFile == null || !zipFile.exists()) {
            return false;
        }
        ZipFile zf = null;
        boolean containSo = false;
        boolean containVerify = false;
        try {
            zf = new ZipFile(zipFile);
            Enumeration<?> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry ze = (ZipEntry) entries.nextElement();
                String filename = ze.getName();
                // Only name suffixes are checked, at any depth, so entries "lib/arm64/a.so" and
                // "x.txt" give true. Any zip format or read error returns false.
                if (filename.endsWith(SO_SUFFIX_NAME)) {
                    containSo = true;
                }
                if (filename.endsWith(SO_VERIFY_SUFFIX)) {
                    containVerify = true;
                }
            }
        } catch (ZipException e) {
            LogUtils.d("collectorjar zip format exception");
            return false;
        } catch (Throwable throwable) {
            LogUtils.log(throwable);
            return false;
        } finally {
            try {
                if (zf != null) {
                    zf.close();
                }
            } catch (Throwable throwable) {
                LogUtils.log(throwable);
            }

        }
        return containSo && containVerify;
    }

    private static boolean unZipSoAndMD5File(Context context, File zipFile) {
        ZipInputStream zis = null;
        FileOutputStream fout = null;
        try {
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[4096]; // 4K buffer
            // Destinations never come from the entry name; the name only chooses between the two
            // fixed files, so with several .so entries the last one overwrites the rest.
            while ((ze = zis.getNextEntry()) != null) {
                String filename = ze.getName();

                //1、校验ze的名字不包含"../"，如果包含则属于危险zipentry
                if (filename.contains("../")) {//zipEntry名黑名单
                    // Entries whose names contain "../" are skipped entirely, before either suffix
                    // check runs.
                    continue;
                }

                //2、解压so文件，重命名后放到目录解压出来
                if (filename.endsWith(SO_SUFFIX_NAME)) {
                    // The new name is only logged. Because it ends in ".so", the ".txt" check
                    // below cannot also match this entry.
                    filename = SO_UPDATE_NAME + SO_UPDATE_SUFFIX_NAME;
                    LogUtils.d(TAG + "find so file in zip.now unzipping file to:" + filename);
                    File megNative = getMegrezNativeUpdateFile(context);
                    if(megNative == null){
                        return false;
                    }
                    fout = new FileOutputStream(megNative);
                    // ZipInputStream.read returns -1 at the end of the current entry, so this loop
                    // copies just this entry.
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }

                    // Each output stream is closed as soon as its entry is copied; the finally
                    // block closes the last one again, which has no further effect.
                    fout.close();

                }
                //3、解压md5文件，放到目录
                if (filename.endsWith(SO_VERIFY_SUFFIX)) {
                    filename = SO_VERIFY_NAME + SO_VERIFY_SUFFIX;
                    LogUtils.d(TAG + "find so verify in zip.now unzipping file to:" + filename);
                    File verifyFile = getMegrezNativeVerifyFile(context);
                    if(verifyFile == null){
                        return false;
                    }
                    fout = new FileOutputStream(verifyFile);
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                    fout.close();
                }
                zis.closeEntry();
            }

            zis.close();

        } catch (IOException e) {
            LogUtils.log(e);
            return false;
        } finally {
            try {
                if (fout != null) {
                    fout.close();
                }
            } catch (Throwable throwable) {
                LogUtils.log(throwable);
            }
            try {
                if (zis != null) {
                    zis.close();
                }
            } catch (Throwable throwable) {
                LogUtils.log(throwable);
            }
        }
        return true;
    }

    /**
     * 获取native库文件对象
     *
     * @return 如果获取的文件不存在，则返回一个未被创建的文件
     */
    private static File getMegrezNativeFile(Context context) {
        return getFileObj(context, SO_NAME, SO_SUFFIX_NAME);
    }

    /**
     * 获取native库校验文件
     *
     * @return 如果获取的文件不存在，则返回一个未被创建的文件
     */
    private static File getMegrezNativeVerifyFile(Context context) {
        return getFileObj(context, SO_VERIFY_NAME, SO_VERIFY_SUFFIX);
    }

    /**
     * 获取native库更新文件对象
     *
     * @return 如果获取的文件不存在，则返回一个未被创建的文件
     */
    private static File getMegrezNativeUpdateFile(Context context) {
        return getFileObj(context, SO_UPDATE_NAME, SO_UPDATE_SUFFIX_NAME);
    }

    private static File getFileObj(Context context, String fileName, String suffix) {
        try {
            // Builds a per-process directory such as filesDir/repo/megrez/<process
            // name>/collectNative.so and creates it on demand. Any Throwable yields null, which
            // every caller treats as a reason to skip the step.
            String basePath = context.getFilesDir() + "/repo/megrez/" + ProcessInfoProvider.getInstance(context).getDirSafeProcessName();
            File fBasePath = new File(basePath);
            if (!fBasePath.exists()) {
                fBasePath.mkdirs();
            }
            return new File(fBasePath, fileName + suffix);
        } catch (Throwable throwable) {
            // do nothing
        }
        return null;
    }
}
