// Stand-in for the agent SDK's divider settings of a cell: style and colours of its lines.
package com.dianping.agentsdk.framework;

public class DividerInfo {

    public enum DividerStyle {
        AUTO, NONE, TOP, MIDDLE, BOTTOM, SINGLE
    }

    public DividerStyle style = DividerStyle.AUTO;
    public int topDividerColor;
    public int middleDividerColor;
    public int bottomDividerColor;
    public int leftOffset;
    public int rightOffset;

    public void setStyle(DividerStyle style) {
        this.style = style;
    }

    public void setLeftOffset(int leftOffset) {
        this.leftOffset = leftOffset;
    }

    public void setRightOffset(int rightOffset) {
        this.rightOffset = rightOffset;
    }

    public void setTopDividerColor(int color) {
        this.topDividerColor = color;
    }

    public void setMiddleDividerColor(int color) {
        this.middleDividerColor = color;
    }

    public void setBottomDividerColor(int color) {
        this.bottomDividerColor = color;
    }
}
