/*
 * Forwards exec, execSync and abort unchanged to an MApiService chosen at construction. The first
 * two constructors build DefaultMApiService by reflection with the Context and fall back to
 * NormalMapiService on any exception; the third takes the delegate directly.
 */
package com.dianping.dataservice.mapi.impl;

import android.content.Context;

import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.util.BaseMapiUAHelper;

import java.lang.reflect.Constructor;

public class BaseDefaultMApiService implements MApiService {
    private static final String TAG = "mapi";
    /**
     * Every public call dereferences this, so the third constructor needs a non-null service.
     */
    private MApiService realMapiService;

    public BaseDefaultMApiService(Context context) {
        try {
            // The class is named only as a string, so its absence or a failing constructor shows
            // up as an exception at run time, which selects the fallback.
            Class<?> cls = Class.forName("com.dianping.dataservice.mapi.impl.DefaultMApiService");
            Constructor<?> constructor = cls.getConstructor(new Class[]{Context.class});
            this.realMapiService = ((MApiService) constructor.newInstance(new Object[]{context}));
        } catch (Exception e) {
            e.printStackTrace();
            this.realMapiService = new NormalMapiService(context);
        }
    }

    public BaseDefaultMApiService(Context context, String sourceTag, String appVersionName) {
        // Runs before the delegate is built, whichever delegate ends up chosen.
        BaseMapiUAHelper.initUA(context, sourceTag, appVersionName);
        try {
            Class<?> cls = Class.forName("com.dianping.dataservice.mapi.impl.DefaultMApiService");
            Constructor<?> constructor = cls.getConstructor(new Class[]{Context.class});
            this.realMapiService = ((MApiService) constructor.newInstance(new Object[]{context}));
        } catch (Exception e) {
            e.printStackTrace();
            this.realMapiService = new NormalMapiService(context);
        }
    }

    public BaseDefaultMApiService(MApiService mapiService) {
        this.realMapiService = mapiService;
    }

    @Override
    public void exec(MApiRequest request, RequestHandler<MApiRequest, MApiResponse> handler) {
        this.realMapiService.exec(request, handler);
    }

    @Override
    public MApiResponse execSync(MApiRequest request) {
        return this.realMapiService.execSync(request);
    }

    @Override
    public void abort(MApiRequest request, RequestHandler<MApiRequest, MApiResponse> handler, boolean flag) {
        realMapiService.abort(request, handler, flag);
    }
}
