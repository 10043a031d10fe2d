/*
 * Static helpers that turn data sent by Picasso modules into Android and agent-framework values:
 * integer codes into CellStatus enums, color strings into color ints and drawables, JSON arrays
 * into lists, cell type and scroll style indexes into view-type ordinals, tracking "labs" objects
 * into maps, host names into module keys, and dp/px sizes. COLOR_INVALID is the shared "no color"
 * marker that parseColor returns and the drawable helpers test for. Several methods index an
 * enum's values() array directly with a number from the data, so an out-of-range number throws
 * instead of falling back to a default.
 */
package com.dianping.picassomodule.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.CellStatus;
import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.mainboard.MainBoard;
import com.dianping.picassocontroller.vc.PCSHostWrapper;
import com.dianping.picassomodule.PicassoAgent;
import com.dianping.picassomodule.PicassoContainerAgent;
import com.dianping.picassomodule.PicassoScrollTabAgent;
import com.dianping.picassomodule.PicassoTabAgent;
import com.dianping.picassomodule.utils.PMConstant.PicassoModuleCellType;
import com.dianping.picassomodule.utils.PMConstant.PicassoModuleViewCellType;
import com.dianping.picassomodule.utils.PMConstant.ScrollStyle;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PicassoModule内部使用的Utils类
 */

public class PMUtils {

    /**
     * Compared against MainBoard's platformType by isDP and isMT.
     */
    private static final int APPID_DP = 0;
    private static final int APPID_MT = 1;

    /**
     * Numeric loading codes in module data, shared by both status converters.
     */
    private static final int LOADING_STATUS_DONE = 0;
    private static final int LOADING_STATUS_LOADING = 1;
    private static final int LOADING_STATUS_FAIL = 2;

    /**
     * Sentinel for "no usable color"; a string that parses to exactly this int, such as
     * "7FFFFFFF", cannot be told apart from a failed parse.
     */
    public static final int COLOR_INVALID  = Integer.MAX_VALUE;

    /**
     * Key inside "labs" whose object getLabMap keeps as a JSONObject instead of converting it with
     * Gson.
     */
    public static final String MGE_INFO_CUSTOM = "custom";

    /**
     * 将状态值转为原生类型
     * @param loadingStatus
     * @return
     */
    public static CellStatus.LoadingStatus changeLoadingStatus(int loadingStatus) {
        CellStatus.LoadingStatus status;
        // For example 2 maps to FAILED, while 3 or -1 fall to UNKNOWN.
        switch (loadingStatus) {
            case LOADING_STATUS_DONE:
                status = CellStatus.LoadingStatus.DONE;
                break;
            case LOADING_STATUS_LOADING:
                status = CellStatus.LoadingStatus.LOADING;
                break;
            case LOADING_STATUS_FAIL:
                status = CellStatus.LoadingStatus.FAILED;
                break;
            default:
                status = CellStatus.LoadingStatus.UNKNOWN;
                break;
        }
        return status;
    }

    /**
     * 将状态值转为原生类型
     * @param loadingMoreStatus
     * @return
     */
    public static CellStatus.LoadingMoreStatus changeLoadingMoreStatus(int loadingMoreStatus) {
        CellStatus.LoadingMoreStatus status;
        // Same codes as changeLoadingStatus, mapped onto the LoadingMoreStatus enum.
        switch (loadingMoreStatus) {
            case LOADING_STATUS_DONE:
                status = CellStatus.LoadingMoreStatus.DONE;
                break;
            case LOADING_STATUS_LOADING:
                status = CellStatus.LoadingMoreStatus.LOADING;
                break;
            case LOADING_STATUS_FAIL:
                status = CellStatus.LoadingMoreStatus.FAILED;
                break;
            default:
                status = CellStatus.LoadingMoreStatus.UNKNOWN;
                break;
        }
        return status;
    }

    /**
     * 判断平台是否为MT
     * @return
     */
    public static boolean isMT() {
        // isMT and isDP read the same MainBoard singleton, so a platform value other than 0 or 1
        // makes both return false.
        return MainBoard.getInstance().platformType == APPID_MT;
    }

    /**
     * 判断平台是否为DP
     * @return
     */
    public static boolean isDP() {
        return MainBoard.getInstance().platformType == APPID_DP;
    }

