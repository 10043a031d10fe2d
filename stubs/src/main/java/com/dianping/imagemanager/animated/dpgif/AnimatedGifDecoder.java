// Stand-in for the image manager's native (JNI) GIF decoder: shows the first frame only.
package com.dianping.imagemanager.animated.dpgif;

import com.dianping.imagemanager.animated.StillImageDecoder;

public class AnimatedGifDecoder extends StillImageDecoder {
}
