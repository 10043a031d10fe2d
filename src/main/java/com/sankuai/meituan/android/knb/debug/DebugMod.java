/*
 * Keeps a static registry of debug items keyed by integer id, each with an on/off flag, and shows
 * them in a list dialog whose taps are routed to a per-id handler. The static initializer
 * registers four items, and the shared built-in handler toggles the UA and AppMock items. Other
 * code calls onHook at a debug point and gets the item's result only while that item is enabled,
 * otherwise null. Handlers can be registered strongly or weakly, and the strong one wins when both
 * exist. Errors are swallowed unless KNBWebManager.isDebug() is true.
 */
package com.sankuai.meituan.android.knb.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dianping.titansadapter.TitansWebManager;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.android.knb.http.AppMockManager;

import java.lang.ref.WeakReference;

/**
 * 调试点对应的Id及调试面板
 */
public final class DebugMod {

    /**
     * Ids are SparseArray keys, so the dialog lists items in ascending id order.
     */
    public static final int ID_TRANS_UA = 0;// 正、负UA字段替换
    public static final int ID_RELOAD_URL = 1;// 刷新页面
    public static final int ID_COPY_URL = 2;// 复制URL
    public static final int ID_APPMOCK = 3;// AppMock

    public interface IHandler {
        void onClick(int id, Item item);

        String onGetStatus(int id);
    }

    private static final SparseArray<Item> sDebuggers;

    private static final SparseArray<IHandler> sStrongHandlers;
    private static final SparseArray<WeakReference<IHandler>> sWeakHandlers;

    /**
     * Bound to ids 0 and 3 only; ids 1 and 2 have no handler here, so tapping them does nothing
     * until setStrongHandler or setWeakHandler supplies one.
     */
    private static final IHandler sHandler = new IHandler() {

        @Override
        public void onClick(int id, Item item) {
            if (ID_TRANS_UA == id) {
                item.toggle();
            } else if (ID_APPMOCK == id) {
                item.toggle();
                // Copies the new state into AppMockManager so its flag matches what the dialog
                // shows.
                AppMockManager.enbale = item.isEnable;
            }

        }

        @Override
        public String onGetStatus(int id) {
            if (ID_TRANS_UA == id) {
                return "will use: " + TitansWebManager.ua();
            }
            // Null makes showItemsDialog fall back to the item's own on/off text.
            return null;
        }

    };

    static {
        // Created before any addDebugger call, which writes into sDebuggers and sStrongHandlers.
        sStrongHandlers = new SparseArray<>();
        sWeakHandlers = new SparseArray<>();
        sDebuggers = new SparseArray<>();

        try {
            //UA字段转换
            addDebugger(ID_TRANS_UA, new Item("TitansX/TitansNoX UA转换") {
                        // Once set to a non-empty value, every later call returns it and ignores
                        // args, so the swap is computed only once.
                        String usingUA;

                        @Override
                        public <T> T onHook(Class<T> retClass, Object... args) {
                            if (!TextUtils.isEmpty(usingUA))
                                return retClass.cast(usingUA);
                            // The first argument must be the current UA string; one containing
                            // TitansX comes back with TitansNoX and vice versa, and a string with
                            // neither marker is cached unchanged.
                            String value = (String) args[0];
                            if (value.contains("TitansX")) {
                                value = value.replaceAll("TitansX", "TitansNoX");
                            } else if (value.contains("TitansNoX")) {
                                value = value.replaceAll("TitansNoX", "TitansX");
                            }
                            usingUA = value;
                            return retClass.cast(value);
                        }

                    },
                    sHandler);
            addDebugger(ID_RELOAD_URL, new Item("刷新"), null);
            addDebugger(ID_COPY_URL, new Item("复制URL"), null);
            addDebugger(ID_APPMOCK, new Item("AppMock"), sHandler);
        } catch (Throwable e) {
            if (KNBWebManager.isDebug()) {
                throw e;
            }
        }
    }

