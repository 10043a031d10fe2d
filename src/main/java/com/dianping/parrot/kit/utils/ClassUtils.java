/*
 * Collects the fully qualified names of the top-level classes sitting directly in one package.
 * With a Context it opens the app's base APK and each split APK as a DexFile and filters their
 * entries; only when that finds nothing does it fall back to the class loader's resources for the
 * package folder, listing .class files in directories or walking the entries of jars. Both routes
 * filter through isInPackage and add into one HashSet, so duplicates collapse; failures are
 * swallowed and give an empty or partial set.
 */
package com.dianping.parrot.kit.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import dalvik.system.DexFile;

/**
 * Finds the classes of one package (not its subpackages' inner classes): in the app's dex files on
 * a device, else on the class path (folders and jars), as on a JVM.
 */
public class ClassUtils {

    public static Set<String> getFileNameByPackageName(Context context, String packageName) {
        Set<String> classNames = new HashSet<>();
        if (context != null) {
            // A path that fails to open as a dex is skipped inside scanDex, so the remaining paths
            // are still scanned.
            for (String path : getSourcePaths(context)) {
                scanDex(path, packageName, classNames);
            }
        }
        // The class path scan runs whenever the dex scan found nothing, including when context is
        // null.
        if (classNames.isEmpty()) {
            scanClassPath(packageName, classNames);
        }
        return classNames;
    }

    private static List<String> getSourcePaths(Context context) {
        List<String> paths = new ArrayList<>();
        ApplicationInfo info = context.getApplicationInfo();
        if (info != null && info.sourceDir != null) {
            paths.add(info.sourceDir);
            // splitSourceDirs is null when the app has no split APKs.
            if (info.splitSourceDirs != null) {
                for (String split : info.splitSourceDirs) {
                    paths.add(split);
                }
            }
        }
        return paths;
    }

    private static void scanDex(String path, String packageName, Set<String> out) {
        DexFile dexFile = null;
        try {
            dexFile = new DexFile(path);
            Enumeration<String> entries = dexFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement();
                if (isInPackage(name, packageName)) {
                    // Dex entries are already dotted names such as a.b.C, so they go to
                    // isInPackage unchanged.
                    out.add(name);
                }
            }
        } catch (Throwable e) {
            // not a dex file here
        } finally {
            if (dexFile != null) {
                try {
                    dexFile.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    private static void scanClassPath(String packageName, Set<String> out) {
        String folder = packageName.replace('.', '/');
        ClassLoader loader = ClassUtils.class.getClassLoader();
        try {
            Enumeration<URL> urls = loader.getResources(folder);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    // URL paths are percent-encoded, for example a space as %20; decoding gives a
                    // path that File can open.
                    File[] files = new File(URLDecoder.decode(url.getFile(), "UTF-8")).listFiles();
                    if (files != null) {
                        for (File file : files) {
                            // Only direct children are listed; a subfolder has no .class suffix
                            // and is dropped by addClassFile.
                            addClassFile(packageName + "." + file.getName(), packageName, out);
                        }
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        String name = entries.nextElement().getName();
                        // Jar entry names use slashes: a/b/C.class becomes a.b.C.class here;
                        // entries in deeper folders pass this prefix test but fail isInPackage.
                        if (name.startsWith(folder + "/")) {
                            addClassFile(name.replace('/', '.'), packageName, out);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // nothing found
        }
    }

    private static void addClassFile(String fileName, String packageName, Set<String> out) {
        if (fileName.endsWith(".class")) {
            // Cuts the six-character suffix, so a.b.C.class becomes a.b.C.
            String name = fileName.substring(0, fileName.length() - ".class".length());
            if (isInPackage(name, packageName)) {
                out.add(name);
            }
        }
    }

    /**
     * Top-level classes directly in the package.
     */
    private static boolean isInPackage(String className, String packageName) {
        // For package a.b: a.b.C passes; a.b.c.D fails the second test because a dot follows the
        // prefix; a.b.C$1 fails the third. The indexOf search starts just past the prefix a.b.
        // itself.
        return className.startsWith(packageName + ".")
                && className.indexOf('.', packageName.length() + 1) < 0
                && !className.contains("$");
    }
}
