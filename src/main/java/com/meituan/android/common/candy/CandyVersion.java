package com.meituan.android.common.candy;

/**
 * Versions of the request signature; toString gives the value sent as __skvs.
 */
public enum CandyVersion {
    Ver1_0("1.0"), Ver1_1("1.1");

    private final String value;

    CandyVersion(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
