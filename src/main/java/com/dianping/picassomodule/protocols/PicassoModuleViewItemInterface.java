package com.dianping.picassomodule.protocols;

import com.dianping.picasso.PicassoInput;
import com.dianping.picassocontroller.vc.PicassoVCInput;
import com.dianping.picassomodule.objects.PicassoModuleViewItemData;

/**
 * Description: picassomodule view item interface
 */
public interface PicassoModuleViewItemInterface {
    /**
     * Holds the size, JS name, inputs and listeners the setters below fill in.
     */
    PicassoModuleViewItemData getViewItemData();

    public void setPicassoInput(PicassoInput picassoInput);

    public void setPicassoVCInput(PicassoVCInput picassoVCInput);

    public void setExposeItemListener(ExposeItemListener listener);

    public void setClickItemListener(ClickItemListener clickItemListener);

    /** The item with the identifier among this item and its parts; null when none has it. */
    default PicassoModuleViewItemInterface findPicassoViewItemByIdentifier(String identifier) {
        return null;
    }
}
