// Stand-in for the BindingX expression engine: evaluates a parsed expression tree
// ({"type": ..., "value": ..., "children": [...]}) against a scope.
package com.alibaba.android.bindingx.core.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Expression {

    public static JSONObject parse(String transformed) throws JSONException {
        return new JSONObject(transformed);
    }

    public static boolean truthy(Object value) {
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return d != 0 && !Double.isNaN(d);
        }
        return !(value instanceof String) || !((String) value).isEmpty();
    }

    public static Object evaluate(JSONObject node, Map<String, Object> scope) throws JSONException {
        String type = node.getString("type");
        JSONArray children = node.optJSONArray("children");
        switch (type) {
            case "NumericLiteral":
                return node.getDouble("value");
            case "StringLiteral":
                return node.getString("value");
            case "BooleanLiteral":
                return node.getBoolean("value");
            case "Identifier": {
                String name = node.getString("value");
                if (scope.containsKey(name)) {
                    return scope.get(name);
                }
                return JSMath.constant(name);
            }
            case "CallExpression": {
                String name = children.getJSONObject(0).getString("value");
                List<Object> args = new ArrayList<>();
                JSONArray argNodes = children.getJSONObject(1).optJSONArray("children");
                for (int i = 0; argNodes != null && i < argNodes.length(); i++) {
                    args.add(evaluate(argNodes.getJSONObject(i), scope));
                }
                return JSMath.call(name, args);
            }
            case "?":
                return truthy(evaluate(children.getJSONObject(0), scope))
                        ? evaluate(children.getJSONObject(1), scope)
                        : evaluate(children.getJSONObject(2), scope);
            case "!":
                return !truthy(evaluate(children.getJSONObject(0), scope));
            case "&&": {
                Object left = evaluate(children.getJSONObject(0), scope);
                return truthy(left) ? evaluate(children.getJSONObject(1), scope) : left;
            }
            case "||": {
                Object left = evaluate(children.getJSONObject(0), scope);
                return truthy(left) ? left : evaluate(children.getJSONObject(1), scope);
            }
            default:
                break;
        }
        Object left = evaluate(children.getJSONObject(0), scope);
        if (children.length() == 1) {
            // Unary plus and minus.
            double v = JSMath.toNumber(left);
            return "-".equals(type) ? -v : v;
        }
        Object right = evaluate(children.getJSONObject(1), scope);
        if ("+".equals(type) && (left instanceof String || right instanceof String)) {
            return String.valueOf(left) + right;
        }
        if ("==".equals(type) || "===".equals(type) || "!=".equals(type) || "!==".equals(type)) {
            boolean equal = left instanceof Number || right instanceof Number
                    ? JSMath.toNumber(left) == JSMath.toNumber(right)
                    : String.valueOf(left).equals(String.valueOf(right));
            return type.startsWith("!") != equal;
        }
        double a = JSMath.toNumber(left);
        double b = JSMath.toNumber(right);
        switch (type) {
            case "+": return a + b;
            case "-": return a - b;
            case "*": return a * b;
            case "/": return a / b;
            case "%": return a % b;
            case "**": return Math.pow(a, b);
            case ">": return a > b;
            case ">=": return a >= b;
            case "<": return a < b;
            case "<=": return a <= b;
            default: throw new JSONException("unsupported expression type " + type);
        }
    }
}
