/*
 * Contract for applying one property value to a view, given the unit translator, the binding's map
 * and the owning Picasso host.
 */
package com.dianping.ppbind;

import android.support.annotation.NonNull;
import android.view.View;

import com.alibaba.android.bindingx.core.PlatformManager;
import com.dianping.picassocontroller.vc.PCSHost;

import java.util.Map;

public interface IPicassoViewUpdater {

    void update(@NonNull View view, @NonNull Object propertyValue, @NonNull PlatformManager.IDeviceResolutionTranslator iDeviceResolutionTranslator, @NonNull Map<String, Object> map, @NonNull PCSHost pcsHost);

}
