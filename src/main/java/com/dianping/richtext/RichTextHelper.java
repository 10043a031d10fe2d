/*
 * Reads Android system properties through reflection when first used, and sets two public flags.
 * isFlyme is set for Flyme builds. needHandleBoldFontStyle is set for EMUI major version 4 or
 * above, or Flyme major version 6 or above. getInstance creates the single instance on its first
 * call and reuses it afterwards; no synchronization is used.
 */
package com.dianping.richtext;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class RichTextHelper {
    /**
     * 是否需要处理粗体字样式
     */
    public boolean needHandleBoldFontStyle = false;

    /**
     * 是否flyme系统
     */
    public boolean isFlyme = false;

    public static RichTextHelper instance = null;

    private static final String KEY_EMUI_VERSION_CODE = "ro.build.version.emui";
    private static final String KEY_FLYME_ID_FALG_KEY = "ro.build.display.id";
    private static final String KEY_FLYME_ID_FALG_VALUE_KEYWORD = "Flyme";

    private RichTextHelper() {
        init();
    }

    public static RichTextHelper getInstance() {
        if(instance == null){
            instance = new RichTextHelper();
        }
        return instance;
    }

    private void init() {
        try {
            // SystemProperties is not public SDK API, so its static get(String) is looked up and
            // invoked reflectively, with the class object as the ignored receiver.
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method getMethod = classType.getDeclaredMethod("get", new Class<?>[] { String.class });
            /**
             * 通过反射获华为的ro.build.version.emui字段
             */
            String emuiVersion = (String) getMethod.invoke(classType, new Object[] { KEY_EMUI_VERSION_CODE });

            if (TextUtils.isEmpty(emuiVersion)==false && !TextUtils.isEmpty(emuiVersion)) {
                String [] strs = emuiVersion.split("_");
                if(strs.length>=2){
                    // Only the first character after the first underscore is parsed. For example,
                    // a value of form X_4.1 gives stage 4 and sets the flag.
                    int stage = Integer.parseInt(strs[1].substring(0,1));
                    if(stage >= 4){
                        needHandleBoldFontStyle = true;
                    }
                }
            }

            /**
             * flyme的处理
             * */
            String flymeName = (String)getMethod.invoke(classType, new Object[] { KEY_FLYME_ID_FALG_KEY });
            if(!TextUtils.isEmpty(flymeName) && flymeName.contains(KEY_FLYME_ID_FALG_VALUE_KEYWORD)){
                isFlyme = true;
                // The second space-separated word gives the stage. For example, "Flyme 6.1" gives
                // stage 6, which sets the bold flag.
                String [] strs = flymeName.split(" ");
                if(strs.length >= 2){
                    int stage = Integer.parseInt(strs[1].substring(0,1));
                    if(stage >= 6){
                        needHandleBoldFontStyle = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
