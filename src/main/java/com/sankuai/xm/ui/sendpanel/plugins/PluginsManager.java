/*
 * Keeps one process-wide registry of send-panel plugins: built-in ones created in the constructor,
 * custom ones registered per session type, and the list of types each session type actually shows.
 * Callers register custom plugins with registerPluginType, choose types with installPlugins, then
 * read them back through getPluginTypes or getAllPlugins. Both readers go through
 * getCurrentChannelPluginTypes. When no types have been installed for a session type, that helper
 * builds and caches the built-in types plus the registered custom types. A registration made after
 * that first read is therefore not seen until installPlugins runs again.
 */
package com.sankuai.xm.ui.sendpanel.plugins;

import android.content.Context;
import android.support.annotation.NonNull;

import com.sankuai.xm.chatkit.panel.entity.Plugin;
import com.sankuai.xm.chatkit.util.UILog;
import com.sankuai.xm.chatkit.util.UiUtils;
import com.sankuai.xm.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginsManager {
    /**
     * Held in a volatile field so the double-checked locking in getInstance publishes a fully
     * constructed instance.
     */
    private static volatile PluginsManager sPluginsManager;

    /**
     * Built-in types in the order the constructor adds them: VIDEO (only when video is supported),
     * LINK, CALENDAR, CAMERA, PHOTO, FILE. This order carries through to the fallback lists and to
     * the order of getAllPlugins.
     */
    private final ArrayList<Integer> mDefaultPluginsTypes = new ArrayList<>();
    // 为各插件提供统一的实现
    private final Map<Integer, PluginDetail> mDefaultPluginsMap = new HashMap<>();
    // 当前会话所使用的插件, 不一定和注册的插件等同, 在初始化界面时设定
    private final Map<Short, ArrayList<Integer>> mCurrentChannelPluginTypes = new HashMap<>();
    // 当前频道注册的自定义插件
    private final Map<Short, HashMap<Integer, PluginDetail>> mCustomPluginsMap = new HashMap<>();
    // 当前频道注册的自定义插件类型
    private final Map<Short, ArrayList<Integer>> mRegisteredCustomPluginsTypes = new HashMap<>();

    public class PluginType{
        public static final int CALENDAR = 1;
        public static final int CAMERA = 2;
        public static final int FILE = 3;
        public static final int LINK = 4;
        public static final int PHOTO = 5;
        public static final int VIDEO = 6;

        /**
         * Custom plugin types must be above CUSTOMIZE_BEGIN and at most CUSTOMIZE_END, so 101
         * through 200. The built-in values 1 to 6 fall outside that range, and registerPluginType
         * never accepts them.
         */
        private static final int CUSTOMIZE_BEGIN = 100;
        private static final int CUSTOMIZE_END = 200;
    }

    /**
     * Each built-in entry pairs a localized name, a selector icon and a factory whose tag is the
     * type number as a string, for example "2" for CAMERA.
     */
    private PluginsManager(Context context) {
        // Without video support the VIDEO type is absent from both default collections, so
        // installPlugins drops a request for it as unknown.
        if (UiUtils.isSupportVideo()) {
            mDefaultPluginsMap.put(PluginType.VIDEO, new PluginDetail(context.getResources().getString(R.string.chat_app_plugin_video),
                    R.drawable.chat_ic_plugin_video_selector, new PluginsInteractFragmentFactory() {
                @Override
                public AbstractPluginFragment create() {
                    return new VideoPluginInteractFragment();
                }

                @Override
                public String getTag() {
                    return String.valueOf(PluginType.VIDEO);
                }
            }, PluginType.VIDEO));
            mDefaultPluginsTypes.add(PluginType.VIDEO);
        }

        mDefaultPluginsMap.put(PluginType.LINK, new PluginDetail(context.getResources().getString(R.string.chat_app_plugin_link),
                R.drawable.chat_ic_plugin_link_selector, new PluginsInteractFragmentFactory() {
            @Override
            public AbstractPluginFragment create() {
                return new LinkPluginInteractFragment();
            }

            @Override
            public String getTag() {
                return String.valueOf(PluginType.LINK);
            }
        }, PluginType.LINK));
        mDefaultPluginsTypes.add(PluginType.LINK);

        mDefaultPluginsMap.put(PluginType.CALENDAR, new PluginDetail(context.getResources().getString(R.string.chat_app_plugin_calendar),
                R.drawable.chat_ic_plugin_calendar_selector, new PluginsInteractFragmentFactory() {
            @Override
            public AbstractPluginFragment create() {
                return new CalendarPluginInteractFragment();
            }

            @Override
            public String getTag() {
                return String.valueOf(PluginType.CALENDAR);
            }
        }, PluginType.CALENDAR));
        mDefaultPluginsTypes.add(PluginType.CALENDAR);

        mDefaultPluginsMap.put(PluginType.CAMERA, new PluginDetail(context.getResources().getString(R.string.chat_app_plugin_camera),
                R.drawable.chat_ic_plugin_camera_selector, new PluginsInteractFragmentFactory() {
            @Override
            public AbstractPluginFragment create() {
                return new CameraPluginInteractFragment();
            }

            @Override
            public String getTag() {
                return String.valueOf(PluginType.CAMERA);
            }
        }, PluginType.CAMERA));
        mDefaultPluginsTypes.add(PluginType.CAMERA);

        mDefaultPluginsMap.put(PluginType.PHOTO, new PluginDetail(context.getResources().getString(R.string.chat_app_plugin_photo),
                R.drawable.chat_ic_plugin_photo_selector, new PluginsInteractFragmentFactory() {
            @Override
            public AbstractPluginFragment create() {
                return new PhotoPluginInteractFragment();
            }

            @Override
            public String getTag() {
                return String.valueOf(PluginType.PHOTO);
            }
        }, PluginType.PHOTO));
        mDefaultPluginsTypes.add(PluginType.PHOTO);

        mDefaultPluginsMap.put(PluginType.FILE, new PluginDetail(context.getResources().getString(R.string.chat_app_plugin_file),
                R.drawable.chat_ic_plugin_file_selector, new PluginsInteractFragmentFactory() {
            @Override
            public AbstractPluginFragment create() {
                return new FilePluginInteractFragment();
            }

            @Override
            public String getTag() {
                return String.valueOf(PluginType.FILE);
            }
        }, PluginType.FILE));
        mDefaultPluginsTypes.add(PluginType.FILE);
    }

    /**
     * The context is used only by the call that creates the instance. Later calls ignore it, and
     * the plugin names are read from its resources only once.
     */
    public static PluginsManager getInstance(Context context) {
        if (null == sPluginsManager) {
            synchronized (PluginsManager.class) {
                if (null == sPluginsManager) {
                    sPluginsManager = new PluginsManager(context);
                }
            }
        }
        return sPluginsManager;
    }

    /**
     * Bounds check for custom keys: 100 is rejected, 101 and 200 are accepted, and 201 is
     * rejected.
     */
    private boolean isAvailableType(final int type) {
        return (type > PluginType.CUSTOMIZE_BEGIN) && (type <= PluginType.CUSTOMIZE_END);
    }

    /**
     * 注册新插件, 在创建 Activity 或者 Fragment 时, 优先调用此方法注册当前会话需要的插件
     *
     * @param pluginDetailHashMap 需要注册的插件信息
     */
    public void registerPluginType(final short SType, final HashMap<Integer, PluginDetail> pluginDetailHashMap) {
        // Filtered copy of the caller's map. Entries outside the custom range, or with a null
        // detail, are dropped.
        final HashMap<Integer, PluginDetail> addMap = new HashMap<>();
        for (int key : pluginDetailHashMap.keySet()) {
            PluginDetail pluginDetail = pluginDetailHashMap.get(key);
            if (isAvailableType(key) && (null != pluginDetail)) {
                addMap.put(key, pluginDetail);
            }
        }

        // A non-empty result replaces any earlier registration for this session type in both
        // custom maps. If every entry was filtered out, the earlier registration stays as it was.
        if (!addMap.isEmpty()) {
            mCustomPluginsMap.put(SType, addMap);
            mRegisteredCustomPluginsTypes.put(SType, new ArrayList<>(addMap.keySet()));
        }
    }

    /**
     * 通过插件类型设定当前会话需要使用的插件
     *
     * @param SType   会话类型
     * @param plugins 需要开启的插件
     */
    public void installPlugins(final short SType, final int... plugins) {
        // Requested types are kept in the given order, duplicates included. A type counts only if
        // it is built in or registered as custom for this session type.
        final ArrayList<Integer> currentPluginTypes = new ArrayList<>();
        if ((null != plugins) && (0 != plugins.length)) {
            HashMap<Integer, PluginDetail> customMap = mCustomPluginsMap.get(SType);
            for (final int plugin : plugins) {
                UILog.d("PluginsManager.installPlugins plugin:" + plugin);
                PluginDetail pluginDetail = mDefaultPluginsMap.get(plugin);
                if (null != pluginDetail) {
                    currentPluginTypes.add(plugin);
                } else {
                    if ((null != customMap) && (null != (pluginDetail = customMap.get(plugin)))) {
                        currentPluginTypes.add(plugin);
                    }
                }
            }

            // If nothing requested was recognised, for example installPlugins(s, 999), the session
            // falls back to all built-in types followed by its registered custom types. This is
            // the same list used below for null or empty input.
            if (currentPluginTypes.size() == 0) {
                currentPluginTypes.addAll(mDefaultPluginsTypes);
                ArrayList<Integer> types = mRegisteredCustomPluginsTypes.get(SType);
                if (null != types) {
                    currentPluginTypes.addAll(types);
                }
            }
            // This replaces any earlier installed list, including one cached by
            // getCurrentChannelPluginTypes.
            mCurrentChannelPluginTypes.put(SType, currentPluginTypes);
        } else {
            UILog.e("PluginsManager.installPlugins's param is invalid");
            currentPluginTypes.addAll(mDefaultPluginsTypes);
            ArrayList<Integer> types = mRegisteredCustomPluginsTypes.get(SType);
            if (null != types) {
                currentPluginTypes.addAll(types);
            }
            mCurrentChannelPluginTypes.put(SType, currentPluginTypes);
        }
    }

    /**
     * 获取当前会话使用的插件
     *
     * @param SType 会话类型
     * @return 对应的插件
     */
    public ArrayList<Integer> getPluginTypes(final short SType) {
        // Returns the stored list itself, not a copy, so changes the caller makes alter what
        // getAllPlugins returns later.
        return getCurrentChannelPluginTypes(SType);
    }

    /**
     * 获取指定 SType 会话可使用的所有插件
     *
     * @param SType 会话类型
     * @return 对应的插件
     */
    public List<Plugin> getAllPlugins(final short SType) {
        ArrayList<Integer> currentPluginTypes = getCurrentChannelPluginTypes(SType);
        HashMap<Integer, PluginDetail> customMap = mCustomPluginsMap.get(SType);
        List<Plugin> list;
        if (null != mDefaultPluginsMap) {
            list = new ArrayList<>();
            // Each type is resolved against the built-in map first, then against this session
            // type's custom map. A type found in neither is skipped, such as a custom type whose
            // registration was later replaced.
            for (int type : currentPluginTypes) {
                PluginDetail plugin = mDefaultPluginsMap.get(type);
                if (null != plugin) {
                    list.add(plugin);
                } else {
                    if ((null != customMap) && (null != (plugin = customMap.get(type)))) {
                        list.add(plugin);
                    }
                }
            }
        } else {
            list = new ArrayList<>();
        }
        return list;
    }

    @NonNull
    private ArrayList<Integer> getCurrentChannelPluginTypes(short SType) {
        // On first access without an installed list, the fallback list is built and stored. Later
        // registerPluginType calls for this session type therefore do not change it.
        ArrayList<Integer> currentPluginTypes = mCurrentChannelPluginTypes.get(SType);
        if (null == currentPluginTypes) {
            currentPluginTypes = new ArrayList<>();
            currentPluginTypes.addAll(mDefaultPluginsTypes);
            ArrayList<Integer> customTypes = mRegisteredCustomPluginsTypes.get(SType);
            if (null != customTypes) {
                currentPluginTypes.addAll(customTypes);
            }
            mCurrentChannelPluginTypes.put(SType, currentPluginTypes);
        }
        return currentPluginTypes;
    }
}
