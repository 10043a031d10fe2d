package com.dianping.wedmer.config;

/**
 * 启动页配置
 */

public class LaunchConfig {

    /**
     * 是否始终显示启动页
     */
    public static final boolean ALWAYS_SHOW = false;
}
