/*
 * Maps gravity-sensor x/y readings to one of four screen rotation angles, checking which axis
 * dominates and returning 0 when the tilt on that axis is too small.
 */
package com.dianping.parrot.kit.camera.util;

public class AngleUtil {

    /**
     * 根据重力感应器的x/y轴值判断当前手机旋转角度，只返回0，90，180，270中的一种
     */
    public static int getSensorAngle(float x, float y) {
        int result;
        // Example: x=6, y=2 takes the x branch and returns 270, while x=1, y=-8 takes the y branch
        // and returns 180.
        if (Math.abs(x) > Math.abs(y)) {
            //手机横放
            if (x > 4) {
                //横放，右边向下
                result = 270;
            } else if (x < -4) {
                //横放，左边向下
                result = 90;
            } else {
                //水平，无效
                result = 0;
            }
        } else {
            //手机竖放，上边向下
            if (y > 7) {
                result = 0;
            } else if (y < -7) {
                //手机竖放，下边向下
                result = 180;
            } else {
                //竖直，无效
                result = 0;
            }
        }
        return result;
    }
}
