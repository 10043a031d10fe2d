/*
 * Handles a pop-up view shown in a dialog that the PicassoAgent holds. setViewInfo keeps the outer
 * pop info and copies its inner "viewInfo" into the item data, sized from its margins using the
 * agent's context, and updateSectionItemAndGetDiffViewItems decides whether the pop-up needs
 * drawing again. show creates the shared dialog on first use, wiring a mask tap to a controller
 * callback, then applies animations and margins, paints the view and reports its exposure. dismiss
 * closes the dialog and clears it from the agent. picassoAgent must be set before setViewInfo,
 * show or dismiss run.
 */
package com.dianping.picassomodule.items;

import android.text.TextUtils;

import com.dianping.picasso.PicassoInput;
import com.dianping.picassocontroller.vc.PicassoVCInput;
import com.dianping.picassomodule.PicassoAgent;
import com.dianping.picassomodule.objects.PicassoModuleViewItemData;
import com.dianping.picassomodule.protocols.ClickItemListener;
import com.dianping.picassomodule.protocols.ExposeItemListener;
import com.dianping.picassomodule.protocols.PicassoModuleViewItemInterface;
import com.dianping.picassomodule.utils.PMConstant;
import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.picassomodule.utils.PMViewUtils;
import com.dianping.picassomodule.widget.PMDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PicassoModulePopViewItem implements PicassoModuleViewItemInterface, Cloneable {

    public PicassoAgent picassoAgent;
    private PicassoModuleViewItemData mViewItemData;

    /**
     * Only read by findPicassoViewItemByIdentifier; this class never sets it.
     */
    public String popViewIdentifier;
    /**
     * The outer pop info, which holds "tapMaskCallback" and the animation types; the inner
     * "viewInfo" goes into mViewItemData.
     */
    public JSONObject mPopViewInfo;

    public PicassoModulePopViewItem() {
        mViewItemData = new PicassoModuleViewItemData();
    }

    /**
     * Returns this item, with the new info applied, when it has view info but has not been rendered
     * yet, because neither input is set. Once rendered, it is returned, and the new info applied,
     * only when the data string changed. Nothing is returned before the first setViewInfo.
     */
    public List<PicassoModuleViewItemInterface> updateSectionItemAndGetDiffViewItems(JSONObject newViewInfo) {
        List<PicassoModuleViewItemInterface> viewItemList = new ArrayList<PicassoModuleViewItemInterface>();

        // Both the stored and the new info must carry an inner "viewInfo", so nothing is returned
        // before the first setViewInfo.
        if (this.mViewItemData.viewInfo != null && newViewInfo.optJSONObject("viewInfo") != null) {
            // With neither input set, the view has never been painted, so it is returned whatever
            // its data.
            if (this.mViewItemData.input == null && this.mViewItemData.vcInput == null) {
                this.setViewInfo(newViewInfo);
                viewItemList.add(this);
            } else {
                // After painting, only a change in the "data" string causes a redraw; other field
                // changes are not applied.
                if (!this.mViewItemData.viewInfo.optString("data").equals(newViewInfo.optJSONObject("viewInfo").optString("data"))) {
                    this.setViewInfo(newViewInfo);
                    viewItemList.add(this);
                }
            }
        }
        return viewItemList;
    }

    public void setViewInfo(JSONObject viewInfo) {
        this.mPopViewInfo = viewInfo;
        this.mViewItemData.viewInfo = viewInfo.optJSONObject("viewInfo");
        if (this.mViewItemData.viewInfo != null) {
            this.mViewItemData.jsName = this.mViewItemData.viewInfo.optString("jsName");
            this.mViewItemData.jsonData = this.mViewItemData.viewInfo.optString("data");
            this.mViewItemData.jsContextInject = this.mViewItemData.viewInfo.optJSONObject("context");

            this.mViewItemData.width = PMUtils.calInputWidthByMargin(picassoAgent.getContext(), this.mViewItemData.viewInfo);
            this.mViewItemData.height = PMUtils.calInputHeightByMargin(picassoAgent.getContext(), this.mViewItemData.viewInfo);
        }
    }

    @Override
    public void setPicassoInput(PicassoInput picassoInput) {
        this.mViewItemData.input = picassoInput;
    }

    @Override
    public void setPicassoVCInput(PicassoVCInput picassoVCInput) {
        this.mViewItemData.vcInput = picassoVCInput;
    }

    @Override
    public void setClickItemListener(ClickItemListener clickItemListener) {
        this.mViewItemData.clickItemListener = clickItemListener;
    }

    @Override
    public void setExposeItemListener(ExposeItemListener exposeItemListener) {
        this.mViewItemData.exposeItemListener = exposeItemListener;
    }

    @Override
    public PicassoModuleViewItemData getViewItemData() {
        return this.mViewItemData;
    }

    /**
     * Showing starts as soon as the diff is done.
     */
    public void diffViewItemComputeSuccess() {
        show();
    }

    public void show() {
        // The mask listener and click listener are attached only when the dialog is created; later
        // calls reuse it, and the mask handler reads mPopViewInfo at tap time, so it sees the
        // latest info.
        if (picassoAgent.pmDialog == null) {
            picassoAgent.pmDialog = new PMDialog(picassoAgent.getContext());
            picassoAgent.pmDialog.setTapMaskListener(new PMDialog.TapMaskListener() {
                @Override
                public void onClick() {
                    String maskCallback = null;
                    if (mPopViewInfo != null) {
                        maskCallback = mPopViewInfo.optString("tapMaskCallback");
                    }

                    // Nothing is sent when the callback name is empty or the agent has no host.
                    if (!TextUtils.isEmpty(maskCallback) && picassoAgent.getHost() != null) {
                        PicassoModuleViewItemData viewItemData = PicassoModulePopViewItem.this.getViewItemData();
                        JSONObject viewInfo = viewItemData.viewInfo;

                        JSONObject json = new JSONObject();
                        try {
                            // params: data, context
                            json.put("data", viewInfo.has("data") ? viewInfo.opt("data") : new JSONObject());
                            json.put("context", viewItemData.jsContextInject != null ? viewItemData.jsContextInject : new JSONObject());
                        } catch (JSONException e) {
                            // ignore
                        }

                        picassoAgent.getHost().callControllerMethod(maskCallback, json);
                    }
                }
            });
            picassoAgent.pmDialog.setPicassoViewClickListener(mViewItemData, this);
        }

        // The integers index PopAnimationType.values(): a missing key gives 0, the first type, and
        // a value outside the enum throws ArrayIndexOutOfBoundsException.
        picassoAgent.pmDialog.setPopInAnimationType(PMConstant.PopAnimationType.values()[mPopViewInfo.optInt("showAnimationType")]);
        picassoAgent.pmDialog.setPopOutAnimationType(PMConstant.PopAnimationType.values()[mPopViewInfo.optInt("dismissAnimationType")]);

        // Showing only when hidden lets repeated show calls update the content of the open dialog
        // in place.
        if (!picassoAgent.pmDialog.isShowing()) {
            picassoAgent.pmDialog.show();
        }

        picassoAgent.pmDialog.setMarginByViewInfo(mViewItemData.viewInfo);

        picassoAgent.pmDialog.paintPicassoViewInput(this.picassoAgent, this.mViewItemData);

        JSONObject viewInfo = mViewItemData.viewInfo;

        JSONObject json = new JSONObject();
        try {
            // params: data, context
            json.put("data", viewInfo.has("data") ? viewInfo.opt("data") : new JSONObject());
            json.put("context", mViewItemData.jsContextInject != null ? mViewItemData.jsContextInject : new JSONObject());
        } catch (JSONException e) {
            // ignore
        }

        // Requires an expose listener to have been set; the payload matches the one sent on mask
        // tap.
        mViewItemData.exposeItemListener.onItemExpose(PicassoModulePopViewItem.this, PicassoModulePopViewItem.this.mViewItemData, json);

        PMViewUtils.exposeView(mViewItemData.viewInfo, picassoAgent.getContext());
    }

    /**
     * Clearing the agent's dialog makes the next show build a new one with fresh listeners.
     */
    public void dismiss() {
        if (picassoAgent.pmDialog != null) {
            picassoAgent.pmDialog.dismiss();
            picassoAgent.pmDialog = null;
        }
    }

    public List<PicassoModuleViewItemInterface> viewItemsForJSName(String jsName) {
        List<PicassoModuleViewItemInterface> viewItemList = new ArrayList<PicassoModuleViewItemInterface>();

        // Returns this item when its jsName matches, otherwise an empty list.
        if (this.mViewItemData.jsName.equals(jsName)) {
            viewItemList.add(this);
        }

        return viewItemList;
    }

    public PicassoModuleViewItemInterface findPicassoViewItemByIdentifier(String identifier) {
        PicassoModuleViewItemInterface viewItem = null;

        if (identifier.equals(this.popViewIdentifier)) {
            viewItem = this;
        }

        return viewItem;
    }

    @Override
    public Object clone() {
        PicassoModulePopViewItem obj = null;
        try {
            obj = (PicassoModulePopViewItem) super.clone();
            if (obj.mViewItemData != null) {
                obj.mViewItemData = (PicassoModuleViewItemData) this.mViewItemData.clone();
            }
            if (obj.popViewIdentifier != null) {
                obj.popViewIdentifier = this.popViewIdentifier;
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            obj = null;
        }

        return obj;
    }

}
