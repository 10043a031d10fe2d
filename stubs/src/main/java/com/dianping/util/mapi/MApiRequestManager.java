// Stand-in for the vendor util library's request manager: runs requests on the mapi service it was given.
package com.dianping.util.mapi;

import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;

public class MApiRequestManager {

    private final MApiService mapiService;

    public MApiRequestManager(MApiService mapiService) {
        this.mapiService = mapiService;
    }

    public void addRequest(MApiRequest request, RequestHandler<MApiRequest, MApiResponse> handler) {
        mapiService.exec(request, handler);
    }
}
