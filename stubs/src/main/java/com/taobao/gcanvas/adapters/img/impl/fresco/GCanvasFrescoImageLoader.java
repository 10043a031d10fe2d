// Stand-in for the GCanvas Fresco image loader: Fresco isn't used here, so it loads nothing.
package com.taobao.gcanvas.adapters.img.impl.fresco;

import com.taobao.gcanvas.adapters.img.IGImageLoader;

public class GCanvasFrescoImageLoader implements IGImageLoader {
}
