/*
 * Integer codes that describe deals: type codes, channel codes, status flags, reminder-status
 * values and two groups of tag flags. The STATUS_, TAG_STATUS_ and TAG_ groups are single bits, so
 * several can be held in one int and tested with &. Type, channel and reminder codes are plain
 * enumerated values compared with ==.
 */
package com.dianping.base.tuan.constant;

public class DealConstant {
    
    // 团购类型
    public static final int DEAL_TYPE_DEAL = 1;
    public static final int DEAL_TYPE_MATERIAL = 2;
    public static final int DEAL_TYPE_LOTTERY = 3;
    public static final int DEAL_TYPE_MEMBERCARD = 4;
    public static final int DEAL_TYPE_HOTEL_BOOKING = 5;
    public static final int DEAL_TYPE_HUI = 6;
    
    // 团购频道类型
    public static final int DEAL_CHANNEL_NORMAL = 0;
    public static final int DEAL_CHANNEL_HOTEL = 1;
    public static final int DEAL_CHANNEL_MOVIE = 2;
    public static final int DEAL_CHANNEL_KTV = 3;
    public static final int DEAL_CHANNEL_TRAVEL = 4;
    public static final int DEAL_CHANNEL_FUN = 5;
    public static final int DEAL_CHANNEL_BEAUTY = 6;
    public static final int DEAL_CHANNEL_FOOD = 7;
    public static final int DEAL_CHANNEL_SCENIC = 8;
    
    // 团购状态
    public static final int STATUS_NEW = 0x0001;
    /**
     * Each status is a distinct bit, e.g. a value of 0x0006 means both sold out and over, tested
     * with (status & STATUS_OVER) != 0.
     */
    public static final int STATUS_SOLDOUT = 0x0002;
    public static final int STATUS_OVER = 0x0004;
    /**
     * 0x008 is the same value as 0x0008, bit 3.
     */
    public static final int STATUS_DISABLE = 0x008;
    public static final int STATUS_COMMING = 0x0010;
    
    // Reminder Status
    public static final int REMIND_STATUS_NO = 0x0001;
    /**
     * Reminder values run 1 to 4 and are not bits: REMIND_STATUS_UPDATE (3) equals NO | ADD
     * numerically, so compare with == rather than &.
     */
    public static final int REMIND_STATUS_ADD = 0x0002;
    public static final int REMIND_STATUS_UPDATE = 0x0003;
    public static final int REMIND_STATUS_DELETE = 0x0004;
    
    /**
     * Single bits 1, 2, 4 and 8, combined and tested like the status flags.
     */
    public static final int TAG_STATUS_ONLY = 0x0001;
    public static final int TAG_STATUS_OFF = 0x0002;
    public static final int TAG_STATUS_REWARD = 0x0004;
    public static final int TAG_STATUS_FREE = 0x0008;
    
    /**
    1: 不需要预约
    2: 随时退款
    4: 特惠返现
    8: 周末/节假日通用
    16: 支持手机团购
    32: 可过期退款
    64: 支持7天无理由退款
    128: 显示预约电话
    256: 酒店预定团单
    512: 支持免费预定团单
    1024: 美团精选
    2048: 当日预约
    */
    public static final int TAG_NOAPPT = 0x0001;
    /**
     * Each value is the hex form of the matching number in the list above, e.g. TAG_MOBILE 0x0010
     * is 16 and TAG_RESERVABLETODAY 0x0800 is 2048; a field of 0x0011 means TAG_NOAPPT plus
     * TAG_MOBILE.
     */
    public static final int TAG_REFUNDANYTIME = 0x0002;
    public static final int TAG_PROMO = 0x0004;
    public static final int TAG_HOLIDAY = 0x0008;
    public static final int TAG_MOBILE = 0x0010;
    public static final int TAG_REFUNDEXPIRE = 0x0020;
    public static final int TAG_REFUND7DAYS = 0x0040;
    public static final int TAG_SHOWRESERVATIONPHONE = 0x0080;
    public static final int TAG_HOTEL = 0x0100;
    public static final int TAG_FREE = 0x0200;
    public static final int TAG_CHOSEN = 0x0400;
    public static final int TAG_RESERVABLETODAY = 0x0800;
    
    
    
}
