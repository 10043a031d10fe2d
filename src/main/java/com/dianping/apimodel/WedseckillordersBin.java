/*
 * Describes a paged GET request for wedding seckill orders, decoded as WedSeckillOrdersPageDTO.
 * Filters are shop, status, type and order date, plus a timeduration string in place of a
 * start/end date pair. Every field is optional and read when buildUrl runs.
 */
package com.dianping.apimodel;

import android.net.Uri;

import com.dianping.model.WedSeckillOrdersPageDTO;

public final class WedseckillordersBin extends BaseGetRequestBin
{
    /**
     * shopid
     */
    public Integer shopid;

    /**
     * orderstatus
     */
    public Integer orderstatus;

    /**
     * ordertype
     */
    public Integer ordertype;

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
     * A plain string sent as given, after URL encoding. Unlike Wedseckillorders, this class has no
     * starttime or endtime and takes this single value instead.
     */
    public String timeduration;

    /**
     * Appends the non-null fields in declaration order, with timeduration last. For example,
     * shopid 4 with pagesize 10 gives ?shopid=4&pagesize=10.
     */
    @Override
    protected String buildUrl()
    {
        Uri.Builder _builder = Uri.parse(apiUrl).buildUpon();
        if (shopid != null) {
            _builder.appendQueryParameter("shopid", shopid.toString());
        }
        if (orderstatus != null) {
            _builder.appendQueryParameter("orderstatus", orderstatus.toString());
        }
        if (ordertype != null) {
            _builder.appendQueryParameter("ordertype", ordertype.toString());
        }
        if (orderdate != null) {
            _builder.appendQueryParameter("orderdate", orderdate.toString());
        }
        // pageindex and pagesize are forwarded without a range check, so the caller must supply
        // sensible values.
        if (pageindex != null) {
            _builder.appendQueryParameter("pageindex", pageindex.toString());
        }
        if (pagesize != null) {
            _builder.appendQueryParameter("pagesize", pagesize.toString());
        }
        if (timeduration != null) {
            _builder.appendQueryParameter("timeduration", timeduration);
        }
        return _builder.toString();
    }

    /**
     * This path ends in orders.bin under wedseckill, which differs from the path that
     * Wedseckillorders uses.
     */
    private final String apiUrl = "http://mapi.reviewhub.example/mapi/dpwedmer/wedseckill/orders.bin";

    private final Integer idempotency = 0;

    private final Integer signature = 0;


    /**
     * Sets protocolType 1 and turns failover, fabricate and signature off.
     */
    public WedseckillordersBin() {
        this.protocolType = 1;
        this.decoder = WedSeckillOrdersPageDTO.DECODER;
        this.isFailOver = false;
        this.isFabricate = false;
        this.isSignature = false;
    }
}
