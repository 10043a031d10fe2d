// Stand-in for the vendor data-service library: a service that runs http requests.
package com.dianping.dataservice.http;

import com.dianping.dataservice.RequestHandler;

public interface HttpService {

    void exec(HttpRequest req, RequestHandler<HttpRequest, HttpResponse> handler);

    HttpResponse execSync(HttpRequest req);

    void abort(HttpRequest req, RequestHandler<HttpRequest, HttpResponse> handler, boolean mayInterruptIfRunning);
}
