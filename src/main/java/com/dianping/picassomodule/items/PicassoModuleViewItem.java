/*
 * Pairs a view's JSON description with a PicassoModuleViewItemData that holds its Picasso inputs
 * and listeners; each setter writes straight into that data object, which getViewItemData returns.
 */
package com.dianping.picassomodule.items;

import com.dianping.picasso.PicassoInput;
import com.dianping.picassocontroller.vc.PicassoVCInput;
import com.dianping.picassomodule.objects.PicassoModuleViewItemData;
import com.dianping.picassomodule.protocols.ClickItemListener;
import com.dianping.picassomodule.protocols.ExposeItemListener;
import com.dianping.picassomodule.protocols.PicassoModuleViewItemInterface;

import org.json.JSONObject;

public class PicassoModuleViewItem implements PicassoModuleViewItemInterface,Cloneable  {

    /**
     * 用于存储json信息。
     */
    public JSONObject mViewItemInfo;

    /**
     * Created in the constructor and replaced only in clone.
     */
    private PicassoModuleViewItemData mViewItemData;

    public PicassoModuleViewItem(JSONObject viewItemJsonInfo) {
        this.mViewItemData = new PicassoModuleViewItemData();
        this.mViewItemInfo = viewItemJsonInfo;
    }

    @Override
    public PicassoModuleViewItemData getViewItemData() {
        return mViewItemData;
    }

    @Override
    public void setPicassoInput(PicassoInput input) {
        mViewItemData.input = input;
    }

    @Override
    public void setPicassoVCInput(PicassoVCInput input) {
        mViewItemData.vcInput = input;
    }

    @Override
    public void setClickItemListener(ClickItemListener clickItemListener) {
        mViewItemData.clickItemListener = clickItemListener;

    }

    @Override
    public void setExposeItemListener(ExposeItemListener exposeItemListener) {
        mViewItemData.exposeItemListener = exposeItemListener;
    }

    public JSONObject getViewItemInfo() {
        return mViewItemInfo;
    }

    /**
     * Shallow copy whose data object is replaced by mViewItemData.clone(), while mViewItemInfo
     * stays shared with the original. On CloneNotSupportedException it prints the stack trace and
     * returns null.
     */
    @Override
    public Object clone() {
        PicassoModuleViewItem viewItem = null;
        try{
            viewItem = (PicassoModuleViewItem)super.clone();
            if (viewItem.mViewItemData != null) {
                viewItem.mViewItemData = (PicassoModuleViewItemData) mViewItemData.clone();
            }
        }catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return viewItem;
    }
}
