/*
 * Lists the property names a binding expression may target; each constant carries the raw
 * expression string it stands for, such as a transform- or scroll-prefixed path or a hyphenated
 * style name.
 */
package com.dianping.ppbind.internal;

public enum PropertyEnum {
    translate("transform.translate"),
    translateX("transform.translateX"),
    translateY("transform.translateY"),
    rotate("transform.rotate"),
    rotateZ("transform.rotateZ"),
    rotateX("transform.rotateX"),
    rotateY("transform.rotateY"),
    scale("transform.scale"),
    scaleX("transform.scaleX"),
    scaleY("transform.scaleY"),
    width("width"),
    height("height"),
    x("x"),
    y("y"),
    backgroundColor("backgroundColor"),
    backgroundcolor("background-color"),
    color("color"),
    contentOffset("scroll.contentOffset"),
    contentOffsetX("scroll.contentOffsetX"),
    contentOffsetY("scroll.contentOffsetY"),
    text("text"),
    hidden("hidden"),
    borderColor("borderColor"),
    borderWidth("borderWidth"),
    alpha("alpha"),
    opacity("opacity"),
    top("top"), showkeyboard("showkeyboard"),
    left("left"),
    cornerRadius("cornerRadius"),
    corner4Radius("corner4Radius");

    /**
     * Holds the raw expression string, while PropertyUpdater matches on the constant identifier
     * instead: "scroll.contentOffsetY" is reduced to contentOffsetY before lookup.
     */
    public String name;
    PropertyEnum(String name) {
        this.name = name;
    }
}
