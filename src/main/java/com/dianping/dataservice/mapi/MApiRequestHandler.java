package com.dianping.dataservice.mapi;

import com.dianping.dataservice.FullRequestHandle;

/**
 * Mapi请求处理句柄
 */
public interface MApiRequestHandler extends FullRequestHandle<MApiRequest, MApiResponse> {

}
