// Stand-in for the GCanvas image loader contract.
package com.taobao.gcanvas.adapters.img;

public interface IGImageLoader {
}
