// Stand-in for the BindingX expression engine: puts event values (in web units) into an expression scope.
package com.alibaba.android.bindingx.core.internal;

import android.graphics.Color;

import com.alibaba.android.bindingx.core.PlatformManager;

import java.util.List;
import java.util.Map;

public class JSMath {

    /** Text box growth: dh and h converted to web units, n the text length. */
    public static void applyInputValueToScope(Map<String, Object> scope, double dh, double h, int n,
            PlatformManager.IDeviceResolutionTranslator translator) {
        scope.put("dh", translator.nativeToWeb(dh));
        scope.put("h", translator.nativeToWeb(h));
        scope.put("n", n);
    }

    /** Pager movement: the 0..1 offset, the direction (1 or -1) and the left-hand page index. */
    public static void applyPageChangeToScope(Map<String, Object> scope, double offset, int direction, int position,
            PlatformManager.IDeviceResolutionTranslator translator) {
        scope.put("offset", offset);
        scope.put("direction", direction);
        scope.put("position", position);
    }

    /** Scroll offsets and deltas converted to web units. */
    public static void applyScrollValueToScope(Map<String, Object> scope, double x, double y, double dx, double dy,
            double tdx, double tdy, PlatformManager.IDeviceResolutionTranslator translator) {
        scope.put("x", translator.nativeToWeb(x));
        scope.put("y", translator.nativeToWeb(y));
        scope.put("dx", translator.nativeToWeb(dx));
        scope.put("dy", translator.nativeToWeb(dy));
        scope.put("tdx", translator.nativeToWeb(tdx));
        scope.put("tdy", translator.nativeToWeb(tdy));
    }

    /** The math functions expressions may call; null for an unknown name. */
    public static Object call(String name, List<Object> args) {
        double a = args.size() > 0 ? toNumber(args.get(0)) : Double.NaN;
        double b = args.size() > 1 ? toNumber(args.get(1)) : Double.NaN;
        switch (name) {
            case "sin": return Math.sin(a);
            case "cos": return Math.cos(a);
            case "tan": return Math.tan(a);
            case "asin": return Math.asin(a);
            case "acos": return Math.acos(a);
            case "atan": return Math.atan(a);
            case "atan2": return Math.atan2(a, b);
            case "pow": return Math.pow(a, b);
            case "exp": return Math.exp(a);
            case "sqrt": return Math.sqrt(a);
            case "cbrt": return Math.cbrt(a);
            case "log": return Math.log(a);
            case "abs": return Math.abs(a);
            case "sign": return Math.signum(a);
            case "ceil": return Math.ceil(a);
            case "floor": return Math.floor(a);
            case "round": return (double) Math.round(a);
            case "max":
            case "min": {
                double r = name.equals("max") ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
                for (Object arg : args) {
                    double v = toNumber(arg);
                    r = name.equals("max") ? Math.max(r, v) : Math.min(r, v);
                }
                return r;
            }
            case "rgb":
            case "rgba": {
                int alpha = args.size() > 3 ? (int) Math.round(toNumber(args.get(3)) * 255) : 255;
                return Color.argb(alpha, (int) a, (int) b, (int) toNumber(args.get(2)));
            }
            default: return null;
        }
    }

    /** The constants expressions may name; null for an unknown name. */
    public static Object constant(String name) {
        if ("PI".equals(name)) {
            return Math.PI;
        }
        if ("E".equals(name)) {
            return Math.E;
        }
        return null;
    }

    static double toNumber(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        try {
            return Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
