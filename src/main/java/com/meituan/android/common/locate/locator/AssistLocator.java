/*
 * Loads one of three assist location implementations by class name through reflection. It
 * configures the implementation with the context, the option and this object as listener, then
 * starts and stops it through reflective calls. initOption must succeed first; until then
 * startLocate and stopLocate only log. Locations the implementation reports are tagged in their
 * extras and forwarded through notifyLocatorMsg.
 */
package com.meituan.android.common.locate.locator;

import android.content.Context;
import android.os.Bundle;

import com.meituan.android.common.locate.MarsAssistOption;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.OnAssistLocationListener;
import com.meituan.android.common.locate.util.LogUtils;

import java.lang.reflect.Method;

public class AssistLocator extends AbstractLocator implements OnAssistLocationListener {

    /**
     * Set once in the constructor; if it is null, initOption refuses to load anything.
     */
    private Context mContext;
    /**
     * Both this and clazzInstance are filled by initOption; startLocate and stopLocate act only
     * when both are non-null.
     */
    private Class<?> holderClass;
    private Object clazzInstance;

    private static final String ENTRY_AMAP_CLASS_NAME = "com.meituan.locate.assist.mars_amap.MarsAmapLocator";
    private static final String ENTRY_TENCENT_CLASS_NAME = "com.meituan.locate.assist.mars_tencent.MarsTencentLocator";
    private static final String ENTRY_BAIDU_CLASS_NAME = "com.meituan.locate.assist.mars_baidu.MarsBaiduLocator";
    private static final String TAG = "AssistLocator ";


    public AssistLocator(Context context) {
        mContext = context;
    }



    public boolean initOption(MarsAssistOption option)
    {
        if (mContext == null){
            LogUtils.d("AssistLocator assist locator context is null!");
            return false;
        }

        // Any exception in this block is logged and turned into a false return, including a
        // missing class, a null option or type, or a failing reflective call.
        try {
            String type = option.getLocateType();
            switch(type){
                case "assist_type_amap":
                    holderClass = Class.forName(ENTRY_AMAP_CLASS_NAME);
                    break;
                case "assist_type_tencent":
                    holderClass = Class.forName(ENTRY_TENCENT_CLASS_NAME);
                    break;
                case "assist_type_baidu":
                    holderClass = Class.forName(ENTRY_BAIDU_CLASS_NAME);
                    break;
                // An unknown type leaves holderClass as it was; if that is null, newInstance
                // throws and the catch returns false.
                default:
                    break;
            }
            // 通过反射加载对应的辅助定位实现
            clazzInstance = holderClass.newInstance();
            // The loaded class must expose public init(Context), setOption(MarsAssistOption) and
            // setOnAssistLocationListener(OnAssistLocationListener) methods, which are called in
            // this order.
            Method initMethod = holderClass.getMethod("init", new Class[]{Context.class});
            initMethod.invoke(clazzInstance,new Object[]{mContext});
            Method setOptionMethod = holderClass.getMethod("setOption", new Class[]{MarsAssistOption.class});
            setOptionMethod.invoke(clazzInstance,new Object[]{option});
            Method setListenerMethod = holderClass.getMethod("setOnAssistLocationListener", new Class[]{OnAssistLocationListener.class});
            // Registering this object routes the implementation's results into
            // onAssistLocationChanged.
            setListenerMethod.invoke(clazzInstance, new Object[]{this});
        }catch (Exception e) {
            LogUtils.d("AssistLocator assist locator init failed! " + e.getMessage());
            return false;
        }
        LogUtils.d("AssistLocator assist locator init success " + option.getLocateType() +" "+ option.getLocationMode()+" "+ option.getInterval());
        return true;
    }

    public void startLocate()
    {
        if (holderClass != null && clazzInstance != null) {
            try {
                // Looks up a public no-argument startLocate method; a missing method or an
                // exception it throws is logged, not rethrown.
                Method startLocateMethod = holderClass.getMethod("startLocate");
                startLocateMethod.invoke(clazzInstance);
                LogUtils.d("AssistLocator assist locator start locate");
            } catch (Exception e) {
                LogUtils.d(TAG + e.getMessage());
            }
        }else{
                LogUtils.d(TAG+" holderClass or clazzInstance is null");

        }
    }

    public void stopLocate()
    {
        if (holderClass != null && clazzInstance != null) {
            try {
                // Mirrors startLocate: failures are only logged, so stopping never throws to the
                // caller.
                Method stopLocateMethod = holderClass.getMethod("stopLocate");
                stopLocateMethod.invoke(clazzInstance);
                LogUtils.d("AssistLocator assist locator stop locate");
            } catch (Exception e) {
                LogUtils.d(TAG + e.getMessage());
            }
        }else{
            LogUtils.d(TAG+" holderClass or clazzInstance is null");
        }
    }

    @Override
    public void onAssistLocationChanged(MtLocation location) {
        // Writes the step and type values into the Bundle returned by getExtras before forwarding,
        // so receivers of notifyLocatorMsg can read them.
        Bundle extras = location.getExtras();
        extras.putInt("step", 1);
        extras.putInt("type", 5);
        notifyLocatorMsg(location);
    }

    @Override
    protected int onStart() {
        // Starting goes through startLocate, and 5 is returned whether or not an implementation
        // was loaded.
        startLocate();
        return 5;
    }

    @Override
    protected void onStop() {
        // Delegates to stopLocate, which only logs when nothing was loaded.
        stopLocate();
    }
}
