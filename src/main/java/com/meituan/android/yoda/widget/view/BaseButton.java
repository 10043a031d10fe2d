/*
 * A button that also stores one record of statistics fields (bid, confirm type, request code, page
 * duration, action, page cid and page info key) and exposes it through
 * StatisticsModel.ICollection. Every getter and setter forwards to a private ICollectionImpl
 * created with the view. The button adds no logic of its own, so whatever the delegate does with
 * null or repeated values applies unchanged.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.support.v7.widget.AppCompatButton;

import com.meituan.android.yoda.model.StatisticsModel;

/**
 * A button that carries statistics fields by delegating to an ICollectionImpl, so it can be
 * passed to StatisticsModel.
 */
public class BaseButton extends AppCompatButton implements StatisticsModel.ICollection {

    /**
     * Created per instance as a field initializer, so it exists before any constructor body runs
     * and before any setter can be called on this button.
     */
    private StatisticsModel.ICollectionImpl mCollectionImpl = new StatisticsModel.ICollectionImpl();

    public BaseButton(Context context) {
        super(context);
    }

    public BaseButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public StatisticsModel.ICollection setBid(String bid) {
        // Returns what the delegate returns, so chained set calls carry on through that object
        // rather than through the button.
        return mCollectionImpl.setBid(bid);
    }

    @Override
    public String getBid() {
        return mCollectionImpl.getBid();
    }

    @Override
    public StatisticsModel.ICollection setConfirmType(int confirmType) {
        return mCollectionImpl.setConfirmType(confirmType);
    }

    @Override
    public int getConfirmType() {
        return mCollectionImpl.getConfirmType();
    }

    @Override
    public StatisticsModel.ICollection setRequestCode(String request) {
        return mCollectionImpl.setRequestCode(request);
    }

    @Override
    public String getRequestCode() {
        return mCollectionImpl.getRequestCode();
    }

    @Override
    public StatisticsModel.ICollection setPageDuration(long duration) {
        return mCollectionImpl.setPageDuration(duration);
    }

    @Override
    public long getPageDuration() {
        // The duration is returned as the delegate holds it. No unit conversion happens in this
        // class.
        return mCollectionImpl.getPageDuration();
    }

    @Override
    public StatisticsModel.ICollection setAction(String action) {
        return mCollectionImpl.setAction(action);
    }

    @Override
    public String getAction() {
        return mCollectionImpl.getAction();
    }

    @Override
    public StatisticsModel.ICollection setPageCid(String cid) {
        return mCollectionImpl.setPageCid(cid);
    }

    @Override
    public String getPageCid() {
        return mCollectionImpl.getPageCid();
    }

    @Override
    public StatisticsModel.ICollection setPageInfoKey(String pageInfoKey) {
        return mCollectionImpl.setPageInfoKey(pageInfoKey);
    }

    @Override
    public String getPageInfoKey() {
        return mCollectionImpl.getPageInfoKey();
    }

}
