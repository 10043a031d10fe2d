/*
 * Holds the IM kit's smiley resources as a process-wide singleton, built once on the application
 * context. Construction loads one small-smiley group and one big-smiley group from pairs of
 * resource arrays; SmileyManager may supply its own arrays, otherwise built-in defaults are used.
 * For small smileys it also keeps a parser per group and a list of group details for style lookup.
 * It also builds a combined parser whose source merges the codes, icons, names and bound sizes of
 * every collected small source into one lookup. IMSmileysController reads these through get().
 */
package com.sankuai.xm.ui.sendpanel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.sankuai.xm.chatkit.panel.SmallSmileysPanel;
import com.sankuai.xm.chatkit.panel.SmileyCenter;
import com.sankuai.xm.chatkit.panel.SmileyParser;
import com.sankuai.xm.chatkit.panel.entity.Smileys;
import com.sankuai.xm.chatkit.panel.entity.SmileysSource;
import com.sankuai.xm.chatkit.util.CollectionUtils;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.smiley.SmileyManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 进行IM SDK 自定义表情的管理
 */

public class SmileysCenter extends SmileyCenter {

    private static SmileysCenter sInstance;

    private SmileyParser mCombinationParser;
    /**
     * Filled only through the private addSmallSmileys, which also registers each group with the
     * base class.
     */
    private List<SmallSmileyDetails> mSmallSmileyDetailsList = new LinkedList<>();
    private Map<Smileys, SmileyParser> mParsers = new HashMap<>();

    /**
     * 小表情定义属性
     */
    public static class SmallSmileyDetails extends Smileys {
        public SmallSmileysPanel.SmileysStyle style;
    }

    private SmileysCenter(Context context) {
        super(context);
        loadSmallSmileys(context);
        loadBigSmileys(context);
    }

