// Stand-in for the GCanvas bridge spec: a map result handed to a script callback.
package com.taobao.gcanvas.bridges.spec.bridge;

public interface IJSCallbackMap {

    void putString(String key, String value);

    void putInt(String key, int value);
}
