package com.meituan.android.common.statistics.entity;

/**
 * Event names of the statistics protocol: page view (PV), page disappear (PD), module view (MV),
 * module click (MC), module edit (ME), business order / pay (BO / BP), the legacy MGE and MPT
 * events, and the generic click / view kinds.
 */
public enum EventName {
    PV("PV"), PD("PD"), MV("MV"), MC("MC"), ME("ME"), BO("BO"), BP("BP"),
    MGE("MGE"), MPT("MPT"), CLICK("click"), VIEW("view"), ORDER("order"), PAY("pay");

    private final String value;

    EventName(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
