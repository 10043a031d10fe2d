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
     * The city saved last; an empty City (id 0) while none is.
     */
    public City locationCity() {
        int id = preferences.getInt("id", 0);
        return id == 0 ? new City() : new City(id, preferences.getString("name", ""), null, 0, 0, ' ', 0);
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
