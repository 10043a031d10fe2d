package com.soldedor.ad.view;

import android.content.Context;
import android.os.Bundle;

import com.soldedor.ad.resource.model.MidasPicassoModel;
import com.soldedor.ad.view.picasso.MidasPicassoTabView;
import com.soldedor.ad.view.webview.MidasWebView;

import java.util.List;
import java.util.Map;

import rx.subjects.Subject;

/**
 * Midas 广告View 的工厂
 */
public class MidasViewFactory {


    /**
     * The instance is built only when getInstance first touches Handle. Class initialisation makes
     * this thread-safe without locking.
     */
    static class Handle {
        private static MidasViewFactory instance = new MidasViewFactory();
    }

    public static MidasViewFactory getInstance() {
        return Handle.instance;
    }

    /**
     * 创建webview广告View 构造器
     *
     * @param context  上下文
     * @param bundle   Bundle
     * @param eventBus 事件总线
     * @return IMidasAdView
     */
    public IMidasAdView creatWebView(Context context, Bundle bundle, Subject eventBus) {

        // A null context returns null instead of a view. Callers of every creat method must check
        // the result.
        if (context == null) {
            return null;
        }

        MidasWebView webView = new MidasWebView(context, 60000, null);
        webView.setmEventBus(eventBus);
        // The event bus is set before setParam, so it is already in place if setParam uses it. The
        // extra parameters and data are always null here.
        webView.setParam(bundle, null, null);

        return webView;
    }

    /**
     * 创建webview广告View 构造器
     *
     * @param context  上下文
     * @param bundle   Bundle
     * @param eventBus 事件总线
     * @return IMidasAdView
     */
    public IMidasAdView creatWebView(Context context, Bundle bundle, Subject eventBus, IMidasAdViewListener listener) {

        if (context == null) {
            return null;
        }

        MidasWebView webView = new MidasWebView(context, 60000, null);
        webView.setmEventBus(eventBus);
        // The listener is added before setParam, so a success or failure reported during setParam
        // can reach it.
        webView.addAdViewListener(listener);
        webView.setParam(bundle, null, null);

        return webView;
    }

    /**
     * 创建Picasso广告View 构造器
     *
     * @param context                 上下文
     * @param packageVer              版本号
     * @param nameList                名字列表
     * @param listPicassoAdData       picasso广告筛选返回数据
     * @param listPicassoCommonAdData listPicassoCommonAdData
     * @param eventBus                事件总线
     * @return IMidasAdView
     */
    public IMidasAdView creatPicassoView(Context context, String packageVer,
                                         List<String> nameList,
                                         List<Map<String, Object>> listPicassoAdData,
                                         List<MidasPicassoModel> listPicassoCommonAdData,
                                         Subject eventBus) {


        if (context == null) {
            return null;
        }

        // The bus is set before setData, so it is already in place if setData uses it.
        MidasPicassoTabView picassoTabView = new MidasPicassoTabView(context);
        picassoTabView.setmEventBus(eventBus);
        // setData always runs last in each overload, after the bus, listener and slotId are set.
        // Moving it earlier would hide them from it.
        picassoTabView.setData(packageVer, nameList, listPicassoAdData, listPicassoCommonAdData);

        return picassoTabView;
    }

    /**
     * 创建Picasso广告View 构造器
     *
     * @param context                 上下文
     * @param packageVer              版本号
     * @param slotId                  广告位id
     * @param nameList                名字列表
     * @param listPicassoAdData       picasso广告筛选返回数据
     * @param listPicassoCommonAdData listPicassoCommonAdData
     * @param eventBus                事件总线
     * @return IMidasAdView
     */
    public IMidasAdView creatPicassoView(Context context, String packageVer,
                                         String slotId,
                                         List<String> nameList,
                                         List<Map<String, Object>> listPicassoAdData,
                                         List<MidasPicassoModel> listPicassoCommonAdData,
                                         Subject eventBus) {
        // This overload differs only in passing slotId. A null context still returns null.
        if (context == null) {
            return null;
        }

        MidasPicassoTabView picassoTabView = new MidasPicassoTabView(context);
        picassoTabView.setmEventBus(eventBus);
        // slotId is written straight to the field before setData, so setData can read it.
        picassoTabView.slotId = slotId;
        picassoTabView.setData(packageVer, nameList, listPicassoAdData, listPicassoCommonAdData);

        return picassoTabView;
    }


    /**
     * 创建Picasso广告View 构造器
     *
     * @param context                 上下文
     * @param packageVer              版本
     * @param nameList                picasso 命名
     * @param listPicassoAdData       picasso广告筛选返回数据
     * @param listPicassoCommonAdData listPicassoCommonAdData
     * @param eventBus                事件总线
     * @param listener                业务监听接口
     * @return IMidasAdView
     */
    public IMidasAdView creatPicassoView(Context context, String packageVer,
                                         List<String> nameList,
                                         List<Map<String, Object>> listPicassoAdData,
                                         List<MidasPicassoModel> listPicassoCommonAdData,
                                         Subject eventBus,
                                         IMidasAdViewListener listener) {

        if (context == null) {
            return null;
        }

        MidasPicassoTabView picassoTabView = new MidasPicassoTabView(context);
        picassoTabView.setmEventBus(eventBus);
        // The listener is attached before setData, so a render result raised while setting data
        // still reaches it.
        picassoTabView.addAdViewListener(listener);
        picassoTabView.setData(packageVer, nameList, listPicassoAdData, listPicassoCommonAdData);

        return picassoTabView;
    }

    /**
     * 创建Picasso广告View 构造器
     *
     * @param context                 上下文
     * @param packageVer              版本号
     * @param slotId                  广告位id
     * @param nameList                名字列表
     * @param listPicassoAdData       picasso广告筛选返回数据
     * @param listPicassoCommonAdData listPicassoCommonAdData
     * @param eventBus                事件总线
     * @param listener                接口
     * @return IMidasAdView
     */
    public IMidasAdView creatPicassoView(Context context, String packageVer,
                                         String slotId,
                                         List<String> nameList,
                                         List<Map<String, Object>> listPicassoAdData,
                                         List<MidasPicassoModel> listPicassoCommonAdData,
                                         Subject eventBus,
                                         IMidasAdViewListener listener) {

        if (context == null) {
            return null;
        }

        MidasPicassoTabView picassoTabView = new MidasPicassoTabView(context);
        picassoTabView.setmEventBus(eventBus);
        // Listener and slotId both go in before setData, for the same reason as in the shorter
        // overloads.
        picassoTabView.addAdViewListener(listener);
        picassoTabView.slotId = slotId;
        picassoTabView.setData(packageVer, nameList, listPicassoAdData, listPicassoCommonAdData);

        return picassoTabView;
    }


}
