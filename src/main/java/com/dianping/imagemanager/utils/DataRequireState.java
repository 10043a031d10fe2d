package com.dianping.imagemanager.utils;

/**
 * Where an image view stands in loading its content.
 */
public enum DataRequireState {
    IDLE,
    REQUESTING,
    SUCCEED,
    FAILED
}
