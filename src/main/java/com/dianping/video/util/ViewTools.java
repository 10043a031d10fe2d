/*
 * Starts animations on a view and returns at once without waiting for them to finish. The
 * ObjectAnimator methods change the view's real rotation and translation properties. The tween
 * methods only change how the view is drawn, keeping the last frame through setFillAfter.
 */
package com.dianping.video.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class ViewTools {
    public static void rotateView(View view , int duration,float fromD ,float toD  ){
        // Starts from fromD rather than the current rotation, so the view snaps to fromD first.
        ObjectAnimator objectAni = ObjectAnimator.ofFloat(view, "rotation", fromD, toD);
        objectAni.setDuration(duration);
        objectAni.start();
    }

    public static void rotateView(View view , int duration, float fromD , float toD, float pivotX, float pivotY){
        ObjectAnimator objectAni = ObjectAnimator.ofFloat(view, "rotation", fromD, toD);
        objectAni.setDuration(duration);
        // The pivot is set on the view itself and stays after the animation, affecting later
        // rotations.
        view.setPivotX(pivotX);
        view.setPivotY(pivotY);
        objectAni.start();
    }

    public static void translationView(View view , int duration, float x , float y  ){

        AnimatorSet animSet = new AnimatorSet();
        // Animates from the current translation to the absolute target x and y, not by an offset.
        float currentX = view.getTranslationX();
        float currentY = view.getTranslationY();
        ObjectAnimator objectAni = ObjectAnimator.ofFloat(view, "translationX", currentX, x);

        ObjectAnimator objectAni1 = ObjectAnimator.ofFloat(view, "translationY", currentY, y);
        // Both animators run together, and the set's duration applies to each of them.
        animSet.play(objectAni).with(objectAni1);
        animSet.setDuration(duration);
        animSet.start();
    }


    public static void rotateViewbyTweenAni(View view , int duration, float fromD , float toD  ){
        // The pivot is 0.5 relative to the view's own size, which is its center.
        RotateAnimation rotateAnimation = new RotateAnimation(fromD, toD, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The view's rotation property is left unchanged; only the drawn result stays at toD.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(duration);
        view.startAnimation(rotateAnimation);
    }

    public static void translationViewbyTweenAni(View view , int duration, float x , float y  ){
        float currentX = view.getTranslationX();
        float currentY = view.getTranslationY();
        // A tween leaves translationX and translationY unchanged, so repeated calls read the same
        // starting values.
        TranslateAnimation translateAnimation = new TranslateAnimation(currentX,x,currentY,y);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(duration);
        view.startAnimation(translateAnimation);
    }
}
