package com.dianping.base.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.dianping.model.City;

/**
 * The city the user is in, as last located, kept in the preferences.
 */
public class CityConfig {

    private static final String PREF_NAME = "com.dianping.cityconfig";

    private final SharedPreferences preferences;

    public CityConfig(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null city or one without an id is not saved.
     */
    public void updateCurrentCity(City city) {
        if (city == null || city.id() == 0) {
            return;
        }
        preferences.edit().putInt("id", city.id()).putString("name", city.name()).apply();
    }
}
