/*
 * Draws a progress bar as a stroked outline that grows clockwise around the view's edges, starting
 * at the top-left corner. setProgress turns each reported fraction into an animated segment. The
 * segment runs from the previous fraction and lasts as long as the real gap between the two calls.
 * Segments wait in progressRuns and play one after another. Each segment updates drawlen, the
 * drawn length along the perimeter, and onDraw maps that length onto the four edges.
 * setLastProgress stops the queue, blocks further updates and animates the outline to full before
 * calling the listener.
 */
package com.dianping.video.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.util.ViewUtils;

import java.util.List;
import java.util.Vector;

public class RectProgressView extends View{

    private Paint mPaint;
    private int mWidth,mHeight;
    /**
     * Perimeter in pixels, set in onDraw from the first non-zero size; progress fractions are
     * multiplied by it.
     */
    private int perimeter; // 周长
    /**
     * Length of outline currently drawn, from 0 up to perimeter.
     */
    private int drawlen = 0;
    /**
     * Last accepted progress; -1 marks that no call has come in yet.
     */
    private float mProgress = -1;
    private boolean mEnd = false;
    /**
     * Together with prevProgress, the start time and value of the next segment, taken from the
     * previous setProgress call.
     */
    private long prevTime;
    private float prevProgress;
    /**
     * Pending segments; the head is the one animating, and its end listener removes it and runs
     * the next.
     */
    private List<Runnable> progressRuns = new Vector<>();

    public interface IProgressEndListener{
        public void end();
    }

    public RectProgressView(Context context) {
        super(context);
        init();
    }

    public RectProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RectProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Size is read lazily because it is zero before layout; once both are positive it is kept
        // and not read again.
        if(mWidth <= 0 || mHeight <= 0){
            mWidth = getWidth();
            mHeight = getHeight();
            perimeter = (mWidth+mHeight)*2;
        }


        // Edges are traced clockwise: top left to right, right edge downward, bottom right to
        // left, left edge upward. With width 100 and height 50 (perimeter 300), drawlen 120 draws
        // the top and 20 px of the right edge, 200 ends the bottom line at x 50, and 270 ends the
        // left line at y 30.
        if (drawlen<mWidth){
            canvas.drawLine(0,0, drawlen,0,mPaint);
        }else if(drawlen<(mWidth +mHeight)){
            canvas.drawLine(0,0,mWidth,0,mPaint);
            canvas.drawLine(mWidth,0,mWidth,drawlen-mWidth,mPaint);
        }else if(drawlen <(mWidth *2+mHeight)){
            canvas.drawLine(0,0,mWidth,0,mPaint);
            canvas.drawLine(mWidth,0,mWidth,mHeight,mPaint);
            canvas.drawLine(mWidth,mHeight,mWidth*2+mHeight - drawlen,mHeight,mPaint);
        }else{
            canvas.drawLine(0,0,mWidth,0,mPaint);
            canvas.drawLine(mWidth,0,mWidth,mHeight,mPaint);
            canvas.drawLine(mWidth,mHeight,0,mHeight,mPaint);
            canvas.drawLine(0,mHeight,0,perimeter - drawlen,mPaint);
        }
    }

    /**
     * Progress is a fraction of the outline, since 1 times perimeter fills it.
     */
    public void setProgress(float progress){
        // the progress == mProgress, do not make re to progress
        // mEnd means we want this view to gone,do not make ant change.
        if(progress == mProgress || mEnd){
            return;
        }

        long curTime= System.currentTimeMillis();

        // On the first call prevTime equals curTime, so no segment is queued and the value only
        // becomes the start of the next one: 0.1 at 1000 ms queues nothing, then 0.3 at 1500 ms
        // queues a 0.1 to 0.3 segment of 500 ms.
        if(mProgress < 0){
            prevTime = curTime;
        }
        mProgress = progress;
        // Calls in the same millisecond queue nothing yet still move prevProgress, so the next
        // segment starts from the newer value.
        if(curTime!=prevTime){
            MRunnable runnable = new MRunnable();
            runnable.startProgress = prevProgress;
            runnable.endProgress = progress;
            runnable.duration = curTime-prevTime;

            // An empty queue starts the segment at once; otherwise it waits for the running one to
            // end.
            if(progressRuns.size()==0){
                runnable.run();
            }
            progressRuns.add(runnable);
        }
        prevProgress = progress;
        prevTime = curTime;

    }

    /**
     * mEnd is set first so setProgress returns early and any segment animator still running skips
     * its updates instead of overwriting drawlen. The final animation always lasts 1000 ms, from
     * the current drawlen to the full perimeter.
     */
    public void setLastProgress(long duration, final IProgressEndListener listener){
        mEnd = true;
        if(progressRuns.size()>0){
            // Only the head of the queue has a started animator; the rest have not run yet.
            MRunnable mr = (MRunnable)progressRuns.get(0);
            mr.animator.cancel();
            progressRuns.clear();
        }
        ValueAnimator an = ValueAnimator.ofInt(drawlen,perimeter);
        an.setDuration(1000);
        an.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                drawlen = value.intValue();
                invalidate();
            }
        });
        an.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.end();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        an.start();
    }


    private void init(){
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#FF6527"));
        mPaint.setStyle(Paint.Style.STROKE);
        // The line is centred on each edge, so only the inner half of the 8 dp stroke lands inside
        // the view.
        mPaint.setStrokeWidth(ViewUtils.dip2px(this.getContext(),8));
    }

    /**
     * One animated segment between two progress values; its end listener advances the queue.
     */
    private class MRunnable implements Runnable{
        long duration;
        float startProgress ,endProgress;
        /**
         * Kept so setLastProgress can cancel the segment that is playing.
         */
        public ValueAnimator animator ;
        @Override
        public void run() {
            animator  = ValueAnimator.ofFloat(startProgress,endProgress);
            // A backwards clock step can make the elapsed time negative, so it is clamped to zero.
            duration = duration>=0?duration:0;
            animator.setDuration(duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if(mEnd){
                        return;
                    }
                    Float value = (Float) animation.getAnimatedValue();
                    // Fraction times perimeter, truncated: 0.5 of 300 gives 150.
                    drawlen = (int)(value*perimeter);
                    invalidate();
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The catch also covers remove(0) on a queue already emptied by
                    // setLastProgress.
                    try{
                        progressRuns.remove(0);
                        if(progressRuns.size()>0){
                            progressRuns.get(0).run();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }

}
