/*
 * Holds the settings that the request classes share: decoder, protocol, signing, fail-over and
 * siua flags, plus picasso values that add a cache header.
 */
package com.dianping.apimodel;

import android.text.TextUtils;

import com.dianping.archive.DecodingFactory;
import com.dianping.dataservice.mapi.MApiRequest;

public abstract class BaseRequestBin<T> {

	public static final String GET = "GET";

	public static final String POST = "POST";

	public static final int TYPE_MAPI = 1;

	public abstract MApiRequest getRequest();

	protected DecodingFactory<T> decoder;

	protected boolean isFabricate;

	protected boolean isSignature;

	protected boolean isFailOver;

	protected int protocolType;

    public String[] picasso_array;

	public String picasso_name;

	public String picasso_group;

    /**
     * True if either picasso string is non-empty, or if the array is set at all, even when it is
     * empty.
     */
    public boolean needPicasso() {
		return !TextUtils.isEmpty(picasso_name) || !TextUtils.isEmpty(picasso_group) || picasso_array != null;
	}
}
