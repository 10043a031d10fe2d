/*
 * Keeps a lazily created shared map from a name to a message-type enum constant, filled from
 * generated enums whose class names end with MessageTypeGenerate. get swaps a caller's type for
 * the generated constant that has the same getName result, so generated enums override built-in
 * ones by name. When nothing was loaded, every type passes through unchanged.
 */
package com.dianping.parrot.kit.commons;

import android.text.TextUtils;
import android.util.Log;

import com.dianping.parrot.kit.commons.interfaces.IMsgType;
import com.dianping.parrot.kit.utils.ClassUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MessageTypeProxy {

    private final static String TAG = MessageTypeProxy.class.getSimpleName();
    /**
     * Keyed by the string each constant's getName returns; a later constant with the same name
     * replaces the earlier entry.
     */
    Map<String, IMsgType> extraEnums = new HashMap<>();
    static volatile MessageTypeProxy instance;
    private static final String FLAG_TYPE = "MessageTypeGenerate";

    public MessageTypeProxy() {
        try {
            // Reads BellKit.context, so that context must be set before the first getInstence
            // call.
            Set<String> pageNames = ClassUtils.getFileNameByPackageName(BellKit.context,
                    "com.dianping.parrot.kit.generate");
            if (pageNames != null && pageNames.size() > 0) {
                for (String name : pageNames) {
                    if (!TextUtils.isEmpty(name) && name.endsWith(FLAG_TYPE)) {
                        Class clz = Class.forName(name);
                        Method method = clz.getMethod("getName");
                        // Each matching class is treated as an IMsgType enum, and getName is found
                        // and invoked reflectively. Any exception stops loading the remaining
                        // classes but keeps the entries already stored.
                        IMsgType obj[] = (IMsgType[]) clz.getEnumConstants();
                        for (IMsgType item : obj) {
                            extraEnums.put((String) method.invoke(item), item);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "has no generate Enum . Will  use default");
        }
    }

    /**
     * Double-checked locking on a volatile field makes getInstence build the shared instance at
     * most once.
     */
    public static MessageTypeProxy getInstence() {
        if (instance == null) {
            synchronized (MessageTypeProxy.class) {
                if (instance == null) {
                    instance = new MessageTypeProxy();
                }
            }
        }
        return instance;
    }

    public boolean isHasExtra() {
        return extraEnums.size() > 0;
    }


    /**
     * Example: if a generated constant's getName is "text", any IMsgType named "text" maps to that
     * generated constant; a null argument returns null.
     */
    public IMsgType get(IMsgType em) {
        if (em == null) {
            return null;
        }
        if (isHasExtra()) {
            IMsgType existIMsgType = extraEnums.get(em.getName());
            if (existIMsgType != null) {
                return existIMsgType;
            }
        }
        return em;
    }


}
