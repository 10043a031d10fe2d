/*
 * Static helpers that a Picasso module agent uses to decide when to rebuild views, build new view
 * items, route clicks, exposures and events to the page's controller host, report statistics, and
 * size and animate containers. The diff helpers compare the "identifier" and "data" strings of
 * view-info JSON. When these differ, computeDiffAttachedView builds a fresh item sized by
 * getContainerWidth. The listener helpers resolve the host through PMUtils.getHostByAgent each
 * time an event fires, so an event that arrives while no host exists is dropped. The static
 * cellMargin is process-wide state that getAutoMargin reads.
 */
package com.dianping.picassomodule.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.picasso.PicassoNotificationCenter;
import com.dianping.picassocontroller.vc.PCSHostWrapper;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.dianping.picassomodule.items.PicassoModuleViewItem;
import com.dianping.picassomodule.objects.PicassoModuleViewItemData;
import com.dianping.picassomodule.protocols.ClickItemListener;
import com.dianping.picassomodule.protocols.ExposeItemListener;
import com.dianping.picassomodule.protocols.PMPageMarginInterface;
import com.dianping.picassomodule.protocols.PicassoModuleViewItemInterface;
import com.dianping.picassomodule.widget.PMWrapperPicassoView;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PMViewUtils {

    /**
     * Process-wide override for getAutoMargin. Any nonzero value takes precedence over the
     * platform defaults. Zero means "not set", so a margin of exactly 0 cannot be forced through
     * this field.
     */
    public static int cellMargin = 0;

    /**
     * 检测两个ViewInfos(JsonArray)是否相等
     *
     * @param currentViewInfos
     * @param computeViewInfos
     * @return
     */
    public static boolean isNewViewInfos(JSONArray currentViewInfos, JSONArray computeViewInfos) {
        // A null or empty current array, or a length mismatch, counts as new. computeViewInfos
        // must be non-null whenever currentViewInfos is non-empty, because its length is read
        // here.
        if (currentViewInfos == null || currentViewInfos.length() == 0 || currentViewInfos.length() != computeViewInfos.length()) {
            return true;
        }
        // Only each entry's "data" string is compared, position by position, and all other keys
        // are ignored. Any cast or lookup exception is swallowed and the method falls through to
        // false. Example: [{data:"a"}] against [{data:"b"}] returns true, and [{data:"a"}] against
        // [{data:"a",x:1}] returns false.
        try {
            for (int i = 0; i < computeViewInfos.length(); i++) {
                if (!((JSONObject) currentViewInfos.get(i)).optString("data").equals(((JSONObject) computeViewInfos.get(i)).optString("data"))) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 判断当前BgView与计算出来BgView是否相等 相等为false 否则为true
     *
     * @param viewItem
     * @param currentViewItem
     * @return
     */
    public static boolean isNewBgMaskView(PicassoModuleViewItem viewItem, PicassoModuleViewItem currentViewItem) {
        // A null new item reports false because there is nothing to replace with. A null current
        // item with a non-null new item reports true.
        if (viewItem == null) {
            return false;
        }

        if (currentViewItem == null) {
            return true;
        }

        // Both identifiers must be non-empty for a match. If either is missing, the item always
        // counts as new, so items without an identifier are rebuilt on every comparison.
        // Otherwise, a different identifier or a different "data" string makes it new.
        if (!TextUtils.isEmpty(viewItem.getViewItemInfo().optString("identifier"))
                && !TextUtils.isEmpty(currentViewItem.getViewItemInfo().optString("identifier"))) {
            if (!viewItem.getViewItemInfo().optString("identifier")
                    .equals(currentViewItem.getViewItemInfo().optString("identifier"))
                    || !viewItem.getViewItemInfo().optString("data")
                    .equals(currentViewItem.getViewItemInfo().optString("data"))) {
                return true;
            }
        } else {
            return true;
        }

        return false;
    }

    /**
     * 对比当前view和新的View 按需计算
     *
     * @param context          当前Context
     * @param computeViewInfo  请求接口计算出来的新viewinfo
     * @param currentViewItem  当前的view
     * @return 需要重新创建时返回新的view 否则为null
     */
    public static PicassoModuleViewItem computeDiffAttachedView(Context context, JSONObject computeViewInfo, PicassoModuleViewItem currentViewItem) {
        if (computeViewInfo == null) return null;

        String computeViewIdentifier = computeViewInfo.optString("identifier");
        // The current item is dropped, forcing a rebuild, when the new identifier is empty or
        // different. It is also dropped when the new "data" is non-empty and differs. If the
        // identifiers match and the new data is empty, the current item is kept and null is
        // returned. Example: both identifiers "a", current data "x", new data "" gives null.
        if (currentViewItem != null) {
            String currentViewIdentifier = currentViewItem.getViewItemData().viewInfo.optString("identifier");
            if (TextUtils.isEmpty(computeViewIdentifier) || !computeViewIdentifier.equals(currentViewIdentifier)) {
                currentViewItem = null;
            } else if (!TextUtils.isEmpty(computeViewInfo.optString("data"))
                    && !computeViewInfo.optString("data").equals(currentViewItem.getViewItemData().viewInfo.optString("data"))) {
                currentViewItem = null;
            }
        }

        PicassoModuleViewItem diffViewItem = null;
        if (currentViewItem == null) {
            //重新创建
            PicassoModuleViewItem viewItem = new PicassoModuleViewItem(computeViewInfo);
            viewItem.getViewItemData().viewInfo = computeViewInfo;
            viewItem.getViewItemData().width = ViewUtils.px2dip(context, PMViewUtils.getContainerWidth(context));
            viewItem.getViewItemData().jsName = computeViewInfo.optString("jsName");
            viewItem.getViewItemData().jsonData = computeViewInfo.optString("data");
            viewItem.getViewItemData().jsContextInject = computeViewInfo.optJSONObject("context");
            diffViewItem = viewItem;
        }

        return diffViewItem;
    }


    /**
     * 把结构化埋点信息转成PageInfo上报
     *
     * @param jsonViewMgeInfo
     * @param context
     */
    public static void exposeView(JSONObject jsonViewMgeInfo, Context context) {
        if (jsonViewMgeInfo == null) {
            return;
        }
        // The mge info becomes a lab map via PMUtils. A model-view event is then written on the
        // channel named by "category", keyed by the page-info key for this context, with "bid" and
        // "cid" read from the same JSON.
        Map<String, Object> valLab = PMUtils.getMgeInfoLab(jsonViewMgeInfo);
        String page_info_key = AppUtil.generatePageInfoKey(context);
        Statistics.getChannel(jsonViewMgeInfo.optString("category")).writeModelView(page_info_key, jsonViewMgeInfo.optString("bid"), valLab, jsonViewMgeInfo.optString("cid"));
    }


    /**
     * 按类型分类
     *
     * @param viewItemList
     * @param viewType
     */
    public static List<PicassoModuleViewItemInterface> filterViewItemByViewType(List<PicassoModuleViewItemInterface> viewItemList, PMConstant.PicassoModuleViewType viewType) {
        // A new list is always returned, never null, and the input list is left unchanged.
        List<PicassoModuleViewItemInterface> filterList = new ArrayList<>();
        if (viewItemList == null || viewItemList.size() == 0) return filterList;

        for (PicassoModuleViewItemInterface viewItem : viewItemList) {
            // Items whose viewInfo has neither "data" nor "jsName" match only the PicassoVCView
            // type. Other items match when their integer "viewType" equals the requested type's
            // ordinal. A missing "viewType" reads as 0, so such an item matches the enum's first
            // constant.
            if (TextUtils.isEmpty(viewItem.getViewItemData().viewInfo.optString("data"))
                    && TextUtils.isEmpty(viewItem.getViewItemData().viewInfo.optString("jsName"))) {
                if (PMConstant.PicassoModuleViewType.PicassoVCView == viewType) {
                    filterList.add(viewItem);
                }
            } else if (viewType.ordinal() == viewItem.getViewItemData().viewInfo.optInt("viewType")) {
                filterList.add(viewItem);
            }
        }
        return filterList;
    }

    /**
     * 渲染PicassoInput
     *
     * @param holoAgent
     * @param picassoView
     * @param viewItemData
     */
    public static void paintPicassoInput(final HoloAgent holoAgent, final PMWrapperPicassoView picassoView, PicassoModuleViewItemData viewItemData) {
        if (viewItemData == null) return;

        // The "events" object maps event tags to controller method names. Both listeners below
        // capture it.
        final JSONObject objEvents = viewItemData.viewInfo.optJSONObject("events");
        if (objEvents != null) {
            // Each notification looks up the method name by its tag and calls it on the host,
            // passing clickData converted by PMUtils.strToEventParams. An unknown tag makes
            // optString return "", and that empty name is passed on.
            picassoView.getPicassoView().setObserver(new PicassoNotificationCenter.NotificationListener() {
                @Override
                public void notificationName(int eventId, String schema, String tag, String clickData) {
                    PCSHostWrapper hostWrapper = PMUtils.getHostByAgent(holoAgent);
                    if (hostWrapper != null) {
                        hostWrapper.callControllerMethod(objEvents.optString(tag), PMUtils.strToEventParams(clickData));
                    }
                }
            });
        }
        // A plain input takes priority. The vc input is painted and subscribed to only when input
        // is null.
        if (viewItemData.input != null) {
            picassoView.setPicassoInput(viewItemData.input);
        } else if (viewItemData.vcInput != null) {
            picassoView.paintPicassoInput(viewItemData.vcInput);
            viewItemData.vcInput.setOnReceiveMsgListener(new PicassoVCHost.onReceiveMsgListener() {
                @Override
                public void onReceiveMsg(JSONObject result) {
                    PCSHostWrapper hostWrapper = PMUtils.getHostByAgent(holoAgent);
                    if (hostWrapper != null) {
                        int eventId = result.optInt("type");
                        if (eventId == PMConstant.SendMsgType.SendEvent.ordinal()) {
                            //onEvent
                            if (objEvents != null && !TextUtils.isEmpty(result.optString("tag"))
                                    && !TextUtils.isEmpty(objEvents.optString(result.optString("tag")))) {
                                hostWrapper.callControllerMethod(objEvents.optString(result.optString("tag")), result.optJSONObject("data"));
                            }
                        } else if (eventId == PMConstant.SendMsgType.CallModuleMethod.ordinal()) {
                            //callControllerMethod
                            if (!TextUtils.isEmpty(result.optString("methodName"))) {
                                hostWrapper.callControllerMethod(result.optString("methodName"), result.optJSONObject("data"));
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * 列表PicassoView拦截点击以及曝光事件
     *
     * @param viewItem
     */
    public static void setViewItemListener(PicassoModuleViewItemInterface viewItem, final HoloAgent holoAgent) {
        //记录点击事件
        viewItem.setClickItemListener(new ClickItemListener() {
            @Override
            public void onItemClick(PicassoModuleViewItemInterface viewItemInfo, PicassoModuleViewItemData data, JSONObject clickData) {
                String didSelectCallback = null;
                String jumpUrl = null;
                // If viewInfo is null, no click is reported, and both the callback and the jump
                // are skipped because their strings stay null.
                if (data.viewInfo != null) {
                    didSelectCallback = data.viewInfo.optString("didSelectCallback");
                    jumpUrl = data.viewInfo.optString("jumpUrl");

                    //MGE上报点击
                    JSONObject jsonClickMgeInfo = data.viewInfo.optJSONObject("clickMgeInfo");
                    if (jsonClickMgeInfo != null) {
                        Map<String, Object> valLab = PMUtils.getMgeInfoLab(jsonClickMgeInfo);
                        //处理tab点击的时候一并上报 点击tab的title和index
                        if (PMConstant.PicassoModuleCellType.PicassoModuleCellTypeTab.ordinal() == data.viewInfo.optInt("type") || data.viewInfo.has("tabConfigs")) {
                            if (valLab == null) {
                                valLab = new HashMap<>();
                            }
                            if (valLab != null) {
                                // Any failure is caught and printed, such as a non-JSONObject
                                // "custom", an out-of-range index or a missing "buttonTitles". The
                                // click is still written with whatever the lab map holds at that
                                // point.
                                try {
                                    JSONObject customJson = (JSONObject) valLab.get("custom");
                                    if (customJson == null) {
                                        customJson = new JSONObject();
                                        valLab.put("custom", customJson);
                                    }
                                    int index = clickData.optInt("index");
                                    customJson.put("tab_index", index);
                                    if (data.viewInfo.has("tabConfigs")) {
                                        customJson.put("tab_title", PMUtils.getTabConfigsTitle(data.viewInfo).get(index));
                                    } else {
                                        customJson.put("tab_title", data.viewInfo.optJSONArray("buttonTitles").get(index));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The page-info key comes from the host fragment's activity, not from the
                        // host wrapper's context.
                        String page_info_key = AppUtil.generatePageInfoKey(holoAgent.getHostFragment().getActivity());
                        Statistics.getChannel(jsonClickMgeInfo.optString("category")).writeModelClick(page_info_key, jsonClickMgeInfo.optString("bid"), valLab, jsonClickMgeInfo.optString("cid"));
                    }
                }

                //回调给ViewController
                if (!TextUtils.isEmpty(didSelectCallback) && PMUtils.getHostByAgent(holoAgent) != null) {
                    PMUtils.getHostByAgent(holoAgent).callControllerMethod(didSelectCallback, clickData);
                }
                //跳转
                if (!TextUtils.isEmpty(jumpUrl) && PMUtils.getHostByAgent(holoAgent) != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl));
                    // The NEW_TASK flag lets startActivity work when the host context is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PMUtils.getHostByAgent(holoAgent).getContext().startActivity(intent);
                }
            }
        });
        //记录曝光上报
        viewItem.setExposeItemListener(new ExposeItemListener() {
            @Override
            public void onItemExpose(PicassoModuleViewItemInterface viewItemInfo, PicassoModuleViewItemData data, JSONObject extraData) {
                // An exposure only forwards extraData to the controller method named by
                // "exposeCallback". No statistics are written here.
                String exposeCallback = null;
                if (data.viewInfo != null) {
                    exposeCallback = data.viewInfo.optString("exposeCallback");
                }
                if (!TextUtils.isEmpty(exposeCallback) && PMUtils.getHostByAgent(holoAgent) != null) {
                    PMUtils.getHostByAgent(holoAgent).callControllerMethod(exposeCallback, extraData);
                }
            }
        });
    }


    /**
     * 创建popview的显示和消失的动画
     *
     * @param isShow           是否显示
     * @param popAnimationType 动画类型
     * @return
     */
    public static Animation crateTransitionAnimation(final boolean isShow, PMConstant.PopAnimationType popAnimationType) {
        Animation animation = null;
        // The None type returns null, so callers must handle a missing animation.
        if (popAnimationType == PMConstant.PopAnimationType.PopAnimationTypeNone) {//无动画
            animation = null;
        } else if (popAnimationType == PMConstant.PopAnimationType.PopAnimationTypeFade) {//渐变
            animation = isShow ? new AlphaAnimation(0.f, 1.f) : new AlphaAnimation(1.f, 0.f);
        } else { //平移动画
            float fromXValue = 0.f;
            float toXValue = 0.f;
            float fromYValue = 0.f;
            float toYValue = 0.f;
            if (popAnimationType == PMConstant.PopAnimationType.PopAnimationTypeLeft) { //从左至右(右至左)
                if (isShow) {
                    fromXValue = -1.f;
                } else {
                    toXValue = -1.f;
                }
            } else if (popAnimationType == PMConstant.PopAnimationType.PopAnimationTypeRight) { //从右至左(左至右)
                if (isShow) {
                    fromXValue = 1.f;
                } else {
                    toXValue = 1.f;
                }
            } else if (popAnimationType == PMConstant.PopAnimationType.PopAnimationTypeTop) { //从上至下(下至上)
                if (isShow) {
                    fromYValue = -1.f;
                } else {
                    toYValue = -1.f;
                }
            } else if (popAnimationType == PMConstant.PopAnimationType.PopAnimationTypeBottom) { //从下至上(上至下)
                if (isShow) {
                    fromYValue = 1.f;
                } else {
                    toYValue = 1.f;
                }
            }
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXValue, Animation.RELATIVE_TO_SELF, toXValue,
                    Animation.RELATIVE_TO_SELF, fromYValue, Animation.RELATIVE_TO_SELF, toYValue);
        }

        return animation;
    }


    /**
     * 取自动补充的margin值
     *
     * @return
     */
    public static int getAutoMargin() {
        // The override is checked first, then the MT platform (12), then the DP platform (15).
        // Otherwise the result is 0.
        if (cellMargin != 0) {
            return cellMargin;
        }
        if (PMUtils.isMT()) {
            return 12;
        }
        if (PMUtils.isDP()) {
            return 15;
        }
        return 0;
    }

    /**
     * 给定Activity下内容的宽度 如果Activity实现了PageMarginInterface 将会减去对应的左右margin
     *
     * @param context
     * @return
     */
    public static int getContainerWidth(Context context) {
        // This is the screen width in pixels, reduced by the left and right page margins only when
        // the context itself implements PMPageMarginInterface. Example: 1080 with margins 30 and
        // 30 gives 1020.
        int width = ViewUtils.getScreenWidthPixels(context);
        int horizontalMargin = 0;
        if (context instanceof PMPageMarginInterface) {
            Rect rect = ((PMPageMarginInterface) context).getPageMargin();
            horizontalMargin += rect.left + rect.right;
        }
        width -= horizontalMargin;

        return width;
    }

    /**
     * 给定Activity内容的高度 如果Activity实现了PageMarginInterface 将会减去对应的上下margin
     * 如果Context是Activity 会减去标题栏等部件的高度
     *
     * @param context
     * @return
     */
    public static int getContainerHeight(Context context) {
        int verticalMargin = 0;
        if (context instanceof PMPageMarginInterface) {
            Rect rect = ((PMPageMarginInterface) context).getPageMargin();
            verticalMargin += rect.top + rect.bottom;
        }

        int height;
        // For an Activity, the height is that of the decor view's visible display frame. For any
        // other context, it is the full screen height. In both cases the top and bottom page
        // margins are subtracted. Example: a frame of 1800 with margins 20 and 40 gives 1740.
        if (context instanceof Activity) {
            Rect frame = new Rect();
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);      // 获取Activity高度
            height = frame.height();
            height -= verticalMargin;
        } else {
            height = ViewUtils.getScreenHeightPixels(context);
            height -= verticalMargin;
        }
        return height;
    }


    public static void setPicassoViewParentClip(PMWrapperPicassoView picassoView, ViewGroup parentView) {
        // Clipping is only ever switched off to match the Picasso view, never switched back on, so
        // a parent stays unclipped after one such call.
        if (!picassoView.isClipChildren()) {//取picassoview的clipchildren
            parentView.setClipChildren(false);
            parentView.setClipToPadding(false);
        }
    }


}
