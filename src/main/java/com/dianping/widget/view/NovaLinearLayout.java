/*
 * Lets an Android LinearLayout carry analytics dotting data, with each GAViewDotter method
 * forwarding to a GAViewDotterProxy. Every constructor creates that proxy from this layout and the
 * gaUserInfo field. The inflation constructors additionally copy the exposeBlockId XML attribute
 * into mExposeBlockId, which setExposeBlockId may later replace. setOnClickListener saves the
 * listener in mListener while still registering it with the layout.
 */
package com.dianping.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dianping.judas.GAViewDotterProxy;
import com.dianping.judas.R;
import com.dianping.judas.interfaces.GAViewDotter;
import com.meituan.android.common.statistics.entity.EventInfo;

/**
 * LinearLayout whose GAViewDotter methods all forward to mProxy. Every constructor builds
 * mProxy, so it is never null after construction.
 */
public class NovaLinearLayout extends LinearLayout implements GAViewDotter {

    /**
     * Set once super returns, before each constructor body reaches the proxy line, so the proxy
     * receives this non-null per-view GAUserInfo.
     */
    public GAUserInfo gaUserInfo = new GAUserInfo();
    protected GAViewDotterProxy mProxy;
    protected String mExposeBlockId;
    protected OnClickListener mListener;

    /**
     * Code-only construction does not read attributes, so mExposeBlockId remains null unless
     * setExposeBlockId is called.
     */
    public NovaLinearLayout(Context context) {
        super(context);
        mProxy = new GAViewDotterProxy(this, gaUserInfo);
    }

    public NovaLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        getAttrs(context, attrs);
        mProxy = new GAViewDotterProxy(this, gaUserInfo);
    }

    public NovaLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getAttrs(context, attrs);
        mProxy = new GAViewDotterProxy(this, gaUserInfo);
    }

    private void getAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.judas);
        // Null when the layout omits exposeBlockId.
        mExposeBlockId = ta.getString(R.styleable.judas_exposeBlockId);
        // Every read must happen before recycle, since the TypedArray may not be used afterwards.
        ta.recycle();
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        // Clicks still dispatch through the super registration, and subclasses can read this copy;
        // null clears both.
        mListener = listener;
    }

    @Override
    public void setGAString(String gaViewClickType) {
        mProxy.setGAString(gaViewClickType);

    }

    @Override
    public void setGAString(String gaViewClickType, String title) {
        mProxy.setGAString(gaViewClickType, title);
    }

    @Override
    public void setGAString(String gaViewClickType, String title, int position) {
        mProxy.setGAString(gaViewClickType, title, position);

    }

    @Override
    public void setGAString(String gaViewClickType, GAUserInfo gaUserInfo) {
        // The argument hides the field of the same name, so the proxy gets the caller's
        // GAUserInfo, not the field.
        mProxy.setGAString(gaViewClickType, gaUserInfo);
    }

    @Override
    public String getGAString() {
        return mProxy.getGAString();
    }

    @Override
    public GAUserInfo getGAUserInfo() {
        return mProxy.getGAUserInfo();
    }

    @Override
    public void setBid(String bid, EventType expose) {
        mProxy.setBid(bid, expose);
    }

    @Override
    public String getBid(EventType expose) {
        return mProxy.getBid(expose);
    }

    @Override
    public void setEventInfo(EventInfo eventInfo, EventType expose) {
        mProxy.setEventInfo(eventInfo, expose);
    }

    @Override
    public EventInfo getEventInfo(EventType expose) {
        return mProxy.getEventInfo(expose);
    }

    public void setExposeBlockId(String blockId) {
        // Overrides any exposeBlockId read from XML, and later calls win.
        this.mExposeBlockId = blockId;
    }
}
