/*
 * Ticket statuses, each pairing a numeric code with Chinese display text and a drawable icon.
 * getTicketStatusByEnum maps a code back to its constant through a switch over the fixed codes,
 * and any code not listed, including 3, yields null, so callers must check the result. The setters
 * change fields on the enum constants themselves, so any change is seen by every user of that
 * constant for the rest of the process.
 */
package com.dianping.merchant.t.utils;

import com.dianping.tuan_dppos.R;

public enum TicketStatusEnum {
    NOTVERIFIED(0, "未验证", R.drawable.dpgj_icon_error),
    VERIFIED(1, "已验证",R.drawable.dpgj_icon_successful),
    WITHDRAWING(2, "退款中", R.drawable.dpgj_icon_waiting),
    WITHDRAWED(4, "已退款", R.drawable.dpgj_icon_money),
    NOTSUITABLE(5, "该券不适用于本店", R.drawable.dpgj_icon_error),
    NOTEXIST(6, "券号不存在", R.drawable.dpgj_icon_error),
    NOTSTART(7, "团购券有效期尚未开始", R.drawable.dpgj_icon_error),
    STALEDATE(8, "团购券已过期", R.drawable.dpgj_icon_error);
    private int index;
    private String statusDisplay;
    private int imgRes;

    TicketStatusEnum(int index, String statusDisplay, int imgRes){
        this.index = index;
        this.statusDisplay = statusDisplay;
        this.imgRes = imgRes;
    }

    /**
     * Matches the literal codes in the switch rather than each constant's index field, so a
     * setIndex call does not change which constant a code returns.
     */
    public static TicketStatusEnum getTicketStatusByEnum(int index){
        TicketStatusEnum ticketStatusEnum = null;
        switch(index){
            case 0:
                ticketStatusEnum = NOTVERIFIED;
                break;
            case 1:
                ticketStatusEnum = VERIFIED;
                break;
            case 2:
                ticketStatusEnum = WITHDRAWING;
                break;
            case 4:
                ticketStatusEnum = WITHDRAWED;
                break;
            case 5:
                ticketStatusEnum = NOTSUITABLE;
                break;
            case 6:
                ticketStatusEnum = NOTEXIST;
                break;
            case 7:
                ticketStatusEnum = NOTSTART;
                break;
            case 8:
                ticketStatusEnum = STALEDATE;
                break;
        }

        return ticketStatusEnum;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getStatusDisplay() {
        return statusDisplay;
    }

    public void setStatusDisplay(String statusDisplay) {
        this.statusDisplay = statusDisplay;
    }

    public int getImgRes() {
        return imgRes;
    }

    public void setImgRes(int imgRes) {
        this.imgRes = imgRes;
    }
}
