package com.dianping.mvp;

/**
 * The data side of a page: it ends its pending requests when the page is gone.
 */
public interface IModel {

    void onDestroy();
}
