/*
 * Keeps the render state of one hover view built from a JSON section, and shows, animates and
 * hides it inside a PMWrapperPicassoView. setViewInfo copies fields from the section's "viewInfo"
 * child into mViewItemData. updateSectionItemAndGetDiffViewItems uses that stored state to decide
 * whether a new section means a redraw. After layout succeeds, diffViewItemComputeSuccess wires
 * the click handler, picks the animations, paints the view and fires exposure, and dismiss undoes
 * the showing. The two methods share picassoAgent.hasHoverView, so picassoAgent and both listeners
 * must be set before either is called.
 */
package com.dianping.picassomodule.items;

import android.view.View;
import android.view.animation.Animation;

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
import com.dianping.picassomodule.widget.PMWrapperPicassoView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PicassoModuleHoverViewItem implements PicassoModuleViewItemInterface, Cloneable {
    /**
     * Holds viewInfo, jsName, data, context, width, inputs and listeners; clone gives the copy its
     * own instance.
     */
    private PicassoModuleViewItemData mViewItemData;

    /**
     * Must be assigned before setViewInfo, which reads its context, and before showing or
     * dismissing, which read and write its hasHoverView flag.
     */
    public PicassoAgent picassoAgent;

    /**
     * Only compared in findPicassoViewItemByIdentifier; while it is null no identifier matches,
     * because equals(null) is false.
     */
    public String hoverViewIdentifier;

    /**
     * 存储UI数据
     */
    public JSONObject mHoverViewInfo;

    /**
     * 进入动画
     */
    private Animation popInAnimation;

    /**
     * 退出动画
     */
    private Animation popOutAnimation;

    /**
     * PicassoModuleHoverViewItem构造函数
     */
    public PicassoModuleHoverViewItem() {
        mViewItemData = new PicassoModuleViewItemData();
    }

    /**
     * 更新hoverViewItem，并返回diff的结果
     *
     * @return 被更新的viewItems
     */
    public List<PicassoModuleViewItemInterface> updateSectionItemAndGetDiffViewItems(JSONObject sectionInfo) {
        List<PicassoModuleViewItemInterface> updateViewItems = new ArrayList<>();
        // Returns an empty list if no viewInfo is stored yet (setViewInfo not called, or the last
        // section lacked one) or the new section has none.
        if (mViewItemData.viewInfo != null && null != sectionInfo.optJSONObject("viewInfo")) {
            // Once an input is set, only a changed "data" string counts as an update, and the
            // stored info is replaced. Without an input the item is always reported and
            // updated.
            if (mViewItemData.input != null || mViewItemData.vcInput != null) {
                // optString yields "" for a missing key, so a "data" key missing on both sides
                // counts as unchanged.
                if (!mViewItemData.viewInfo.optString("data").equals(sectionInfo.optJSONObject("viewInfo").optString("data"))) {
                    setViewInfo(sectionInfo);
                    updateViewItems.add(this);
                }
            } else {
                setViewInfo(sectionInfo);
                updateViewItems.add(this);
            }
        }
        // Holds zero or one element, and that element is always this item.
        return updateViewItems;
    }

    /**
     * 更新HoverViewInfo
     */
    public void setViewInfo(JSONObject viewInfo) {
        // Keeps the whole section object, while mViewItemData gets only its "viewInfo" child.
        mHoverViewInfo = viewInfo;
        // If the section has no "viewInfo", this becomes null and the fields below keep their
        // earlier values.
        mViewItemData.viewInfo = viewInfo.optJSONObject("viewInfo");
        if (mViewItemData.viewInfo != null) {
            mViewItemData.jsName = mViewItemData.viewInfo.optString("jsName");
            mViewItemData.jsonData = mViewItemData.viewInfo.optString("data");
            mViewItemData.jsContextInject = mViewItemData.viewInfo.optJSONObject("context");
            // The width comes from the margins in viewInfo and the agent's context, so a null
            // picassoAgent fails here.
            mViewItemData.width = PMUtils.calInputWidthByMargin(picassoAgent.getContext(), mViewItemData.viewInfo);
        }
    }

    /**
     * PicassoModuleViewItemInterface接口方法，更新PicassoInput
     */
    public void setPicassoInput(PicassoInput input) {
        mViewItemData.input = input;
    }

    /**
     * PicassoModuleViewItemInterface接口方法，更新PicassoVCInput
     */
    public void setPicassoVCInput(PicassoVCInput vcInput) {
        mViewItemData.vcInput = vcInput;
    }

    /**
     * PicassoModuleViewItemInterface接口方法，更新点击事件回调
     */
    public void setClickItemListener(ClickItemListener clickItemListener) {
        mViewItemData.clickItemListener = clickItemListener;
    }

    /**
     * PicassoModuleViewItemInterface接口方法，更新曝光事件回调
     */
    public void setExposeItemListener(ExposeItemListener exposeItemListener) {
        mViewItemData.exposeItemListener = exposeItemListener;
    }

    /**
     * PicassoModuleViewItemInterface接口方法，返回ViewItem数据
     */
    public PicassoModuleViewItemData getViewItemData() {
        return mViewItemData;
    }

    /**
     * 布局计算成功后回调
     */
    public void diffViewItemComputeSuccess(final PMWrapperPicassoView wrapperView) {
        // A null wrapper skips everything, including the exposure callbacks.
        if (wrapperView != null) {
            // 设置hoverView的点击事件
            wrapperView.getPicassoView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads viewInfo when the click happens, so a later setViewInfo is reflected
                    // without rebinding.
                    JSONObject viewInfo = mViewItemData.viewInfo;
                    JSONObject info = new JSONObject();
                    try {
                        // The payload is the raw "data" value, or an empty object if it is
                        // missing, plus "context" or an empty object; a JSONException is
                        // swallowed, leaving info partly filled.
                        Object js = viewInfo.has("data") ? viewInfo.opt("data") : new JSONObject();
                        info.put("data", js);
                        info.put("context", mViewItemData.jsContextInject != null ? mViewItemData.jsContextInject : new JSONObject());
                    } catch (JSONException e) {
                    }
                    // The click listener must already be set when the user taps.
                    mViewItemData.clickItemListener.onItemClick(PicassoModuleHoverViewItem.this, mViewItemData, info);
                }
            });

            // 设置进入和退出动画
            setPopInAnimationType(PMConstant.PopAnimationType.values()[mViewItemData.viewInfo.optInt("showAnimationType")]);
            setPopOutAnimationType(PMConstant.PopAnimationType.values()[mViewItemData.viewInfo.optInt("dismissAnimationType")], wrapperView);

            // The entrance animation plays only if the agent shows no hover view yet, so redrawing
            // a visible one does not replay it.
            if (popInAnimation != null && !picassoAgent.hasHoverView) {
                wrapperView.startAnimation(popInAnimation);
            }
            // Set after the check above, so only the first show after a dismiss animates in.
            picassoAgent.hasHoverView = true;
            wrapperView.setVisibility(View.VISIBLE);
            wrapperView.setMarginByViewInfo(mViewItemData.viewInfo);

            // 渲染View
            PMViewUtils.paintPicassoInput(picassoAgent, wrapperView, mViewItemData);

            // 回调曝光事件
            JSONObject viewInfo = mViewItemData.viewInfo;
            JSONObject info = new JSONObject();
            try {
                Object js = viewInfo.has("data") ? viewInfo.opt("data") : new JSONObject();
                info.put("data", js);
                info.put("context", mViewItemData.jsContextInject != null ? mViewItemData.jsContextInject : new JSONObject());
            } catch (JSONException e) {
            }
            // Fires each time a layout succeeds, so the expose listener must be set beforehand.
            mViewItemData.exposeItemListener.onItemExpose(this, mViewItemData, info);

            // 曝光
            PMViewUtils.exposeView(mViewItemData.viewInfo, picassoAgent.getContext());
        }
    }

    /**
     * 隐藏并dismiss该hoverView
     */
    public void dismiss(PMWrapperPicassoView wrapperView) {
        // Cleared first so that the next diffViewItemComputeSuccess plays the entrance animation
        // again.
        picassoAgent.hasHoverView = false;
        if (popOutAnimation != null) {
            wrapperView.startAnimation(popOutAnimation);
        } else {
            // With no exit animation the view hides at once; otherwise the listener from
            // setPopOutAnimationType hides it when the animation ends.
            wrapperView.setVisibility(View.GONE);
        }
    }

    /**
     * 根据jsName返回该hoverView
     *
     * @param jsName 查询的jsName
     * @return 该hoverView
     */
    public List<PicassoModuleViewItemInterface> viewItemsForJSName(String jsName) {
        List<PicassoModuleViewItemInterface> viewItems = new ArrayList<>();
        // Matches only an exact, case-sensitive jsName, giving a list of zero or one item.
        if (mViewItemData.jsName.equals(jsName)) {
            viewItems.add(this);
        }
        return viewItems;
    }

    /**
     * HoverView Animation相关方法
     */
    public void setPopInAnimationType(PMConstant.PopAnimationType popAnimationType) {
        // A null result means no animation is played; both directions run for 300 ms.
        popInAnimation = PMViewUtils.crateTransitionAnimation(true, popAnimationType);
        if (popInAnimation != null) {
            popInAnimation.setDuration(300);
        }
    }

    public void setPopOutAnimationType(PMConstant.PopAnimationType popAnimationType, final PMWrapperPicassoView wrapperView) {
        popOutAnimation = PMViewUtils.crateTransitionAnimation(false, popAnimationType);
        if (popOutAnimation != null) {
            popOutAnimation.setDuration(300);
            popOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The identity check ignores the end of an animation that a later
                    // setPopOutAnimationType call has since replaced.
                    if (popOutAnimation == animation && wrapperView != null) {
                        wrapperView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * PicassoModuleViewItemInterface接口方法，根据标识返回该hoverView
     */
    @Override
    public PicassoModuleViewItemInterface findPicassoViewItemByIdentifier(String identifier) {
        if (identifier.equals(hoverViewIdentifier)) {
            return this;
        }
        return null;
    }

    /**
     * 覆写clone方法，进行PicassoModuleViewItem深clone
     */
    public Object clone() {
        PicassoModuleHoverViewItem cloneHoverItem = null;
        try {
            // super.clone copies fields shallowly, so the copy shares picassoAgent, mHoverViewInfo
            // and both animations with this item.
            cloneHoverItem = (PicassoModuleHoverViewItem)super.clone();
            if (cloneHoverItem.mViewItemData != null) {
                cloneHoverItem.mViewItemData = (PicassoModuleViewItemData)mViewItemData.clone();
            }
            if (cloneHoverItem.hoverViewIdentifier != null) {
                cloneHoverItem.hoverViewIdentifier = hoverViewIdentifier;
            }
        } catch (CloneNotSupportedException e) {
            // On failure the method returns null.
            e.printStackTrace();
        }
        return cloneHoverItem;
    }
}
