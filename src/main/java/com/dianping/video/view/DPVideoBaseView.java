/*
 * Draws one external texture onto a full-view quad with OpenGL ES 2.0, redrawing only when asked.
 * onSurfaceCreated builds the texture, program and SurfaceTexture on the GL thread, then posts
 * onSurfaceInit to the main thread for the subclass to start its frame source. Each new frame,
 * flip, scale-type change and alpha step calls requestRender. onDrawFrame then latches the newest
 * frame and builds a transform from rotation, flip and fill scale. An optional main-thread
 * watchdog logs when frames stop arriving.
 */
package com.dianping.video.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import com.dianping.video.videofilter.gpuimage.Rotation;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL view that shows the frames of a SurfaceTexture (a camera preview or a MediaPlayer output),
 * turned by {@link #mRotation} and flipped as {@link #flipVideo(boolean, boolean)} says.
 * Subclasses feed {@link #mSurfaceTexture} once {@link #onSurfaceInit()} is called on the main
 * thread, and may fix the view's size through {@link #mSurfaceWidth} and {@link #mSurfaceHeight}.
 */
public abstract class DPVideoBaseView extends GLSurfaceView implements GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener {

    /**
     * How frames fill the view: cropped to cover it, fitted inside it, or stretched to it.
     */
    public enum ScaleType {
        CENTER_CROP,
        CENTER_INSIDE,
        FIT_XY
    }

    private static final String TAG = "DPVideoBaseView";
    /**
     * Milliseconds without a frame before the watchdog logs; also the interval between its checks.
     */
    private static final long WATCH_DOG_TIMEOUT = 3000;

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "uniform float uAlpha;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord) * uAlpha;\n" +
            "}\n";

    /**
     * A triangle strip over all of clip space, two floats per corner, in the order bottom-left,
     * bottom-right, top-left, top-right.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Texture coordinates matching each vertex corner. The SurfaceTexture matrix is applied to
     * them in the vertex shader.
     */
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    protected SurfaceTexture mSurfaceTexture;
    protected Rotation mRotation = Rotation.NORMAL;
    /**
     * When both mSurfaceWidth and mSurfaceHeight are above zero, onMeasure uses them as the view
     * size and ignores the layout's measure specs.
     */
    protected int mSurfaceWidth;
    protected int mSurfaceHeight;
    /**
     * True from onSurfaceCreated until surfaceDestroyed. It is volatile because the GL thread sets
     * it and other threads read it.
     */
    protected volatile boolean surfaceIsValid;

    private volatile ScaleType mScaleType = ScaleType.FIT_XY;
    private int mViewWidth;
    private int mViewHeight;
    private boolean mFlipHorizontal;
    private boolean mFlipVertical;
    /**
     * Written by the fade animator on the main thread and read in onDrawFrame on the GL thread.
     */
    private volatile float mAlpha = 1f;
    private int mTextureId;
    private int mProgram;
    private final float[] mTexMatrix = new float[16];
    private final float[] mMvpMatrix = new float[16];
    private FloatBuffer mVertexBuffer;
    private FloatBuffer mTexBuffer;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile long mLastFrameTime;
    private boolean mWatchDogRunning;
    private final Runnable mWatchDog = new Runnable() {
        @Override
        public void run() {
            if (!mWatchDogRunning) {
                return;
            }
            // Compares against the last onFrameAvailable time. startWatchDog seeds that time, so
            // the first check does not fire at once.
            if (System.currentTimeMillis() - mLastFrameTime > WATCH_DOG_TIMEOUT) {
                Log.w(TAG, "no frame for " + WATCH_DOG_TIMEOUT + "ms");
            }
            // Re-posts itself every timeout period until stopWatchDog clears the running flag and
            // removes the callback.
            mMainHandler.postDelayed(this, WATCH_DOG_TIMEOUT);
        }
    };

    public DPVideoBaseView(Context context) {
        this(context, null);
    }

    public DPVideoBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // GLES 2 must be chosen before setRenderer. Render-when-dirty means a frame is drawn only
        // after requestRender.
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * The size of the frames, before rotation.
     */
    protected abstract int getVideoWidth();

    protected abstract int getVideoHeight();

    /**
     * Called on the main thread once {@link #mSurfaceTexture} is ready.
     */
    protected abstract void onSurfaceInit();

    /**
     * Mirrors the picture: horizontal flips left and right, vertical flips top and bottom.
     */
    public void flipVideo(boolean horizontal, boolean vertical) {
        mFlipHorizontal = horizontal;
        mFlipVertical = vertical;
        requestRender();
    }

    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType == null ? ScaleType.FIT_XY : scaleType;
        requestRender();
    }

    /**
     * Fades the picture from alpha from to alpha to in duration ms.
     */
    protected void doVideoEnterAni(float from, float to, int duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAlpha = (Float) animation.getAnimatedValue();
                requestRender();
            }
        });
        animator.start();
    }

    /**
     * Starts logging when no frame has come for a while.
     */
    protected void startWatchDog() {
        if (!mWatchDogRunning) {
            mWatchDogRunning = true;
            // Resetting the frame time here keeps a stale value from an earlier run from
            // triggering the log.
            mLastFrameTime = System.currentTimeMillis();
            mMainHandler.postDelayed(mWatchDog, WATCH_DOG_TIMEOUT);
        }
    }

    protected void stopWatchDog() {
        mWatchDogRunning = false;
        mMainHandler.removeCallbacks(mWatchDog);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mSurfaceWidth > 0 && mSurfaceHeight > 0) {
            setMeasuredDimension(mSurfaceWidth, mSurfaceHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared before the superclass tears the surface down, so readers on other threads stop
        // seeing a valid surface first.
        surfaceIsValid = false;
        super.surfaceDestroyed(holder);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTextureId = textures[0];
        // SurfaceTexture output can only be sampled through an external OES texture, which the
        // samplerExternalOES fragment shader reads.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        mProgram = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        mVertexBuffer = toBuffer(VERTICES);
        mTexBuffer = toBuffer(TEX_COORDS);

        // The SurfaceTexture is bound to the texture just made on this GL thread; updateTexImage
        // must later run on this same thread and context.
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        surfaceIsValid = true;
        // onSurfaceCreated runs on the GL thread, so the subclass hook is posted to the main
        // thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onSurfaceInit();
            }
        });
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // The frame is still cleared to black when the texture or program is missing. mProgram
        // stays 0 after a shader compile or link failure, so nothing is drawn on top.
        if (mSurfaceTexture == null || mProgram == 0) {
            return;
        }
        // Latches the newest frame into the texture. The transform matrix that follows corrects
        // that frame's orientation and crop.
        mSurfaceTexture.updateTexImage();
        mSurfaceTexture.getTransformMatrix(mTexMatrix);

        // scaleM and rotateM multiply on the right. A vertex is therefore rotated first, then
        // flipped, then scaled to fill. The negative angle turns the picture clockwise by
        // mRotation.
        Matrix.setIdentityM(mMvpMatrix, 0);
        float[] fill = fillScale();
        Matrix.scaleM(mMvpMatrix, 0, fill[0], fill[1], 1f);
        Matrix.scaleM(mMvpMatrix, 0, mFlipHorizontal ? -1f : 1f, mFlipVertical ? -1f : 1f, 1f);
        Matrix.rotateM(mMvpMatrix, 0, -rotationDegrees(), 0f, 0f, 1f);

        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        int position = GLES20.glGetAttribLocation(mProgram, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uMVPMatrix"), 1, false, mMvpMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uTexMatrix"), 1, false, mTexMatrix, 0);
        // Alpha multiplies all four channels, so a fade from 0 to 1 rises from the black clear
        // colour.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgram, "uAlpha"), mAlpha);
        GLES20.glEnableVertexAttribArray(position);
        // Stride 8 is two floats of 4 bytes for each vertex.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, mVertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 8, mTexBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // May run on any thread; requestRender just queues a draw on the GL thread.
        mLastFrameTime = System.currentTimeMillis();
        requestRender();
    }

    /**
     * The x and y scale that makes the (rotated) frame crop or fit the view as mScaleType says.
     */
    private float[] fillScale() {
        float vw = getVideoWidth();
        float vh = getVideoHeight();
        // A quarter-turn swaps the frame's width and height, so the ratio is taken on the picture
        // as shown.
        if (mRotation == Rotation.ROTATION_90 || mRotation == Rotation.ROTATION_270) {
            float t = vw;
            vw = vh;
            vh = t;
        }
        // FIT_XY, or any unknown video or view size, keeps the quad at the full view.
        if (mScaleType == ScaleType.FIT_XY || vw <= 0 || vh <= 0 || mViewWidth <= 0 || mViewHeight <= 0) {
            return new float[]{1f, 1f};
        }
        float videoRatio = vw / vh;
        float viewRatio = mViewWidth / (float) mViewHeight;
        boolean wider = videoRatio > viewRatio;
        if (mScaleType == ScaleType.CENTER_CROP) {
            // Crop enlarges the longer side past the view. For example, 1920x1080 in a 1080x1080
            // view gives x 1.778 and y 1.
            return wider ? new float[]{videoRatio / viewRatio, 1f} : new float[]{1f, viewRatio / videoRatio};
        }
        // Inside shrinks the shorter side to fit. For example, 1920x1080 in a 1080x1080 view gives
        // x 1 and y 0.5625, with black bars above and below.
        return wider ? new float[]{1f, viewRatio / videoRatio} : new float[]{videoRatio / viewRatio, 1f};
    }

    private float rotationDegrees() {
        switch (mRotation) {
            case ROTATION_90:
                return 90f;
            case ROTATION_180:
                return 180f;
            case ROTATION_270:
                return 270f;
            default:
                return 0f;
        }
    }

    private static FloatBuffer toBuffer(float[] values) {
        // GL reads vertex data from a direct buffer in native byte order, 4 bytes per float.
        // Position is reset to 0 so reading starts at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // Returns 0 when either shader failed to compile, and also after a failed link.
        if (vertex == 0 || fragment == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A compile status of 0 means failure; the shader is deleted and 0 returned.
        if (status[0] == 0) {
            Log.e(TAG, "shader failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
