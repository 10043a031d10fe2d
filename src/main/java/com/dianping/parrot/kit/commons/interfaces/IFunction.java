/*
 * Describes a selectable function item. It holds a name, an integer type, a default icon resource
 * id and a remote icon, visibility and badge flags, and a sort order. It can load resources,
 * produce another IFunction through generate(), and carry a selection listener and a JS name.
 */
package com.dianping.parrot.kit.commons.interfaces;

import com.dianping.parrot.kit.commons.callback.IFunctionSelectedListener;

public interface IFunction {

    String getName();

    void setName(String name);

    int getType();

    void setType(int type);

    int getDefIconId();

    String getRemoteIcon();

    void setRemoterIcon(String remoteIcon);

    boolean isAlwaysShow();

    boolean isShow();

    boolean isShowNew();

    boolean isShowPop();

    /**
     * send item order
     */
    int getOrder();

    /**
     * send item order
     */
    void setOrder(int order);

    void setShow(boolean show);

    void loadResource();

    IFunction generate();

    void setListener(IFunctionSelectedListener itemSelectedListener);

    IFunctionSelectedListener getListener();

    void setJsVcName(String jsVcName);

}
