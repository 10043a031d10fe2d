/*
 * Serializable sticker description holding an image path, a display ratio and a placement Gravity;
 * valueOf maps the codes 1 to 4 onto the first four gravities and any other int to RightBottom.
 */
package com.dianping.video.videofilter.model;

import java.io.Serializable;

public class StickerModel implements Serializable {
    public String stickerPath;
    public float ratio;
    public enum Gravity {
        Center,CenterBottom,LeftTop,LeftBottom,RightBottom;
    }
    public Gravity gravity;

    public Gravity valueOf(int value){
        if(value == 1){
            return Gravity.Center;
        }else if(value == 2){
            return Gravity.CenterBottom;
        }else if(value == 3){
            return Gravity.LeftTop;
        }else if(value == 4){
            return Gravity.LeftBottom;
        }else{
            return Gravity.RightBottom;
        }
    }
}
