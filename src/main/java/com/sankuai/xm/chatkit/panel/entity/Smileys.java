package com.sankuai.xm.chatkit.panel.entity;

import android.graphics.drawable.Drawable;

/**
 * One set of smileys
 */
public class Smileys {
    public int type;              //0: small smileys, 1: big smileys
    public String category;       //category of a big smiley set
    public Drawable icon;         //icon on the set's tab
    public SmileysSource source;  //codes, icons and names
    public String extend;         //file extension of big smiley pictures, e.g. png
}
