// Stand-in for the BindingX expression engine: an expression as written (origin) and as parsed (transformed).
package com.alibaba.android.bindingx.core.internal;

import java.util.Map;

public class ExpressionPair {
    public final String origin;
    public final String transformed;

    public ExpressionPair(String origin, String transformed) {
        this.origin = origin;
        this.transformed = transformed;
    }

    /** Reads {"origin": ..., "transformed": ...}, or a bare string as both; null for anything else. */
    public static ExpressionPair from(Object value) {
        if (value instanceof String) {
            return new ExpressionPair((String) value, (String) value);
        }
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            Object origin = map.get("origin");
            Object transformed = map.get("transformed");
            if (transformed instanceof Map) {
                // Already parsed from JSON by the caller: back to its JSON text.
                transformed = new org.json.JSONObject((Map<?, ?>) transformed).toString();
            }
            return new ExpressionPair(origin == null ? null : String.valueOf(origin),
                    transformed == null ? null : String.valueOf(transformed));
        }
        return null;
    }
}
