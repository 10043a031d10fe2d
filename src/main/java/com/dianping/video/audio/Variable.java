package com.dianping.video.audio;

import java.nio.ByteOrder;

/**
 * Settings of the PCM mixing: the byte order of the samples.
 */
public class Variable {

    /**
     * PCM samples are read and written in the device's byte order.
     */
    public static boolean isBigEnding = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
}
