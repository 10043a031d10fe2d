// Stand-in for the image manager's GIF decoder: shows the first frame only (see StillImageDecoder).
package com.dianping.imagemanager.animated.gif;

import com.dianping.imagemanager.animated.StillImageDecoder;

public class GifDecoder extends StillImageDecoder {
}
