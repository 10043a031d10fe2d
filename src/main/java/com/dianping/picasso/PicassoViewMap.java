/*
 * Keeps a two-way registry between integer view-type keys and view wrapper objects in two static
 * maps, which addCreator updates together. Lookups by key can ask AnnotationUtil to reload a
 * missing type and then look once more. Lookups by wrapper return the stored key or null. Twelve
 * built-in wrappers are passed to PicassoManager.addCreator when the class is first initialized.
 */
package com.dianping.picasso;

import android.util.Log;

import com.dianping.picasso.creator.AnimationViewWrapper;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.creator.ButtonWrapper;
import com.dianping.picasso.creator.GroupViewWrapper;
import com.dianping.picasso.creator.ImageViewWrapper;
import com.dianping.picasso.creator.IndicatorWrapper;
import com.dianping.picasso.creator.InputViewWrapper;
import com.dianping.picasso.creator.ListItemViewWrapper;
import com.dianping.picasso.creator.ListViewWrapper;
import com.dianping.picasso.creator.RefreshViewWrapper;
import com.dianping.picasso.creator.ScrollViewWrapper;
import com.dianping.picasso.creator.SwitchViewWrapper;
import com.dianping.picasso.creator.TextViewWrapper;
import com.dianping.picassocontroller.annotation.AnnotationUtil;

import java.util.HashMap;

/**
 * 获取View类型、Creator对象的接口
 */
public class PicassoViewMap {
    //ViewWrapper对象对应的类型标识
    private static HashMap<BaseViewWrapper, Integer> typeHashMap = new HashMap<>();
    //ViewWrapper的类型标识对应的对象
    private static HashMap<Integer, BaseViewWrapper> creatorHasMap = new HashMap<>();


    // 初始化，添加常用的Creator
    static {
        // Both maps already exist here, since their field initializers come earlier in the class
        // text. The keys used are not contiguous.
        PicassoManager.addCreator(0, new GroupViewWrapper());
        PicassoManager.addCreator(1, new TextViewWrapper());
        PicassoManager.addCreator(2, new ImageViewWrapper());
        PicassoManager.addCreator(3, new ButtonWrapper());
        PicassoManager.addCreator(8, new ListItemViewWrapper());
        PicassoManager.addCreator(9, new ListViewWrapper());
        PicassoManager.addCreator(10, new RefreshViewWrapper());
        PicassoManager.addCreator(11, new ScrollViewWrapper());
        PicassoManager.addCreator(14, new InputViewWrapper());
        PicassoManager.addCreator(15, new IndicatorWrapper());
        PicassoManager.addCreator(16, new AnimationViewWrapper());
        PicassoManager.addCreator(17, new SwitchViewWrapper());
    }

    /*
     *添加creator和键
     */
    public static void addCreator(Integer key, BaseViewWrapper viewCreator) {
        // A repeated key, or a wrapper that is already registered, only produces a log line.
        // Registration still goes ahead.
        if (creatorHasMap.containsKey(key) || creatorHasMap.containsValue(viewCreator)) {
            Log.e("com.dianping.picasso", "Add creater with same viewType key = " + key + "viewCreator" + viewCreator);
        }
        // The last call wins in each map, but an older entry for a reused key or wrapper stays in
        // the other map, so the two maps can disagree.
        creatorHasMap.put(key, viewCreator);
        typeHashMap.put(viewCreator, key);
    }

    public static BaseViewWrapper getViewWrapper(Integer type) {
        // Defaults to one reload-and-retry when the type is missing.
        return getViewWrapper(type, true);
    }

    /**
     * 根据类型标识获取ViewWrapper对象
     *
     * @param type       类型标识
     * @param forceRetry 找不到时是否重新加载后再找一次
     * @return 对应的ViewWrapper，找不到时为null
     */
    public static BaseViewWrapper getViewWrapper(Integer type, boolean forceRetry) {
        BaseViewWrapper ret = creatorHasMap.get(type);
        //如果找不到，重新加载一次。加载后，再找一次
        if (ret == null && forceRetry && AnnotationUtil.reloadViewWrapper(type)) {
            ret = creatorHasMap.get(type);
        }
        return ret;
    }

    public static Integer getViewType(BaseViewWrapper baseViewWrapper) {
        // Returns null for a wrapper that was never registered. Matching uses the wrapper's equals
        // and hashCode.
        return typeHashMap.get(baseViewWrapper);
    }
}
