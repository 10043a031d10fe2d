/*
 * Process-wide singleton that stores a Context and MApiService through init and lazily builds one
 * shared MApiClient from them; init must come first, because a later init call never reaches a
 * client that is already built.
 */
package com.dianping.babel.client;

import android.content.Context;

import com.dianping.dataservice.mapi.MApiService;

public class ClientManager {
    private Context context;
    private MApiService mMApiService;
    private volatile MApiClient mMApiClient;


    private ClientManager() {
    }

    public static ClientManager getInstance() {
        return ClientManager.Holder.instance;
    }

    public void init(Context context, MApiService mApiService) {
        this.context = context;
        mMApiService = mApiService;
    }



    public MApiClient getMApiClient() {
        if (mMApiClient == null) {
            synchronized (ClientManager.class) {
                // The second null check under the lock stops two threads that both saw null from
                // each building a client.
                if (mMApiClient == null) {
                    mMApiClient = new MApiClient(mMApiService,context);
                }
            }
        }
        return mMApiClient;
    }

    public static class Holder {
        static ClientManager instance = new ClientManager();
    }
}