    public static void setStrongHandler(int id, IHandler handler) {
        sStrongHandlers.put(id, handler);
    }

    public static void setWeakHandler(int id, IHandler handler) {
        sWeakHandlers.put(id, new WeakReference<>(handler));
    }

    /**
     * The strong handler wins; a weak one may already be collected, which yields null.
     */
    private static IHandler getDebugHandler(int id) {
        IHandler debugger = sStrongHandlers.get(id);
        if (debugger == null) {
            WeakReference<IHandler> weak = sWeakHandlers.get(id);
            debugger = (weak != null) ? weak.get() : null;
        }
        return debugger;
    }

    /**
     * A repeated id replaces the earlier item, and a null handler leaves any handler already set
     * for that id in place.
     */
    private static void addDebugger(int id, Item item, IHandler handler) {
        sDebuggers.put(id, item);
        if (handler != null) {
            DebugMod.setStrongHandler(id, handler);
        }
    }

    /**
     * 调试点,若开启了,则获取到对应的调试功能的返回值
     *
     * @param id       对应调试id
     * @param retClass 返回的调试信息的类型
     * @param args     参数
     * @return 若未开启返回null
     */
    public static <T> T onHook(int id, Class<T> retClass, Object... args) {
        // Unknown or disabled ids return null, as does an exception outside debug mode.
        try {
            Item item = sDebuggers.get(id);
            if (item != null) {
                if (item.isEnable) {
                    return item.onHook(retClass, args);
                }
            }
        } catch (Throwable e) {
            if (KNBWebManager.isDebug()) {
                throw e;
            }
        }
        return null;
    }

    public static boolean isEnable(int id) {
        Item item = sDebuggers.get(id);
        if (item == null) {
            return false;
        }
        return item.isEnable;
    }

    /**
     * 弹出对应ctx的对话框
     */
    public static void showItemsDialog(Activity ctx) {
        if (ctx == null) {
            if (KNBWebManager.isDebug()) {
                throw new NullPointerException();
            }
            return;
        }
        // Each row is the title plus a status line; the handler's status takes priority over
        // Item.getStatus, and an empty status drops the second line.
        String[] items = new String[sDebuggers.size()];
        StringBuilder title = new StringBuilder();
        for (int index = 0; index < items.length; index++) {
            if (index > 0) {
                // Clears the builder reused from the previous row.
                title.delete(0, title.length());//重用
            }
            Item item = sDebuggers.valueAt(index);
            title.append(item.title);
            int key = sDebuggers.keyAt(index);
            IHandler handler = DebugMod.getDebugHandler(key);
            String info = null;
            if (handler != null) {
                info = handler.onGetStatus(key);
            }
            if (info == null) {
                info = sDebuggers.valueAt(index).getStatus();
            }
            if (!TextUtils.isEmpty(info)) {
                title.append('\n').append(info);
            }
            items[index] = title.toString();
        }

        new AlertDialog.Builder(ctx)
                .setTitle("调试面板")
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row index equals the registry index because rows were built in
                        // valueAt order, so the registry must not change while the dialog is open.
                        int id = sDebuggers.keyAt(which);
                        IHandler debugger = DebugMod.getDebugHandler(id);
                        if (debugger != null) {
                            debugger.onClick(id, sDebuggers.valueAt(which));
                        }
                    }
                })
                .show();
    }

    /**
     * Subclasses override onHook to produce a debug value; the base returns null.
     */
    public static class Item {
        final String title;

        Item(String title) {
            this.title = title;
        }

        /**
         * Starts false, so every item begins off.
         */
        boolean isEnable;

        public final boolean toggle() {
            isEnable = !isEnable;
            return isEnable;
        }

        <T> T onHook(Class<T> retClass, Object... args) {
            return null;
        }

        public String getStatus() {
            return isEnable ? "开" : "关";
        }
    }
}
