/*
 * Names the two session history fill modes, DEFAULT and START_END.
 */
package com.sankuai.xm.ui.session.config;

public enum SessionHistoryFillType {
    DEFAULT,
    START_END;
}
