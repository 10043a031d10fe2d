/*
 * Holds library-wide network and threading settings in static fields. Each numeric getter returns
 * the stored value raised to a fixed minimum. Settings left at 0 or set lower fall back to that
 * floor: 4 picture threads, 2 big-file threads, 60000 for the read and connect timeouts, and 3
 * redirects.
 */
package com.dianping.starman;

public class StarmanConfig {

    private static boolean debug = false;//是否显示log， 默认false
    /**
     * Starts on. setRedirectSwitch is an instance method, so changing it needs a StarmanConfig
     * object.
     */
    private static boolean global_redirect_switch = true;

    private static final int DEFAULT_REDIRECT_TIME = 3;
    private static final int DEFAULT_MIX_PICTURE_THREAD_NUMBER = 4;
    private static final int DEFAULT_MIX_BIGFILE_THREAD_NUMBER = 2;
    private static final int DEFAULT_MIX_READ_TIME = 60000;
    private static final int DEFAULT_MIX_CONNECT_TIME = 60000;

    private static int redirectMax; //重定向次数
    private static int pictureThreadNumber; //图片线程数
    private static int bigfileThreadNumber; //大文件线程数
    private static int networkReadTime; // 网络读写超时
    private static int networkConnectTime; // 网络连接超时

    public static boolean getRedirectSwitch(){
        return global_redirect_switch;
    }

    public void setRedirectSwitch(boolean isOpen){
        global_redirect_switch = isOpen;
    }

    /**
     * Example: after setPictureThreadNumber(1) this returns 4; after setPictureThreadNumber(8) it
     * returns 8.
     */
    public static int getPictureThreadNumber(){
        int temp = pictureThreadNumber;
        if(temp < DEFAULT_MIX_PICTURE_THREAD_NUMBER)
            temp = DEFAULT_MIX_PICTURE_THREAD_NUMBER;
        return temp;
    }

    public static int getBigFileThreadNumber(){
        int temp = bigfileThreadNumber;
        if(temp < DEFAULT_MIX_BIGFILE_THREAD_NUMBER)
            temp = DEFAULT_MIX_BIGFILE_THREAD_NUMBER;
        return temp;
    }

    public static int getNetworkReadTimeout(){
        int temp = networkReadTime;
        if(temp < DEFAULT_MIX_READ_TIME)
            temp = DEFAULT_MIX_READ_TIME;
        return temp;
    }

    public static int getNetworkConnectTimeout(){
        int temp = networkConnectTime;
        if(temp < DEFAULT_MIX_CONNECT_TIME)
            temp = DEFAULT_MIX_CONNECT_TIME;
        return temp;
    }

    /**
     * Same floor rule as the other getters: values below 3, including the unset 0, return 3.
     */
    public static int getRedirectMaxTimes(){
        int temp = redirectMax;
        if(temp < DEFAULT_REDIRECT_TIME)
            temp = DEFAULT_REDIRECT_TIME;
        return temp;
    }

    public static void setDebug(boolean debug) {
        StarmanConfig.debug = debug;
    }

    public static boolean getDebug(){
        return debug;
    }

    @Deprecated
    public static void setRedirectMAXTimes(int time){
        redirectMax = time;
    }

    public static void setPictureThreadNumber(int number){
        pictureThreadNumber = number;
    }

    public static void setBigfileThreadNumber(int number){
        bigfileThreadNumber = number;
    }

    /**
     * Instance method writing a static field, so every instance and the static getter see the new
     * value. Values under 60000 are still read back as 60000.
     */
    public void setNetworkConnectTimeout(int connectTime){
        networkConnectTime = connectTime;
    }

    public static void setNetworkReadTimeout(int readTime){
        networkReadTime = readTime;
    }
}
