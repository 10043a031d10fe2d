/*
 * Integer style codes that InputPanel compares with the configured input panel style.
 */
package com.sankuai.xm.chatkit.panel;

public class InputPanelStyle {

    public static final int PSEV = 0;
    public static final int SEV = 1;
}
