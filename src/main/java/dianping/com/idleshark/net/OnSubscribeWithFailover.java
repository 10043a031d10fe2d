package dianping.com.idleshark.net;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.http.RxHttpService;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * Sends over the idle tunnel first. A tunnel answer without a status (0 or less) is sent again
 * over HTTP, except a POST that may have reached the server and does not allow fail-over.
 */
class OnSubscribeWithFailover implements Observable.OnSubscribe<Response> {

    private final Request req;
    private final RxHttpService httpService;
    private final RxHttpService tunnelService;

    OnSubscribeWithFailover(Request req, RxHttpService httpService, RxHttpService tunnelService) {
        this.req = req;
        this.httpService = httpService;
        this.tunnelService = tunnelService;
    }

    @Override
    public void call(Subscriber<? super Response> subscriber) {
        tunnelService.exec(req).flatMap(new Func1<Response, Observable<Response>>() {
            @Override
            public Observable<Response> call(Response response) {
                if (response.statusCode() > 0 || !canFailover(response.statusCode())) {
                    return Observable.just(response);
                }
                return httpService.exec(req);
            }
        }).subscribe(subscriber);
    }

    /**
     * -150 (no connection), -154 (send failed), -155 (queue full) and -157 (waited for a
     * connection) never reached the server.
     */
    private boolean canFailover(int statusCode) {
        boolean notSent = statusCode == -150 || statusCode == -154 || statusCode == -155 || statusCode == -157;
        return notSent || !"POST".equalsIgnoreCase(req.method()) || req.isPostFailOver();
    }
}