    /**
     * 初始化表情资源信息，只能初始化一次
     *
     * @param context Context
     * @return SmileysCenter
     */
    public static synchronized SmileysCenter get(Context context) {
        // Only the first caller's context is used, and later calls return the same instance
        // whatever context they pass; synchronized keeps two threads from building it twice.
        if (sInstance == null) {
            sInstance = new SmileysCenter(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * 加载小表情信息
     *
     * @param context Context
     */
    private void loadSmallSmileys(Context context) {
        // An empty default text array skips small smileys entirely, even when SmileyManager
        // supplies its own ids; the parser map then stays empty and the combined parser stays
        // null.
        if (context.getResources().getStringArray(R.array.xmui_default_smiley_texts).length == 0) {
            //项目中删除对应的 xmui_default_smiley_texts
            return;
        }
        List<ResSourceData> resSourceDatas = new LinkedList<>();

        SmallSmileyDetails smallSmileys = new SmallSmileyDetails();
        int smallSmileyTextResId = SmileyManager.getInstance().getSmallSmileyTextResId();
        int smallSmileyIconResId = SmileyManager.getInstance().getSmallSmileyIconResId();
        ResSourceData resSourceData;
        // Custom ids are used only when both are non-zero; a single non-zero id falls back to both
        // defaults.
        if (smallSmileyTextResId != 0 && smallSmileyIconResId != 0) {
            resSourceData = new ResSourceData(smallSmileyTextResId, smallSmileyIconResId);
        } else {
            resSourceData = new ResSourceData(R.array.xmui_default_smiley_texts, R.array.xmui_default_smiley_icons);
        }
        resSourceDatas.add(resSourceData);
        smallSmileys.source = new SmileysSource.ResSource(context, resSourceData.codesResid, resSourceData.iconsResid);
        smallSmileys.icon = context.getResources().getDrawable(R.drawable.xmui_ic_smileys_tab_emoji_checked);
        smallSmileys.type = 0;
        addSmallSmileys(smallSmileys);

        // Each group gets its own parser, keyed by the group object, which getSmallParser and
        // getSmallParsers look up.
        SmileyParser parser = new SmileyParser(getContext(), smallSmileys);
        mParsers.put(smallSmileys, parser);
        //组合的parser
        Smileys combineSmileys = new Smileys();
        combineSmileys.type = 0;
        // The combined source reads every ResSourceData collected above, which here is only the
        // single small group.
        CombinationResSource combinationResSource = new CombinationResSource(resSourceDatas);
        combineSmileys.source = combinationResSource;
        // The two-argument ResSourceData leaves boundsSize at 0, so the bound sizes handed to this
        // parser form an empty map with the current data.
        mCombinationParser = new SmileyParser(getContext(), combineSmileys);
        //传递bound size
        mCombinationParser.setBoundSizes(combinationResSource.getBoundSizes());

    }

    /**
     * 加载大表情信息
     *
     * @param context Context
     */
    private void loadBigSmileys(Context context) {
        // Same guard as for small smileys: an empty default array skips the big group even when
        // custom ids exist.
        if (context.getResources().getStringArray(R.array.xmui_xiaotuan_smiley_texts).length == 0) {
            //项目中删除对应的 xmui_xiaotuan_smiley_texts
            return;
        }
        Smileys xiaotuan = new Smileys();
        xiaotuan.category = context.getString(R.string.xmui_smiley_xiaotuan);
        int bigSmileyTextResId = SmileyManager.getInstance().getBigSmileyTextResId();
        int bigSmileyIconResId = SmileyManager.getInstance().getBigSmileyIconResId();
        if (bigSmileyTextResId != 0 && bigSmileyIconResId != 0) {
            // The text array id is passed a second time as the last argument of ResSource.
            xiaotuan.source = new SmileysSource.ResSource(context, bigSmileyTextResId, bigSmileyIconResId, bigSmileyTextResId);
        } else {
            xiaotuan.source = new SmileysSource.ResSource(context, R.array.xmui_xiaotuan_smiley_texts, R.array.xmui_xiaotuan_smiley_icons, R.array.xmui_xiaotuan_smiley_texts);
        }
        xiaotuan.icon = context.getResources().getDrawable(R.drawable.xmui_ic_smileys_tab_xiaotuan_checked);
        xiaotuan.type = 1;
        // IMSmileysController puts category and extend into the emotion message when a big smiley
        // is tapped, and category is also the key passed to addBigSmileys.
        xiaotuan.extend = "png";

        addBigSmileys(xiaotuan.category, xiaotuan);
    }

    /**
     * 获取小表情组合后的表情解析器
     *
     * @return SmileyParser
     */
    public SmileyParser getSmallSmileyCombinationParser() {
        return mCombinationParser;
    }

    /**
     * 通过所一个小表情对象获取一个SmileyParser解析器
     *
     * @param smileys 小表情对象
     * @return SmileyParser
     */
    public SmileyParser getSmallParser(Smileys smileys) {
        return mParsers.get(smileys);
    }

    /**
     * 获取所有小表情的表情解析器
     *
     * @return SmileyParser集合, key: Smileys, value: SmileyParser
     */
    public Map<Smileys, SmileyParser> getSmallParsers() {
        return mParsers;
    }

    public List<SmallSmileyDetails> getAllSmallSmileysDetails() {
        return mSmallSmileyDetailsList;
    }

    private void addSmallSmileys(SmallSmileyDetails smallSmileys) {
        // Registers the group with the base center and records its details here so that styles can
        // be read later.
        super.addSmallSmileys(smallSmileys);
        mSmallSmileyDetailsList.add(smallSmileys);
    }

    /**
     * 合并ResSource实现类，合并不同的小表情到同一个表情面板中进行展示
     */
    private class CombinationResSource implements SmileysSource {

        /**
         * Maps each code to its icon resource id and its optional name.
         */
        private Map<String, Wrapper<Integer, String>> mMap;
        private List<String> mCodes;
        private Map<String, Integer> mBoundSizes;

        public CombinationResSource(List<ResSourceData> resSourceDatas) {
            mCodes = new LinkedList<>();
            mMap = new HashMap<>();
            mBoundSizes = new HashMap<>();

            int len = CollectionUtils.getSize(resSourceDatas);
            if (len == 0) {
                return;
            }

            // Codes keep array order across groups; a code repeated in a later group replaces the
            // earlier map entry but appears twice in mCodes.
            for (ResSourceData sourceData : resSourceDatas) {
                String[] codes = getContext().getResources().getStringArray(sourceData.codesResid);
                int codeLen = codes.length;

                String[] names = null;
                // Names are loaded only for a positive id, and the names array must be at least as
                // long as the codes array, since both are read at the same position.
                if (sourceData.namesResid > 0) {
                    names = getContext().getResources().getStringArray(sourceData.namesResid);
                }

                TypedArray ar = getContext().getResources().obtainTypedArray(sourceData.iconsResid);

                for (int j = 0; j < codeLen; j++) {
                    mCodes.add(codes[j]);
                    // An icon entry absent from the typed array yields resource id 0.
                    mMap.put(codes[j], new Wrapper<>(ar.getResourceId(j, 0), names == null ? null : names[j]));

                    if (sourceData.boundsSize > 0) {
                        mBoundSizes.put(codes[j], sourceData.boundsSize);
                    }
                }
                // Each group's TypedArray is recycled once its ids have been copied into the map.
                ar.recycle();
            }
        }

        @Override
        public String[] getCodes() {
            // An empty merged list returns null instead of an empty array.
            return CollectionUtils.isEmpty(mCodes) ? null : mCodes.toArray(new String[mCodes.size()]);
        }

        @Override
        public Drawable getDrawable(String code) {
            Wrapper<Integer, String> wrapper = mMap.get(code);
            return wrapper == null ? null : getContext().getResources().getDrawable(wrapper.i);
        }

        @Override
        public String getName(String code) {
            Wrapper<Integer, String> wrapper = mMap.get(code);
            return wrapper == null ? null : wrapper.n;
        }

        Map<String, Integer> getBoundSizes() {
            return mBoundSizes;
        }
    }

    /**
     * (i,n) wrapper
     */
    private class Wrapper<I, N> {
        /**
         * i holds the icon resource id and n the optional name, as filled in by
         * CombinationResSource.
         */
        final I i;
        final N n;

        Wrapper(I i, N n) {
            this.i = i;
            this.n = n;
        }
    }

    /**
     * resId 封装类
     */
    private class ResSourceData {
        int codesResid;
        int iconsResid;
        int namesResid;
        int boundsSize;

        /**
         * The shorter constructors default namesResid and boundsSize to 0, and
         * CombinationResSource treats 0 as absent.
         */
        ResSourceData(int codes, int icons) {
            this(codes, icons, 0);
        }

        ResSourceData(int codes, int icons, int name) {
            this(codes, icons, name, 0);
        }

        ResSourceData(int codes, int icons, int name, int boundsSize) {
            this.codesResid = codes;
            this.iconsResid = icons;
            this.namesResid = name;
            this.boundsSize = boundsSize;
        }
    }
}
