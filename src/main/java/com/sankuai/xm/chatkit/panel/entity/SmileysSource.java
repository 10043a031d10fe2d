/*
 * Describes an emoji source that lists its codes and, per code, gives a drawable and an optional
 * name. Each implementation builds a HashMap in its constructor from parallel arrays, pairing
 * entries with the same index, and answers both lookups from it, with null for a code not in the
 * map. DrawableSource keeps ready Drawable objects, while ResSource reads its arrays from
 * resources once and keeps only icon resource ids, loading each drawable on request.
 */
package com.sankuai.xm.chatkit.panel.entity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.sankuai.xm.chatkit.util.CollectionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 表情数据源
 */
public interface SmileysSource {
    String[] getCodes();

    Drawable getDrawable(String code);

    String getName(String code);

    /**
     * 表情数据是drawable数组
     */
    public static class DrawableSource implements SmileysSource {
        private final String[] mCodes;
        private final Drawable[] mIcons;
        private final String[] mNames;
        /**
         * Keyed by code, so a repeated code keeps its last index: codes {"[a]","[a]"} with icons
         * {x,y} map "[a]" to y, while getCodes still lists both.
         */
        private Map<String, Wrapper<Drawable, String>> mMap;

        public DrawableSource(String[] codes, Drawable[] icons) {
            this(codes, icons, null);
        }

        public DrawableSource(String[] codes, Drawable[] icons, String[] names) {
            mCodes = codes;
            mIcons = icons;
            mNames = names;

            // Length checks run only for non-empty arrays; with empty names every entry's name is
            // null.
            boolean emptyCodes = CollectionUtils.isEmpty(mCodes);
            if (!emptyCodes) {
                CollectionUtils.checkNotEmptyAndSameLength(mCodes, mIcons);
            }

            boolean emptyName = CollectionUtils.isEmpty(mNames);
            if (!emptyName) {
                CollectionUtils.checkNotEmptyAndSameLength(mCodes, mNames);
            }

            int length = mCodes.length;
            mMap = new HashMap<String, Wrapper<Drawable, String>>(length);
            for (int i = 0; i < length; i++) {
                mMap.put(mCodes[i], new Wrapper<Drawable, String>(mIcons[i], emptyName ? null : mNames[i]));
            }
        }

        @Override
        public String[] getCodes() {
            return mCodes;
        }

        @Override
        public Drawable getDrawable(String code) {
            Wrapper<Drawable, String> wrapper = mMap.get(code);
            return null == wrapper ? null : wrapper.i;
        }

        @Override
        public String getName(String code) {
            Wrapper<Drawable, String> wrapper = mMap.get(code);
            return null == wrapper ? null : wrapper.n;
        }
    }

    /**
     * 表情数据是drawable数组资源
     */
    public static class ResSource implements SmileysSource {
        private Context mContext;
        private String[] mCodes;
        private String[] mNames;
        private int[] mIconIds;
        private Map<String, Wrapper<Integer, String>> mMap;

        public ResSource(Context context, int codesResid, int iconsResid) {
            this(context, codesResid, iconsResid, 0);
        }

        public ResSource(Context context, int codesResid, int iconsResid, int namesResid) {
            // Holds the application context, since it is kept for the life of the source and used
            // by every getDrawable call.
            mContext = context.getApplicationContext();
            mCodes = mContext.getResources().getStringArray(codesResid);
            // A names id of 0, as passed by the three-argument constructor, leaves mNames null,
            // meaning no names.
            if (namesResid > 0) {
                mNames = mContext.getResources().getStringArray(namesResid);
            }

            TypedArray ar = context.getResources().obtainTypedArray(iconsResid);
            int len = ar.length();

            boolean emptyCodes = CollectionUtils.isEmpty(mCodes);
            if (!emptyCodes) {
                CollectionUtils.checkNotEmptyAndSameLength(mCodes, len);
            }

            boolean emptyName = CollectionUtils.isEmpty(mNames);
            if (!emptyName) {
                CollectionUtils.checkNotEmptyAndSameLength(mNames, len);
            }

            mIconIds = new int[len];
            mMap = new HashMap<String, Wrapper<Integer, String>>(len);
            // Iterates over the icon count, pairing code i with icon i; getResourceId yields 0 for
            // an entry that is not a resource.
            for (int i = 0; i < len; i++) {
                mIconIds[i] = ar.getResourceId(i, 0);
                mMap.put(mCodes[i], new Wrapper<Integer, String>(mIconIds[i], emptyName ? null : mNames[i]));
            }

            // Recycled after the last read, as TypedArray requires; the ids were already copied
            // into mIconIds.
            ar.recycle();
        }

        @Override
        public String[] getCodes() {
            return mCodes;
        }

        @Override
        public Drawable getDrawable(String code) {
            Wrapper<Integer, String> wrapper = mMap.get(code);
            // Resolves the drawable through Resources on every call instead of caching it.
            return null == wrapper ? null : mContext.getResources().getDrawable(wrapper.i);
        }

        @Override
        public String getName(String code) {
            Wrapper<Integer, String> wrapper = mMap.get(code);
            return null == wrapper ? null : wrapper.n;
        }
    }
}
