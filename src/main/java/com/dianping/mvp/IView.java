package com.dianping.mvp;

/**
 * A page shown by its presenters.
 */
public interface IView<P extends IPresenter> {

    void setPresenter(P... presenters);
}
