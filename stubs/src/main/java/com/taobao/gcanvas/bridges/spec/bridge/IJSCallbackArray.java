// Stand-in for the GCanvas bridge spec: an array result handed to a script callback.
package com.taobao.gcanvas.bridges.spec.bridge;

public interface IJSCallbackArray {
}
