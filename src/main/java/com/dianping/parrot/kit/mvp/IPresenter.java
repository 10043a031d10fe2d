package com.dianping.parrot.kit.mvp;

/**
 * What every presenter of the kit tells about its chat (the shop side and the user side), and the
 * end of its life.
 */
public interface IPresenter {

    String getUserId();

    String getShopId();

    String getShopName();

    String getShopLogo();

    String getUserName();

    String getUserLogo();

    void onDestroy();
}
