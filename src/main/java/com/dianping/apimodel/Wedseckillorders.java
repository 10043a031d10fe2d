/*
 * Describes a paged GET request for wedding seckill order lists. The list is filtered by shop,
 * order status, trade type, a start/end date pair and an order date, and decoded as
 * WedSeckillOrdersPageDTO. Every field is optional, and buildUrl reads them all when called.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.WedSeckillOrdersPageDTO;

/**
 * 婚礼秒杀订单列表
 */
public final class Wedseckillorders extends BaseGetRequestBin
{
    /**
     * 商户id
     */
    public Integer shopid;

    /**
     * 订单状态
     */
    public Integer orderstatus;

    /**
     * 交易类型
     */
    public Integer ordertype;

    /**
     * 开始日期
     */
    public String starttime;

    /**
     * 结束日期
     */
    public String endtime;

    /**
     * orderdate
     */
    public Integer orderdate;

    /**
     * pageindex
     */
    public Integer pageindex;

    /**
     * pagesize
     */
    public Integer pagesize;

    /**
     * Eight optional parameters, each added only when non-null and in declaration order. For
     * example, pageindex 2 with pagesize 20 alone gives ?pageindex=2&pagesize=20.
     */
    @Override
    protected String buildUrl()
    {
        Uri.Builder _builder = Uri.parse(apiUrl).buildUpon();
        // Integer fields are sent through toString as decimal text, so shopid 9 becomes shopid=9.
        if (shopid != null) {
            _builder.appendQueryParameter("shopid", shopid.toString());
        }
        if (orderstatus != null) {
            _builder.appendQueryParameter("orderstatus", orderstatus.toString());
        }
        if (ordertype != null) {
            _builder.appendQueryParameter("ordertype", ordertype.toString());
        }
        // starttime and endtime are strings passed through with URL encoding only; their format is
        // not checked here.
        if (starttime != null) {
            _builder.appendQueryParameter("starttime", starttime);
        }
        if (endtime != null) {
            _builder.appendQueryParameter("endtime", endtime);
        }
        // orderdate is an Integer and is sent independently of the string date range, so both may
        // appear in one URL.
        if (orderdate != null) {
            _builder.appendQueryParameter("orderdate", orderdate.toString());
        }
        // Paging values are forwarded as given, with no range check; zero or negative numbers are
        // sent unchanged.
        if (pageindex != null) {
            _builder.appendQueryParameter("pageindex", pageindex.toString());
        }
        if (pagesize != null) {
            _builder.appendQueryParameter("pagesize", pagesize.toString());
        }
        return _builder.toString();
    }

    /**
     * The endpoint path has no .bin suffix, unlike WedseckillordersBin, although both use the same
     * page decoder.
     */
    private final String apiUrl = "http://mapi.reviewhub.example/mapi/dpwedmer/wedseckillorders";

    private final Integer idempotency = 0;

    private final Integer signature = 0;


    /**
     * Failover, fabricate and signature are all off, the same as WedseckillordersBin.
     */
    public Wedseckillorders() {
        this.protocolType = 1;
        this.decoder = WedSeckillOrdersPageDTO.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }
}
