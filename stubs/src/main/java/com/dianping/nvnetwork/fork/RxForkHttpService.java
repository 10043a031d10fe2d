// Stand-in for the nvnetwork tunnel fork: only the HTTP tunnel is available, so every tunnel is sent over HTTP.
package com.dianping.nvnetwork.fork;

import android.content.Context;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.http.impl.RxDefaultHttpService;

import rx.Observable;

public class RxForkHttpService {

    private static volatile RxForkHttpService instance;

    private final RxDefaultHttpService httpService = new RxDefaultHttpService();

    public static RxForkHttpService instance(Context context) {
        if (instance == null) {
            synchronized (RxForkHttpService.class) {
                if (instance == null) {
                    instance = new RxForkHttpService();
                }
            }
        }
        return instance;
    }

    /**
     * The tunnel asked for is not available apart from HTTP, so it is ignored.
     */
    public Observable<Response> exec(Request request, int tunnel) {
        return httpService.exec(request);
    }
}
