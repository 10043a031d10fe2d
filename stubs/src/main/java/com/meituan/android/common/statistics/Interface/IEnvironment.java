// Stand-in for the statistics SDK's environment interface: what the app tells the SDK about itself, sent with each event.
package com.meituan.android.common.statistics.Interface;

public interface IEnvironment {

    String getAppName();

    /** channel */
    String getCh();

    /** launch channel */
    String getLch();

    String getLat();

    String getLng();

    String getPushId();

    String getSubcid();

    String getImsi();

    String getDPID();

    String getUid();

    String getLoginType();

    String getCityId();

    /** mobile network operator */
    String getMno();

    /** push switch, "1" when notifications are on */
    String getPs();

    String getLocalSource();
}
