// Stand-in for the GCanvas bridge spec: makes the callback results of one script bridge.
package com.taobao.gcanvas.bridges.spec.bridge;

public interface IJSCallbackDataFactory {

    IJSCallbackArray createJSCallbackArray();

    IJSCallbackMap createJSCallbackMap();
}
