package com.dianping.mvp;

/**
 * The logic of a page, told of the page's life.
 */
public interface IPresenter {

    void onStart();

    void onStop();

    void onDestroy();
}
