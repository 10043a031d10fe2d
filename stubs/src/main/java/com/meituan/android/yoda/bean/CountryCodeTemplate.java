// Verification SDK's country code list JSON (outside code, written from its callers): [{"letter", "countries": [{"name", "code"}]}].
package com.meituan.android.yoda.bean;

import java.util.List;

/**
 * The countries under one initial letter.
 */
public class CountryCodeTemplate {
    private String letter;
    private List<CountriesBean> countries;

    public String getLetter() {
        return letter;
    }

    public List<CountriesBean> getCountries() {
        return countries;
    }

    public static class CountriesBean {
        private String name;
        private String code;

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }
    }
}
