package com.dianping.parrot.kit.commons;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stickers of the emotion panel: images in the assets folder STICKER_DIR, one file each. A
 * sticker is sent as the tag "[name]" and shown from the tag "[MTname]".
 */
public class EmojiManager {

    public static final String STICKER_DIR = "parrot_sticker";
    public static final String CATEGORY_STICKER = "MTsticker";

    private static final List<String> stickerNames = new ArrayList<>();
    private static final Map<String, String> stickerFiles = new HashMap<>();
    /**
     * Sent tag "[name]" to shown tag "[MTname]".
     */
    private static final Map<String, String> mStickerTagMap = new HashMap<>();

    public static synchronized void init(Context context) {
        stickerNames.clear();
        stickerFiles.clear();
        mStickerTagMap.clear();
        if (context == null) {
            return;
        }
        try {
            String[] files = context.getAssets().list(STICKER_DIR);
            if (files != null) {
                for (String file : files) {
                    int dot = file.lastIndexOf('.');
                    String name = dot > 0 ? file.substring(0, dot) : file;
                    if (TextUtils.isEmpty(name)) {
                        continue;
                    }
                    stickerNames.add(name);
                    stickerFiles.put(name, STICKER_DIR + "/" + file);
                    mStickerTagMap.put("[" + name + "]", getTagByImageName(name));
                }
            }
        } catch (IOException e) {
            // no stickers
        }
    }

    public static String getTagByImageName(String name) {
        return "[MT" + name + "]";
    }

    public static Map<String, String> getmTtickerTagMap() {
        return mStickerTagMap;
    }

    public static synchronized List<String> getStickerNames() {
        return Collections.unmodifiableList(new ArrayList<>(stickerNames));
    }

    /**
     * Asset path of the sticker shown for a "[MTname]" tag or a name; null when there is none.
     */
    public static synchronized String getStickerPath(String tagOrName) {
        if (tagOrName == null) {
            return null;
        }
        String name = tagOrName;
        if (name.startsWith("[MT") && name.endsWith("]")) {
            name = name.substring(3, name.length() - 1);
        }
        return stickerFiles.get(name);
    }
}
