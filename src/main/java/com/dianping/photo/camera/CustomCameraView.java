/*
 * Shows a live preview from the back camera and saves a cropped photo. The surface lifecycle
 * drives the camera: it is opened when the surface is created, configured and previewed when the
 * surface changes, and released when the surface is destroyed. takePicture hands the JPEG to
 * pictureCallback, which crops it to the highlight view's rectangle, scaled from screen to bitmap
 * pixels, writes it to external storage, restarts the preview and reports to the listener. The
 * size given to setCameraScreen feeds both size selection and crop scaling. handleFocus maps a tap
 * into the camera's -1000..1000 focus space and runs a one-shot auto-focus.
 */
package com.dianping.photo.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.dianping.base.util.ImageUtils;
import com.dianping.photo.util.ScreenUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CustomCameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.AutoFocusCallback {

    private Camera mCamera;
    private SurfaceHolder holder;
    private Context mContext;
    /**
     * Set true once preview runs and again after each capture finishes, and cleared when a capture
     * starts, so a second takePicture is ignored until the callback completes.
     */
    private boolean safeToTakePicture = false;
    private CameraTopRectView highLightView;//高亮显示区域

    // 1：竖屏，2：横屏
    private int screenOrientation = 1;
    /**
     * Screen size from setCameraScreen, used for the aspect ratio in setCameraParams and to scale
     * highlight coordinates into bitmap pixels.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Replaced on each takePicture call and read in pictureCallback's finally block.
     */
    private CameraCallbackListener cameraCallbackListener;

    public CustomCameraView(Context context) {
        this(context, null);
    }

    public CustomCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCameraView(Context context, AttributeSet attrs,int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    /**
     * 设置高亮区域
     *
     * @param cameraTopRectView
     */
    public void setCameraTopRectView(CameraTopRectView cameraTopRectView) {
        this.highLightView = cameraTopRectView;
    }

    /**
     * 设置屏幕的旋转方向
     *
     * @param screenOrientation
     */
    public void setScreenOrientation(int screenOrientation) {
        // Read by setCameraParams, which runs only in surfaceChanged, and by every capture, so a
        // later change alters cropping at once but display rotation only after the next surface
        // change.
        this.screenOrientation = screenOrientation;
    }

    public void setCameraScreen(int screenWidth,int screenHeight){
        this.mScreenWidth=screenWidth;
        this.mScreenHeight=screenHeight;
    }

    private void initView() {
        holder = getHolder(); //获得surfaceHolder引用
        // Registering this view as callback makes surfaceCreated, surfaceChanged and
        // surfaceDestroyed manage the camera.
        holder.addCallback(this); //添加回调
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Reopens only when no camera is held; surfaceDestroyed nulls it so a recreated surface
        // opens a fresh one.
        if (mCamera == null) {
            try {
                // If opening fails, mCamera stays null, the next call throws and is caught here,
                // and surfaceChanged then skips because of its null check.
                openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
                SurfaceHolder holder1=holder==null?getHolder():holder;
                mCamera.setPreviewDisplay(holder1);//摄像头画面显示在Surface上
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera != null) {
            // Uses the stored screen size rather than the width and height passed in, and
            // reapplies the parameters on every surface change.
            setCameraParams(mCamera,mScreenWidth,mScreenHeight);
            mCamera.startPreview();//开始预览
            safeToTakePicture = true;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (mCamera != null) {
            // Nulling the camera lets surfaceCreated reopen it; holder is nulled too, but
            // surfaceCreated uses its argument.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            holder = null;
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (success) {
            System.out.println(success);
        }
    }

    /**
     * 设置拍照与预览尺寸、对焦模式及预览方向
     */
    private void setCameraParams(Camera camera, int previewWidth, int previewHeight) {
        Camera.Parameters parameters = mCamera.getParameters();
        // Both sizes come from the device's supported lists, matched to width over height; for
        // example 1080 by 1920 gives a ratio of 0.5625.
        Camera.Size cameraSize= CameraParamUtil.getInstance().getPictureSize(parameters.getSupportedPictureSizes(), 1000, (float) previewWidth / previewHeight);
        Camera.Size size = CameraParamUtil.getInstance().getPictureSize(parameters.getSupportedPreviewSizes(), 1000, (float) previewWidth / previewHeight);
        parameters.setPictureSize(cameraSize.width, cameraSize.height);
        parameters.setPreviewSize(size.width, size.height);
        parameters.setJpegQuality(100);
        // Continuous focus is set only where supported; otherwise the device default stays.
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        //设置PreviewDisplay的方向，效果就是将捕获的画面旋转多少度显示
        if (screenOrientation == 1) {
            mCamera.setDisplayOrientation(0);
        } else if (screenOrientation == 2) {
            mCamera.setDisplayOrientation(90);
        }
        mCamera.setParameters(parameters);
    }

    private Camera.PictureCallback pictureCallback=new Camera.PictureCallback() {

        // Reset at the start of each capture; a non-null value at the finally block means a file
        // was written.
        private String filePath;

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            highLightView.draw(new Canvas());
            filePath = null;
            Bitmap b = null;
            BufferedOutputStream bos=null;
            try {
                // Full-size decoded JPEG; stays uncropped and is what the listener receives.
                b = BitmapFactory.decodeByteArray(data, 0, data.length);//bitmap

                //保存图片到sd卡中
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {

                    float sw=0,sh=0;
                    // Named by the current time in milliseconds; createNewFile throws if the
                    // directory is absent, which the catch below turns into a failure report.
                    filePath= Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera" + File.separator + System.currentTimeMillis() + ".jpeg";
                    File file = new File(filePath);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    bos = new BufferedOutputStream(new FileOutputStream(
                            file));

                    // sh：水平方向缩放比例，sw：竖直方向缩放比例
                    if(screenOrientation==2){
                        b=ImageUtils.rotateImg(b,90);
                        sw = ((float) b.getHeight())/mScreenWidth;
                        sh = ((float) b.getWidth())/mScreenHeight;
                    }else{
                        sw = ((float) b.getHeight())/mScreenHeight;
                        sh = ((float) b.getWidth())/mScreenWidth;
                    }
                    int x=(int)(highLightView.getRectLeft()*sh);
                    int y=(int)(highLightView.getRectTop()*sw);
                    int w=(int)((highLightView.getRectRight()-highLightView.getRectLeft())*sh);
                    int h=(int)((highLightView.getRectBottom()-highLightView.getRectTop())*sw);
                    // createBitmap throws if the scaled rectangle runs past the bitmap edge; the
                    // catch then deletes the file.
                    Bitmap cropped= Bitmap.createBitmap(b,x,y,w,h);

                    // Only the cropped region is written to the file.
                    cropped.compress(Bitmap.CompressFormat.JPEG, 100,
                            bos);

                }else{
                    // filePath stays null here, so the listener gets the failure call.
                    Toast.makeText(mContext, "没有检测到内存卡", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Deletes the partly written file and clears the path so the finally block reports
                // failure.
                if (filePath != null) {
                    new File(filePath).delete();
                    filePath = null;
                }
            }finally {
                // Runs after both success and failure, so the preview resumes and capture is
                // re-enabled either way. The listener receives the uncropped bitmap and the path
                // of the cropped file, or is told of the failure when no file was saved.
                try {
                    if (bos != null) {
                        bos.flush();
                        bos.close();
                    }
                    // The Camera API stops the preview after takePicture, so it is restarted here
                    // to allow further captures.
                    mCamera.stopPreview();//关闭预览 处理数据
                    mCamera.startPreview();//数据处理完后继续开始预览
                    safeToTakePicture=true;
                    if (filePath != null) {
                        cameraCallbackListener.success(b,filePath);
                    } else {
                        cameraCallbackListener.faile(b,null);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 拍照获取图片
     */
    public void takePicture(CameraCallbackListener cameraCallbackListener) {
        // Ignored while no camera is open or a capture is still pending.
        if (mCamera == null || !safeToTakePicture) {
            return;
        }
        this.cameraCallbackListener=cameraCallbackListener;
        // Only the JPEG callback is given; shutter and raw callbacks are null.
        mCamera.takePicture(null, null, pictureCallback);

        safeToTakePicture = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 获取摄像头实例
     *
     * @param id
     */
    private void openCamera(int id) {
        try {
            // Camera.open throws when the camera is busy or absent; mCamera then stays null.
            mCamera = Camera.open(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 处理聚焦
     *
     * @param context
     * @param x
     * @param y
     * @param callback
     */
    public void handleFocus(final Context context, final float x, final float y, FocusCallback callback) {
        if (mCamera == null){
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        // Saved so a successful focus can restore the mode that was active before the tap.
        final String currentFocusMode = params.getFocusMode();

        Rect focusRect = calculateTapArea(x, y, 1f, context);
        // Any focus run in progress is cancelled before the parameters are changed.
        mCamera.cancelAutoFocus();//先要取消掉进程中所有的聚焦功能
        if (params.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> focusAreas = new ArrayList<>();
            // Weight 800 within the API's 1 to 1000 range.
            focusAreas.add(new Camera.Area(focusRect, 800));
            params.setFocusAreas(focusAreas);
            try {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                mCamera.setParameters(params);
                // On success the saved mode is restored and the callback runs; on failure
                // handleFocus is called again with the same tap, repeating until a focus succeeds
                // or mCamera is null.
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (success) {//聚焦成功
                            Camera.Parameters params = camera.getParameters();
                            params.setFocusMode(currentFocusMode);
                            camera.setParameters(params);
                            callback.focusSuccess();
                        } else {
                            //说明聚焦不成功，重新聚焦再试一次
                            handleFocus(context, x, y, callback);
                        }
                    }
                });
            } catch (Exception e) {
                // On failure here the callback is not invoked.
                Log.e("focusdebug", "autoFocus fail");
            }
        } else {
            Log.i("focusdebug", "focus areas not supported");
            // Devices without focus areas report success immediately without focusing.
            callback.focusSuccess();
        }
    }

    /**
     * 聚焦区域转换
     *
     * @param x
     * @param y
     * @param coefficient 表示需要缩小的比例。
     * @param context
     * @return
     */
    private static Rect calculateTapArea(float x, float y, float coefficient, Context context) {
        // Example with coefficient 1 on a 1080 by 1920 screen: tap x = 960, y = 540 gives centerX
        // = 960 / 1920 * 2000 - 1000 = 0 and centerY = 0, so the rect is -150, -150, 150, 150.
        float focusAreaSize = 300;//区域大小
        int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();

        // x is divided by screen height and y by screen width before mapping to -1000..1000.
        int centerX = (int) (x / ScreenUtils.getScreenHeight(context) * 2000 - 1000);
        int centerY = (int) (y / ScreenUtils.getScreenWidth(context) * 2000 - 1000);

        // The upper bound of 1000 minus areaSize keeps the whole square inside the -1000..1000
        // range.
        int left = clamp(centerX - areaSize / 2, -1000, 1000 - areaSize);
        int top = clamp(centerY - areaSize / 2, -1000, 1000 - areaSize);

        RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);

        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    /**
     * 将坐标限制在[min, max]范围内
     *
     * @param x x坐标
     * @param min 最小值
     * @param max 最大值
     * @return
     */
    private static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * Called by handleFocus after a successful focus or when focus areas are unsupported.
     */
    interface FocusCallback {
        void focusSuccess();
    }

}
