/*
 * Keeps the process-wide registry of bridge modules, keyed by name, and a cache of model decoders,
 * keyed by class. initMappings registers the built-in modules and then the entries in the asset
 * mapping files. invokeBridgeMethod finds a module by name and, on a miss, asks MappingUtils to
 * load it from the cached mapping. decodePCSModel reads archived values into annotated model
 * classes, including nested arrays. Both maps are concurrent so registration and lookup can run on
 * different threads.
 */
package com.dianping.picassocontroller.annotation;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.jscore.Value;
import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.PicassoViewMap;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picassocontroller.module.BroadcastModule;
import com.dianping.picassocontroller.module.ModalModule;
import com.dianping.picassocontroller.module.NavigatorModule;
import com.dianping.picassocontroller.module.NetworkModule;
import com.dianping.picassocontroller.module.PickerModule;
import com.dianping.picassocontroller.module.StatusBarModule;
import com.dianping.picassocontroller.module.StorageModule;
import com.dianping.picassocontroller.module.TimerModule;
import com.dianping.picassocontroller.module.VCModule;
import com.dianping.picassocontroller.vc.PCSHost;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 桥模块的注册、调用，以及桥模型的解析
 */
public class AnnotationUtil {
    private static Map<Class, ModelInfo> modelInfoMap = new ConcurrentHashMap<>();
    static Map<String, ModuleInfo> modules = new ConcurrentHashMap<>();

    /**
     * 初始化mapping
     */
    public static void initMappings(Context context) {
        // Module mappings load first because that step also registers the default modules, and
        // file entries with an already-registered name are skipped.
        MappingUtils.loadModuleMappingFiles(context);
        MappingUtils.loadViewMappingFiles(context);
    }

    /**
     * 按映射表重新加载指定类型的view
     */
    public static boolean reloadViewWrapper(int viewType) {
        boolean reValue = true;
        try {
            // Loads the view mapping on demand if nothing is cached yet, using the global context.
            if(MappingUtils.sCachedViewMapping.size()==0) {
                MappingUtils.loadViewMappingFiles(PicassoEnvironment.globalContext);
            }
            String className = MappingUtils.sCachedViewMapping.get(String.valueOf(viewType));
            // A type absent from the mapping, a missing class or a class that is not a
            // BaseViewWrapper all throw here and end in a false return.
            Class<?> clz = Class.forName(className);
            PicassoViewMap.addCreator(viewType, (BaseViewWrapper) clz.newInstance());
        } catch (Exception e) {
            e.printStackTrace();
            reValue = false;
        }
        return reValue;
    }

    /**
     * Registers the built-in modules under their annotation or class names, before any
     * mapping-file entries.
     */
    static void registerDefaultModuleClass() {
        innerRegisterModuleClass(BroadcastModule.class);
        innerRegisterModuleClass(ModalModule.class);
        innerRegisterModuleClass(NavigatorModule.class);
        innerRegisterModuleClass(NetworkModule.class);
        innerRegisterModuleClass(StorageModule.class);
        innerRegisterModuleClass(TimerModule.class);
        innerRegisterModuleClass(VCModule.class);
        innerRegisterModuleClass(StatusBarModule.class);
        innerRegisterModuleClass(PickerModule.class);
    }

    public static void innerRegisterModuleClass(String moduleName,Class clazz){
        // Classes without @PCSBModule are ignored without any error.
        PCSBModule annotation = (PCSBModule) clazz.getAnnotation(PCSBModule.class);
        if (annotation != null) {
            // The name is chosen in order: the explicit argument, then the annotation's name, then
            // the last dot-separated part of the class name. For example, com.a.TimerModule with
            // both empty becomes "TimerModule".
            String name=moduleName;
            if(TextUtils.isEmpty(name)){
                name = annotation.name();
                if (TextUtils.isEmpty(name)) {
                    String[] subs = clazz.getName().split("\\.");
                    if (subs != null && subs.length > 0) {
                        name = subs[subs.length - 1];
                    }
                }
            }

            ModuleInfo moduleInfo = new ModuleInfo(clazz);
            moduleInfo.stringify = annotation.stringify();
            // A later registration under the same name replaces the earlier module.
            modules.put(name, moduleInfo);
            // Only public member classes that carry @PCSModel get decoders cached up front; other
            // model classes are cached lazily by decodePCSModel.
            Class[] classes = clazz.getClasses();
            for (Class s : classes) {
                PCSModel pcsModel = (PCSModel) s.getAnnotation(PCSModel.class);
                if (pcsModel != null) {
                    modelInfoMap.put(s, new ModelInfo(s));
                }
            }
        }
    }

    public static void innerRegisterModuleClass(Class clazz) {
        innerRegisterModuleClass(null,clazz);
    }

    public static JSONObject collectAllBridges() {
        JSONBuilder builder = new JSONBuilder();
        Iterator<String> names = modules.keySet().iterator();
        String name;
        ModuleInfo moduleInfo;
        while (names.hasNext()) {
            name = names.next();
            moduleInfo = modules.get(name);
            // Skips names whose entry was removed between reading the key set and the lookup.
            if (moduleInfo != null) {
                builder.put(name, moduleInfo.getModuleObject());
            }
        }
        return builder.toJSONObject();
    }

    public static Value invokeBridgeMethod(PCSHost host, String module, String method, Value data, String callback) {
        ModuleInfo moduleInfo = modules.get(module);
        // On a miss, loads the module class named in the cached mapping file and looks it up
        // again.
        if(moduleInfo==null&&MappingUtils.reloadModuleClass(module)){
            moduleInfo=modules.get(module);
        }
        // An unknown module yields a false Value instead of an exception.
        return moduleInfo==null?new Value(false):moduleInfo.invokeMethod(host, method, data, callback);
    }

    public static <T> T decodePCSModel(Unarchived unarchived, Class<T> clz){
        T reValue=null;
        // Peeks at the type marker without consuming it, so the chosen branch can read the value
        // itself.
        byte b = unarchived.peek();
        if(b == 78){
            // 'N'：空值，返回 null
        }else if (b == 65 && clz.isArray()) {
            // The element count is read first, then each element is decoded recursively with the
            // component type, so arrays of arrays also work. If an ArchiveException occurs during
            // the loop, a partly filled array is returned.
            Class<?> componentClz = clz.getComponentType();
            try {
                int len = unarchived.readMemberHash16();
                reValue = (T) Array.newInstance(componentClz, len);
                for (int i = 0; i < len; i++) {
                    Array.set(reValue, i, decodePCSModel(unarchived, componentClz));
                }
            } catch (ArchiveException e) {
                e.printStackTrace();
            }
        } else if (b == 79) {
            // Builds and caches a ModelInfo the first time a class is decoded. Any other marker,
            // or 65 with a non-array class, returns null.
            ModelInfo<T> modelInfo = modelInfoMap.get(clz);
            if (modelInfo != null) {
                reValue = modelInfo.transform(unarchived);
            } else {
                modelInfo = new ModelInfo<>(clz);
                modelInfoMap.put(clz, modelInfo);
                reValue = modelInfo.transform(unarchived);
            }
        }
        return reValue;
    }
}