    /**
     * 将颜色字符串转换为颜色整数值
     * @param colorStr
     * @return
     */
    public static int parseColor(String colorStr) {
        // Null or "" returns the sentinel without attempting a parse.
        if(TextUtils.isEmpty(colorStr)) {
            return COLOR_INVALID;
        } else {
            // A missing '#' is added, so "FF0000" parses as "#FF0000"; a color name such as "red"
            // becomes "#red", fails, and yields COLOR_INVALID.
            if(!colorStr.startsWith("#")) {
                colorStr = "#" + colorStr;
            }
            try {
                // Any parse exception, such as bad hex digits or a wrong length, is swallowed and
                // falls through to COLOR_INVALID.
                return Color.parseColor(colorStr);
            }catch (Exception e) {

            }
        }
        return COLOR_INVALID;
    }

    /**
     * 将颜色字符串转换为颜色整数值的ColorDrawable
     * @param colorStr
     * @return
     */
    public static ColorDrawable parseColorDrawable(String colorStr) {
        // Returns null rather than a transparent drawable for empty or unparseable input, so
        // callers must check for null.
        int color = parseColor(colorStr);
        if(color == COLOR_INVALID) {
            return null;
        }
        try {
            return new ColorDrawable(color);
        }catch (Exception e) {

        }
        return null;
    }

    /**
     * 根据起止颜色和方向创建渐变的GradientDrawable
     * @param gradientColorInfo
     * @return
     */
    public static GradientDrawable createGradientDrawable(JSONObject gradientColorInfo) {
        // The result is never null: when the info is null or either color is invalid it is a solid
        // transparent drawable.
        GradientDrawable backgroundDrawable = new GradientDrawable();
        if(gradientColorInfo!= null) {
            int startColorId = PMUtils.parseColor(gradientColorInfo.optString("startColor"));
            int endColorId = PMUtils.parseColor(gradientColorInfo.optString("endColor"));
            // A missing "orientation" gives 0, the first GradientDrawable.Orientation constant;
            // the number indexes values() directly, so it must be between 0 and the enum's size
            // minus one.
            int colorOrientation = gradientColorInfo.optInt("orientation");
            if(startColorId != PMUtils.COLOR_INVALID && endColorId != PMUtils.COLOR_INVALID) {
                backgroundDrawable.setColors(new int[]{startColorId, endColorId});
                backgroundDrawable.setOrientation(GradientDrawable.Orientation.values()[colorOrientation]);
                return backgroundDrawable;
            } else {
                backgroundDrawable.setColor(Color.TRANSPARENT);
            }
        } else {
            backgroundDrawable.setColor(Color.TRANSPARENT);
        }
        return backgroundDrawable;
    }

    /**
     * 将JSONArray转换为List
     * @param jsonArray
     * @return
     */
    public static List<String> changeJsonArrayToList(JSONArray jsonArray) {
        // Null and empty input both give a new empty list; each element is read with optString, so
        // non-string values become their string form.
        List<String> strList = new ArrayList<>();
        if (jsonArray == null || jsonArray.length() == 0) {
            return strList;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            strList.add(jsonArray.optString(i));
        }
        return strList;
    }

