/*
 * Lists the standard business keys for analytics info, each mapped to the lowercase string that
 * toString returns and that DTUserInfo uses as its map key.
 */
package com.dianping.diting;

/**
 * 状态分析库默认支持的ModuleInfo类型集合
 */
public enum DTInfoKeys {
    ORDER_ID("order_id"),
    CAT_ID("cat_id"),
    POI_ID("poi_id"),
    DEAL_ID("deal_id"),
    MOVIE_ID("movie_id"),
    GOODS_ID("goods_id"),
    MAITON_ID("maiton_id"),
    COUPON_ID("coupon_id"),
    REGION_ID("region_id"),
    STID("stid"),
    CTPOI("ctpoi"),
    TRACE_ID("trace_id"),
    KEYWORD("keyword"),
    ACTIVITY_ID("activity_id"),
    CINEMA_ID("cinema_id"),
    SORT_ID("sort_id"),
    SELECT_ID("select_id"),
    SEARCH_ID("search_id"),
    QUERY_ID("query_id"),
    DEALGROUP_ID("dealgroup_id"),
    CHECKIN_ID("checkin_id"),
    BOOK_ID("book_id"),
    MEMBER_CARD_ID("member_card_id"),
    SECTION_INDEX("section_index"),
    INDEX("index"),
    AD_ID("ad_id"),
    PREPAY_INFO("prepay_info"),
    REVIEW_ID("review_id"),
    BU_ID("bu_id"),
    TITLE("title"),
    BIZ_ID("biz_id");

    private final String key;
    private final boolean deprecated;

    DTInfoKeys(String key) {
        this.key = key;
        this.deprecated = false;
    }

    DTInfoKeys(String key, boolean deprecated) {
        this.key = key;
        this.deprecated = deprecated;
    }

    /**
     * Returns the deprecated flag; every constant above uses the one-argument constructor, so this
     * is false for all of them and DTUserInfo.put stores them in the common map.
     */
    public final boolean isCustom() {
        return deprecated;
    }

    @Override
    public String toString() {
        return key;
    }

}
