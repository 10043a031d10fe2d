/*
 * Exposes the PCSBMethod-annotated public methods of one module class to script bridge calls. The
 * constructor creates one instance shared by every call and maps each bridge name to its method;
 * getModuleObject reports those names and the stringify flag, and invokeMethod picks arguments by
 * the method's parameter count, calls it reflectively and wraps the result in a Value.
 */
package com.dianping.picassocontroller.annotation;

import android.text.TextUtils;

import com.dianping.jscore.Value;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleInfo {

    /**
     * 将Module类中PCS的方法，加入到map，方便后面调用时候甄别是否存在该方法
     */
    private Class clz;
    private Map<String, Method> methodMap = new HashMap<>();
    private Object instance;
    /**
     * Never set inside this class; whatever a caller assigns is reported unchanged by
     * getModuleObject.
     */
    public boolean stringify = false;

    public ModuleInfo(Class clz) {
        this.clz = clz;
        try {
            // If construction fails, instance stays null and only static bridge methods can run
            // without an exception.
            this.instance = clz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //收集带PCSBMethod注解的方法，注解未指定名称时使用方法名
        Method[] methods = clz.getMethods();
        if (methods != null) {
            for (Method method : methods) {
                PCSBMethod pcsbMethod = method.getAnnotation(PCSBMethod.class);
                if (pcsbMethod != null) {
                    if (TextUtils.isEmpty(pcsbMethod.name())) {
                        methodMap.put(method.getName(), method);
                    } else {
                        methodMap.put(pcsbMethod.name(), method);
                    }
                }
            }
        }
    }

    /**
     * 返回module信息，包括方法列表、是否序列化等
     */
    public JSONObject getModuleObject() {
        JSONObject jsonObject = new JSONObject();

        //获取方法列表
        JSONArray jsonArray = new JSONArray();
        // Names come in HashMap key order, so the listed order is not fixed.
        for (String method : methodMap.keySet()) {
            jsonArray.put(method);
        }

        try {
            jsonObject.put("methods", jsonArray);
            jsonObject.put("stringify", stringify);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /*
     * 动态执行method时，
     * value是参数，
     * callbackId用于回调时找到js中注册的方法
     */
    public Value invokeMethod(PCSHost host, String method, Value value, String callbackId) {
        Value ret = null;
        Method executeMethod = methodMap.get(method);

        if (executeMethod == null) {
            ret = new Value(false);
        } else {
            //获取参数类型
            Class[] clazz = executeMethod.getParameterTypes();
            try {
                Object object = null;
                if (clazz.length <= 0) {
                    object = executeMethod.invoke(this.instance);
                } else if (clazz.length == 1) {
                    object = executeMethod.invoke(this.instance, host);
                } else {
                    Object valueTmp;
                    // The second parameter's declared type picks the conversion: Value passes
                    // through, JSON types are parsed from value.string(), and anything else is
                    // decoded as a model.
                    if (clazz[1] == Value.class) {
                        valueTmp = value;
                    } else if (clazz[1] == JSONObject.class) {
                        valueTmp = new JSONObject(value.string());
                    } else if (clazz[1] == JSONArray.class) {
                        valueTmp = new JSONArray(value.string());
                    } else {
                        valueTmp = AnnotationUtil.decodePCSModel(value.getUnarchived(), clazz[1]);
                    }

                    if (clazz.length == 2) {
                        object = executeMethod.invoke(this.instance, host, valueTmp);
                    } else {
                        //存在callback情况
                        object = executeMethod.invoke(this.instance, host, valueTmp, new PCSCallback(host.getHostId(), callbackId));
                    }
                }
                // Only these six result types are carried back; any other result, such as null
                // from a void method or a Long, becomes true.
                if (object instanceof Value) {
                    ret = (Value) object;
                } else if (object instanceof String) {
                    ret = new Value((String) object);
                } else if (object instanceof Integer) {
                    ret = new Value(((Integer) object).intValue());
                } else if (object instanceof Float) {
                    ret = new Value(((Float) object).floatValue());
                } else if (object instanceof Double) {
                    ret = new Value(((Double) object).doubleValue());
                } else if (object instanceof Boolean) {
                    ret = new Value(((Boolean) object).booleanValue());
                } else {
                    ret = new Value(true);
                }
            } catch (Exception e) {
                ret = new Value(false);
                e.printStackTrace();
            }
        }
        return ret;
    }
}
