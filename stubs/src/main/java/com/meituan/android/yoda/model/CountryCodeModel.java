// Verification SDK's country code list (outside code, written from its callers): a fixed list of the country codes the sign-in forms accept.
package com.meituan.android.yoda.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.yoda.bean.CountryCodeTemplate;
import com.meituan.android.yoda.interfaces.IEventParamCallback;

import java.util.List;

/**
 * The countries by initial letter, handed to the callback.
 */
public final class CountryCodeModel {

    private static final String COUNTRIES = "["
            + "{\"letter\":\"A\",\"countries\":[{\"name\":\"澳门\",\"code\":\"+853\"},{\"name\":\"澳大利亚\",\"code\":\"+61\"}]},"
            + "{\"letter\":\"H\",\"countries\":[{\"name\":\"韩国\",\"code\":\"+82\"}]},"
            + "{\"letter\":\"M\",\"countries\":[{\"name\":\"美国\",\"code\":\"+1\"}]},"
            + "{\"letter\":\"R\",\"countries\":[{\"name\":\"日本\",\"code\":\"+81\"}]},"
            + "{\"letter\":\"T\",\"countries\":[{\"name\":\"台湾\",\"code\":\"+886\"}]},"
            + "{\"letter\":\"X\",\"countries\":[{\"name\":\"香港\",\"code\":\"+852\"}]},"
            + "{\"letter\":\"Z\",\"countries\":[{\"name\":\"中国\",\"code\":\"+86\"}]}"
            + "]";

    private static CountryCodeModel sInstance;

    private List<CountryCodeTemplate> mData;

    private CountryCodeModel() {
    }

    public static synchronized CountryCodeModel getInstance() {
        if (sInstance == null) {
            sInstance = new CountryCodeModel();
        }
        return sInstance;
    }

    public void getData(IEventParamCallback<List<CountryCodeTemplate>> callback) {
        if (mData == null) {
            mData = new Gson().fromJson(COUNTRIES, new TypeToken<List<CountryCodeTemplate>>() {
            }.getType());
        }
        if (callback != null) {
            callback.onEvent(mData);
        }
    }

    public static synchronized void recycle() {
        sInstance = null;
    }
}
