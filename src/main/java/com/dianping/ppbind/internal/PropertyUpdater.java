/*
 * Applies one property value from a binding expression to an Android view. The static name helper
 * first reduces the property name to a PropertyEnum constant identifier. A match is routed to the
 * corresponding ViewWrapper setter, along with the command value, config, resolution translator
 * and host. A name with no matching constant is handed as a one-entry map to views implementing
 * IXpBinderProperty, on the UI thread of the host Activity. Several constants share a setter, so
 * each aliased pair behaves identically.
 */
package com.dianping.ppbind.internal;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import com.alibaba.android.bindingx.core.PlatformManager;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.xpbinderagent.IXpBinderProperty;

import java.util.HashMap;
import java.util.Map;

public class PropertyUpdater {
    /**
     * Keeps only the second dot-separated segment and removes hyphens, so "transform.translateX"
     * becomes "translateX" and "background-color" becomes "backgroundcolor", each matching a
     * constant identifier; "a.b.c" would give "b".
     */
    private static IPropertyNameHelper helper = new IPropertyNameHelper() {
        @Override
        public String propertyConvert(String expressionName) {
            if (expressionName.contains(".")) {
                expressionName = expressionName.split("\\.")[1];
            }
            if (expressionName.contains("-")) {
                expressionName = expressionName.replace("-", "");
            }
            return expressionName;
        }
    };

    /**
     * Does nothing when the name matches no constant and the view is not an IXpBinderProperty;
     * ViewWrapper setters run on the calling thread, while the fallback update is posted to the UI
     * thread.
     */
    public static void setProperty(@NonNull final View targetView, @NonNull Object cmd, @NonNull String propertyName,
                                   @NonNull PlatformManager.IDeviceResolutionTranslator translator,
                                   @NonNull Map<String, Object> config, @NonNull PCSHost host) {

        PropertyEnum propertyEnum = null;
        // valueOf throws for any name that is not exactly a constant identifier, case included;
        // the exception is swallowed, so propertyEnum stays null and the fallback branch decides
        // what happens.
        try {
            propertyEnum = PropertyEnum.valueOf(helper.propertyConvert(propertyName));
        } catch (Exception e) {
        }
        if (propertyEnum == null && targetView instanceof IXpBinderProperty) {
            // The map key is the original, unconverted property name, so the view receives
            // "transform.foo" rather than "foo".
            final Map<String, Object> map = new HashMap<>();
            map.put(propertyName, cmd);
            // Only an Activity context provides runOnUiThread; with any other context the update
            // is silently dropped.
            if (host.getContext() instanceof Activity) {
                ((Activity) host.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((IXpBinderProperty) targetView).setxpbProperty(map);
                    }
                });
            }
        } else if (propertyEnum != null) {
            // Every case except corner4Radius returns right after delegating, so the forwarding
            // block after the switch is skipped for them.
            switch (propertyEnum) {
                case translate:
                    ViewWrapper.setTranslate(targetView, cmd, config, translator, host);
                    return;
                case translateX:
                    ViewWrapper.setTranslateX(targetView, cmd, config, translator, host);
                    return;
                case translateY:
                    ViewWrapper.setTranslateY(targetView, cmd, config, translator, host);
                    return;
                case rotate:
                    ViewWrapper.setRotate(targetView, cmd, config, translator, host);
                    return;
                // rotateZ uses the same in-plane rotation setter as rotate.
                case rotateZ:
                    ViewWrapper.setRotate(targetView, cmd, config, translator, host);
                    return;
                case rotateX:
                    ViewWrapper.setRotateX(targetView, cmd, config, translator, host);
                    return;
                case rotateY:
                    ViewWrapper.setRotateY(targetView, cmd, config, translator, host);
                    return;
                case scale:
                    ViewWrapper.setScale(targetView, cmd, config, translator, host);
                    return;
                case scaleX:
                    ViewWrapper.setScaleX(targetView, cmd, config, translator, host);
                    return;
                case scaleY:
                    ViewWrapper.setScaleY(targetView, cmd, config, translator, host);
                    return;
                case width:
                    ViewWrapper.setWidth(targetView, cmd, config, translator, host);
                    return;
                case height:
                    ViewWrapper.setHeight(targetView, cmd, config, translator, host);
                    return;
                case x:
                    ViewWrapper.setX(targetView, cmd, config, translator, host);
                    return;
                case y:
                    ViewWrapper.setY(targetView, cmd, config, translator, host);
                    return;
                case backgroundColor:
                    ViewWrapper.setBackgroundColor(targetView, cmd, config, translator, host);
                    return;
                case backgroundcolor:
                    ViewWrapper.setBackgroundColor(targetView, cmd, config, translator, host);
                    return;
                case color:
                    ViewWrapper.setColor(targetView, cmd, config, translator, host);
                    return;
                case contentOffset:
                    ViewWrapper.setContentOffset(targetView, cmd, config, translator, host);
                    return;
                case contentOffsetX:
                    ViewWrapper.setContentOffsetX(targetView, cmd, config, translator, host);
                    return;
                case contentOffsetY:
                    ViewWrapper.setContentOffsetY(targetView, cmd, config, translator, host);
                    return;
                case text:
                    ViewWrapper.setText(targetView, cmd, config, translator, host);
                    return;
                // Unlike the other setters, the hidden setter is called without the resolution
                // translator.
                case hidden:
                    ViewWrapper.setHidden(targetView, cmd, config, host);
                    return;
                case borderColor:
                    ViewWrapper.setBorderColor(targetView, cmd, config, translator, host);
                    return;
                case borderWidth:
                    ViewWrapper.setBorderWidth(targetView, cmd, config, translator, host);
                    return;
                // alpha and opacity share one setter.
                case alpha:
                    ViewWrapper.setOpacity(targetView, cmd, config, translator, host);
                    return;
                case opacity:
                    ViewWrapper.setOpacity(targetView, cmd, config, translator, host);
                    return;
                // top and left map onto the y and x setters.
                case top:
                    ViewWrapper.setY(targetView, cmd, config, translator, host);
                    return;
                case left:
                    ViewWrapper.setX(targetView, cmd, config, translator, host);
                    return;
                case showkeyboard:
                    ViewWrapper.showKeyboard(targetView, cmd, config, translator, host);
                    return;

                case cornerRadius:
                    ViewWrapper.setCornerRadius(targetView, cmd, config, translator, host);
                    return;
                // This case breaks instead of returning, so after the corner radii are set the
                // command is also forwarded to an IXpBinderProperty view below.
                case corner4Radius:
                    ViewWrapper.setCorner4Radius(targetView, cmd, config, translator, host);
                    break;
                default:

                    break;
            }
            // Reached only for corner4Radius, since every other constant returns inside the
            // switch; again keyed by the original property name.
            if (targetView instanceof IXpBinderProperty) {
                final Map<String, Object> map = new HashMap<>();
                map.put(propertyName, cmd);
                if (host.getContext() instanceof Activity) {
                    ((Activity) host.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((IXpBinderProperty) targetView).setxpbProperty(map);
                        }
                    });
                }
            }
        }
    }
}
