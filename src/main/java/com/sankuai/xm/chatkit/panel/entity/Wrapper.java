package com.sankuai.xm.chatkit.panel.entity;

/**
 * Icon and name of one smiley of a smileys source
 */
public class Wrapper<I, N> {
    public final I i;   //icon
    public final N n;   //name

    public Wrapper(I i, N n) {
        this.i = i;
        this.n = n;
    }
}
