/*
 * Keeps integer playback progress values keyed by a category and a key, either in an in-process
 * map of maps (MODE_MEMORY) or in a private SharedPreferences file named after the category (any
 * other mode value). One lazily created instance is shared, and each of the four operations first
 * ignores an empty category or key and then branches on mode. In the persistent path they share
 * one cached SharedPreferences handle and its category, and reopen only when a call names a
 * different category, so alternating categories reopens the file each time. Readers get -1 for
 * anything not found or on failure.
 */
package com.dianping.videoview.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dianping.videoview.base.IMVideoEnvironment;

import java.util.HashMap;

public class SharedProgressHelper {

    public final static int MODE_MEMORY = 0;
    public final static int MODE_PERSIST = 1;

    private SharedPreferences savedPlayProgress;
    private String currentSPCategory;

    /**
     * Memory-mode storage, from category to a map of key to progress; it lives only as long as the
     * process.
     */
    private HashMap<String, HashMap<String, Integer>> memoryProfiles = new HashMap<>();

    public static SharedProgressHelper getInstance() {
        return SharedProgressHelperInnerClass.INSTANCE;
    }

    /**
     * Holder class: the instance is built when getInstance first touches it, and class
     * initialization makes that creation happen once.
     */
    private static class SharedProgressHelperInnerClass {
        static final SharedProgressHelper INSTANCE = new SharedProgressHelper();
    }

    private SharedProgressHelper() {

    }

    /**
     * Returns the stored progress, or -1 when the category or key is empty, the entry is absent,
     * or the preferences read throws. Example: after updateProgress(MODE_MEMORY, "a", "k", 1200),
     * this returns 1200 for "a"/"k" and -1 for "a"/"x".
     */
    public int getProgress(int mode, String category, String key) {
        if(TextUtils.isEmpty(category) || TextUtils.isEmpty(key)) {
            return -1;
        }
        if(mode == MODE_MEMORY) {
            HashMap<String, Integer> profile = memoryProfiles.get(category);
            if (profile != null) {
                Integer integer = profile.get(key);
                if (integer != null) return integer;
            }
        } else {
            try {
                // Reopens only when nothing is cached yet or the category differs from the one
                // last opened.
                if (savedPlayProgress == null || !category.equals(currentSPCategory)) {
                    savedPlayProgress = IMVideoEnvironment.getInstance().applicationContext.getSharedPreferences(category, Context.MODE_PRIVATE);
                    currentSPCategory = category;
                }
                return savedPlayProgress.getInt(key, -1);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
        return -1;
    }

    public void updateProgress(int mode, String category, String key, int progress) {
        if(TextUtils.isEmpty(category) || TextUtils.isEmpty(key)) {
            return ;
        }
        if(mode == MODE_MEMORY) {
            HashMap<String, Integer> profile = memoryProfiles.get(category);
            if(profile == null) {
                profile = new HashMap<>();
                memoryProfiles.put(category, profile);
            }
            profile.put(key, progress);
        } else {
            try {
                if (savedPlayProgress == null || !category.equals(currentSPCategory)) {
                    savedPlayProgress = IMVideoEnvironment.getInstance().applicationContext.getSharedPreferences(category, Context.MODE_PRIVATE);
                    currentSPCategory = category;
                }
                // commit writes synchronously before returning; exceptions are printed and
                // swallowed, so a failed write gives the caller no signal.
                savedPlayProgress.edit().putInt(key, progress).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void removeProgress(int mode, String category, String key) {
        if(TextUtils.isEmpty(category) || TextUtils.isEmpty(key)) {
            return ;
        }
        if(mode == MODE_MEMORY) {
            HashMap<String, Integer> profile = memoryProfiles.get(category);
            if(profile != null) {
                profile.remove(key);
            }
        } else {
            try {
                if (savedPlayProgress == null || !category.equals(currentSPCategory)) {
                    savedPlayProgress = IMVideoEnvironment.getInstance().applicationContext.getSharedPreferences(category, Context.MODE_PRIVATE);
                    currentSPCategory = category;
                }
                savedPlayProgress.edit().remove(key).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * In memory mode drops the whole category map; in persistent mode clears every key in that
     * category's preferences file. An empty category is ignored.
     */
    public void clearCategory(int mode, String category) {
        if(TextUtils.isEmpty(category)) {
            return ;
        }
        if(mode == MODE_MEMORY) {
            memoryProfiles.remove(category);
        } else {
            try {
                if (savedPlayProgress == null || !category.equals(currentSPCategory)) {
                    savedPlayProgress = IMVideoEnvironment.getInstance().applicationContext.getSharedPreferences(category, Context.MODE_PRIVATE);
                    currentSPCategory = category;
                }
                savedPlayProgress.edit().clear().commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