    /**
     * 将JSONObject带Key的二维数组转换为list
     * @return
     */
    public static List<ArrayList<String>> changeJsonTwoDimensionData(JSONObject json, String key) {
        // A missing key yields an empty list; a JSONException from a row that is not an array is
        // printed, and the rows already built are returned.
        List<ArrayList<String>> listTwo = new ArrayList<>();
        try {
            if (json.has(key)) {
                JSONArray jsonArrayTwo = json.getJSONArray(key);
                for (int i = 0; i < jsonArrayTwo.length(); i ++) {
                    JSONArray jsonArrayOne = jsonArrayTwo.getJSONArray(i);
                    ArrayList<String> listOne = new ArrayList<>();
                    for (int j = 0; j < jsonArrayOne.length(); j ++) {
                        listOne.add(jsonArrayOne.getString(j));
                    }
                    listTwo.add(listOne);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listTwo;
    }

    /**
     * 将数据中的子模块类型和其ScrollStyle转为ItemViewType
     * @param dataCellTypeIndex
     * @param scrollStyleIndex
     * @return
     */
    public static int changeCellType(int dataCellTypeIndex, int scrollStyleIndex) {
        // Both indexes go straight into values(), so they must be valid ordinals of
        // PicassoModuleCellType and ScrollStyle.
        PicassoModuleCellType dataCellType = PicassoModuleCellType.values()[dataCellTypeIndex];
        ScrollStyle scrollStyle = ScrollStyle.values()[scrollStyleIndex];
        PicassoModuleViewCellType viewCellType;
        // Only the Scroll cell type looks at the scroll style: Scroll with Page, LoopPage or
        // GalleryPage gives ScrollViewPager, and Scroll with any other style gives ScrollNormal.
        if(dataCellType == PicassoModuleCellType.PicassoModuleCellTypeScroll) {
            if(scrollStyle == ScrollStyle.Page ||
                    scrollStyle == ScrollStyle.LoopPage ||
                    scrollStyle == ScrollStyle.GalleryPage) {
                viewCellType = PicassoModuleViewCellType.PicassoModuleCellTypeScrollViewPager;
            } else {
                viewCellType = PicassoModuleViewCellType.PicassoModuleCellTypeScrollNormal;
            }
        } else if(dataCellType == PicassoModuleCellType.PicassoModuleCellTypeGrid) {
            viewCellType = PicassoModuleViewCellType.PicassoModuleCellTypeGrid;
        } else if(dataCellType == PicassoModuleCellType.PicassoModuleCellTypeTab) {
            viewCellType = PicassoModuleViewCellType.PicassoModuleCellTypeTab;
        }else if (dataCellType == PicassoModuleCellType.PicassoModuleCellTypeHoverTop) {
            viewCellType = PicassoModuleViewCellType.PicassoModuleCellTypeHoverTop;
        }else if(dataCellType == PicassoModuleCellType.PicassoModuleCellTypeHoverBottom) {
            viewCellType = PicassoModuleViewCellType.PicassoModuleCellTypeHoverBottom;
        }else {
            // Every data cell type not matched above is drawn as a normal cell.
            viewCellType = PicassoModuleViewCellType.PicassoModuleCellTypeNormal;
        }
        // The ordinal of the view cell type is what the caller uses as the item view type.
        return viewCellType.ordinal();
    }

    /**
     * Converts PMViewUtils' automatic margin from dp to pixels for the given context.
     */
    public static int getAutoMarginPx(Context context) {
        return ViewUtils.dip2px(context, PMViewUtils.getAutoMargin());
    }

    /**
     * 获取自定义的Map型指标
     * @param mgeInfo
     * @return
     */
    public static Map<String, Object> getMgeInfoLab(JSONObject mgeInfo) {
        // A null mgeInfo gives null, as does a missing or non-object "labs" entry, through
        // getLabMap.
        if(mgeInfo != null) {
            return PMUtils.getLabMap(mgeInfo.optJSONObject("labs"));
        }
        return null;
    }

    /**
     * 将JSONObject转换为Map型
     * @param jsonLabs
     * @return
     */
    public static Map<String, Object> getLabMap(JSONObject jsonLabs) {
        Map<String, Object> valLab = null;
        if (jsonLabs != null) {
            JSONObject customJson = jsonLabs.optJSONObject(PMUtils.MGE_INFO_CUSTOM);
            // The "custom" entry is removed from the caller's own object before conversion, so a
            // second call on the same object no longer finds it.
            jsonLabs.remove(PMUtils.MGE_INFO_CUSTOM);
            Gson gson = new Gson();
            // Gson turns the remaining fields into a Map; with the raw Map class it reads JSON
            // numbers as Double values.
            valLab = gson.fromJson(jsonLabs.toString(), Map.class);
            if(customJson != null) {
                // The custom part is put back as the original JSONObject, not as a converted Map.
                valLab.put(PMUtils.MGE_INFO_CUSTOM, customJson);
            }
        }
        return valLab;
    }

    /**
     * Key is the text after the first '@', otherwise after the first '|', otherwise the whole
     * name; "host|a@b" gives "b", "host|key" gives "key", "x@y@z" gives "y@z", and null or ""
     * gives null.
     */
    public static String getModuleKeyByHostName(String hostName) {
        String moduleKey = hostName;
        if (TextUtils.isEmpty(moduleKey)) {
            moduleKey = null;
        } else if (moduleKey.indexOf('@') != -1) {
            moduleKey = moduleKey.substring(moduleKey.indexOf('@') + 1, moduleKey.length());
        } else if (moduleKey.indexOf('|') != -1) {
            moduleKey = moduleKey.substring(moduleKey.indexOf('|') + 1, moduleKey.length());
        }
        return moduleKey;
    }

    /**
     * 通过holoAgent的hostName获取模块key
     * @param holoAgent
     * @return
     */
    public static String getModuleKeyByHoloAgent(HoloAgent holoAgent) {
        String hostName;
        String moduleKey;
        hostName = holoAgent.getHostName();
        moduleKey = getModuleKeyByHostName(hostName);
        return moduleKey;
    }


    /**
     * 将字符串类型转为可用的JSON对象
     * @param s
     * @return
     */
    public static Object strToEventParams(String s) {
        // Valid JSON text gives a JSONObject, null or "" gives an empty JSONObject, and text that
        // fails to parse, such as "abc", is returned as the original String, so callers may
        // receive either type.
        try {
            if (!TextUtils.isEmpty(s)) {
                return new JSONObject(s);
            } else {
                return new JSONObject();
            }
        } catch (Exception e) {

        }
        return s;
    }

    /**
     * 将dip或dp值转换为px值，保证尺寸大小不变
     *
     * @param dipValue
     *            （DisplayMetrics类中属性density）
     * @return
     */
    public static int dip2pxCut(Context context, float dipValue) {
        // Without a context the value is returned unscaled; the cast truncates, so 10.5 dp at
        // density 3 gives 31 px, not 32.
        if (context == null) {
            return (int) dipValue;
        } else {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dipValue * scale);
        }
    }

    /**
     * 将px值转换为dip或dp值，保证尺寸大小不变
     *
     * @param pxValue
     *            （DisplayMetrics类中属性density）
     * @return
     */
    public static int px2dipCut(Context context, float pxValue) {
        // Same truncation in the other direction: 100 px at density 3 gives 33 dp.
        if (context == null) {
            return (int) pxValue;
        } else {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (pxValue / scale);
        }
    }

    /**
     * 获取Agent下的PCSHostWrapper
     * @param holoAgent
     * @return
     */
    public static PCSHostWrapper getHostByAgent(HoloAgent holoAgent) {
        // Each agent class exposes its host through a different getter; a null agent or any other
        // class gives null.
        if(holoAgent == null) {
            return null;
        }
        if(holoAgent instanceof PicassoAgent) {
            return ((PicassoAgent) holoAgent).getHost();
        } else if(holoAgent instanceof PicassoTabAgent) {
            return ((PicassoTabAgent) holoAgent).getTabHost();
        } else if(holoAgent instanceof PicassoScrollTabAgent) {
            return ((PicassoScrollTabAgent) holoAgent).getTabHost();
        } else if(holoAgent instanceof PicassoContainerAgent) {
            return ((PicassoContainerAgent) holoAgent).getContainerHost();
        }
        return null;
    }

    /**
     * 从headerInfo里获取Tab中各控件的标题
     * @param headerInfo
     * @return
     */
    public static List<String> getTabConfigsTitle(JSONObject headerInfo) {
        // Entries that are not objects, or that have an empty or missing title, are skipped, so
        // [{"title":"A"}, {}, {"title":"C"}] gives ["A", "C"] and list positions may not match tab
        // positions.
        List<String> buttonTitles = new ArrayList<>();
        JSONArray tabConfigArray = headerInfo.optJSONArray("tabConfigs");
        if(tabConfigArray == null || tabConfigArray.length() == 0) {
            return buttonTitles;
        }
        for(int i=0; i<tabConfigArray.length(); i++) {
            JSONObject tabConfig = tabConfigArray.optJSONObject(i);
            if(tabConfig != null) {
                String title = tabConfig.optString("title");
                if(!TextUtils.isEmpty(title)) {
                    buttonTitles.add(title);
                }
            }
        }
        return buttonTitles;
    }

    /**
     * 通过左和右的margin计算出一个输入框的宽度
     * @param context
     * @param viewInfo
     * @return
     */
    public static int calInputWidthByMargin(Context context, JSONObject viewInfo) {
        // Margins are taken as dp and subtracted from the container width converted to dp; if that
        // width comes to 360 dp, left 15 and right 15 give 330.
        int marginWidth = 0;
        if(viewInfo != null) {
            JSONObject marginInfo = viewInfo.optJSONObject("fixedMarginInfo");
            if(marginInfo != null) {
                marginWidth += marginInfo.optInt("leftMargin");
                marginWidth += marginInfo.optInt("rightMargin");
            }
        }
        return ViewUtils.px2dip(context, PMViewUtils.getContainerWidth(context)) - marginWidth;
    }

    /**
     * 通过上和下的margin计算出一个输入框的高度
     * @param context
     * @param viewInfo
     * @return
     */
    public static int calInputHeightByMargin(Context context, JSONObject viewInfo) {
        // Same calculation as calInputWidthByMargin, using the container height and the top and
        // bottom margins.
        int marginHeight = 0;
        if(viewInfo != null) {
            JSONObject marginInfo = viewInfo.optJSONObject("fixedMarginInfo");
            if(marginInfo != null) {
                marginHeight += marginInfo.optInt("topMargin");
                marginHeight += marginInfo.optInt("bottomMargin");
            }
        }
        return ViewUtils.px2dip(context, PMViewUtils.getContainerHeight(context)) - marginHeight;
    }
}
