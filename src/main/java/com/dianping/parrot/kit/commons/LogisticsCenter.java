/*
 * Scans a generated package, instantiates each class whose name ends in _ViewHolder or _Function
 * through its no-argument constructor, and lets each append its models to static lists. After the
 * scan, putBellModel pairs every collected view-holder model with every function-item model to
 * build BellModel entries. init must run before getExtraBellModels returns anything useful. All
 * state is static and shared by every caller; init is synchronized, the getter is not.
 */
package com.dianping.parrot.kit.commons;

import android.content.Context;
import android.util.Log;

import com.dianping.parrot.annotation.model.FunctionItemModel;
import com.dianping.parrot.annotation.model.ViewHolderModel;
import com.dianping.parrot.kit.commons.model.BellModel;
import com.dianping.parrot.kit.template.IFunctionItem;
import com.dianping.parrot.kit.template.IViewHolder;
import com.dianping.parrot.kit.utils.ClassUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LogisticsCenter {

    public static final String BELL_ROOT_PACKAGE = "com.dianping.parrot.kit.generate";
    final static String TAG = LogisticsCenter.class.getSimpleName();

    private static List<ViewHolderModel> viewHolderModels = new ArrayList<>();
    private static List<FunctionItemModel> functionItemModels = new ArrayList<>();
    private static List<BellModel> extraBellModels = new ArrayList<>();

    public synchronized static void init(Context context) {
        try {
            // The class names come from ClassUtils for the generated package and are matched by
            // suffix alone; names with other suffixes are skipped.
            Set<String> routerMap = ClassUtils.getFileNameByPackageName(context, BELL_ROOT_PACKAGE);
            for (String className : routerMap) {
                if (className.endsWith("_ViewHolder")) {
                    // Each matched class needs a public no-argument constructor; any exception
                    // here ends the whole scan in the catch, leaving the lists partly filled and
                    // putBellModel not run.
                    IViewHolder viewHolder = (IViewHolder) (Class.forName(className).getConstructor()
                            .newInstance());
                    viewHolder.loadViewHolder(viewHolderModels);
                } else if (className.endsWith("_Function")) {
                    IFunctionItem functionItem = (IFunctionItem) (Class.forName(className)
                            .getConstructor().newInstance());
                    functionItem.loadFunction(functionItemModels);
                }
            }
            putBellModel();
        } catch (Exception e) {
            Log.e(TAG, "has exception when load view hold and function items");
        }
    }

    private static void putBellModel() {
        // Pairing runs only when both lists are non-empty. For example, 2 view-holder models and 3
        // function items give 6 BellModel.build calls. Each call gets a list holding at most the
        // one function item whose extra name matches case-insensitively, otherwise an empty list;
        // a null from build adds nothing.
        if (viewHolderModels.size() > 0 && functionItemModels.size() > 0) {
            for (ViewHolderModel v : viewHolderModels) {
                for (FunctionItemModel f : functionItemModels) {
                    List<FunctionItemModel> underFunction = new ArrayList<>();
                    if (v.extraName.equalsIgnoreCase(f.getExtraName())) {
                        underFunction.add(f);
                    }
                    BellModel bellModel = BellModel.build(v, underFunction);
                    if (bellModel != null) {
                        extraBellModels.add(bellModel);
                    }
                }
            }
        }
    }

    /**
     * Returns the static list itself, so callers see later additions and share it with every other
     * caller.
     */
    public static List<BellModel> getExtraBellModels() {
        return extraBellModels;
    }
}
