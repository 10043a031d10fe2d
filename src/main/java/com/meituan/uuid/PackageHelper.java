package com.meituan.uuid;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Installed apps that share the uuid: the ones with a uuid provider, sister apps first.
 */
class PackageHelper {
    /** The app itself; other apps are asked only when installed. */
    static final List<String> DEFAULT_PACKAGES = new ArrayList<String>(Arrays.asList("com.dianping.dpposwed"));

    /**
     * Packages that publish a "<package>.UUIDprovider".
     */
    static List<String> getPackageNameList(Context context) {
        List<String> result = new ArrayList<String>();
        if (context == null) return result;
        try {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
            for (PackageInfo info : packages) {
                if (info.providers == null) continue;
                for (ProviderInfo provider : info.providers) {
                    if ((info.packageName + ".UUIDprovider").equals(provider.authority)) {
                        result.add(info.packageName);
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * The default packages first, in their order, then the others as given.
     */
    static List<String> sortPackagesByPriority(Context context, List<String> packages) {
        List<String> sorted = new ArrayList<String>();
        for (String name : DEFAULT_PACKAGES) {
            if (packages.contains(name)) sorted.add(name);
        }
        for (String name : packages) {
            if (!sorted.contains(name)) sorted.add(name);
        }
        return sorted;
    }
}
