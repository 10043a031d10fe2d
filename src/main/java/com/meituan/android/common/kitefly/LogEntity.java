package com.meituan.android.common.kitefly;

/**
 * A record as the database keeps it: row id, report channel, token and the record as JSON.
 */
class LogEntity {
    long _id;
    String reportChannel;
    String token;
    String content;
}
