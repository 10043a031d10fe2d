/*
 * Loads the FFmpeg native libraries and passes a source path to native prepare and start calls,
 * each on a new background thread. It also offers public methods that feed packets through a
 * MediaCodec chain. initMediaCodec must run first: it builds a decoder that renders into an
 * OutputSurface and an encoder whose input surface is wrapped by InputSurface, then opens the
 * output file. Each decodeAVPacket queues one packet and drains decoder and encoder, so decoded
 * frames are drawn onto the encoder's surface and encoded bytes are appended to the file.
 * onCallDecodeFinish releases both codecs and closes the file.
 */
package com.dianping.video.ffmpeg;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.video.model.TranscodeVideoModel;
import com.dianping.video.util.MediaUtils;
import com.dianping.video.videofilter.transcoder.engine.InputSurface;
import com.dianping.video.videofilter.transcoder.engine.OutputSurface;
import com.dianping.video.videofilter.transcoder.format.MediaFormatStrategyPresets;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class CustomFFmpeg {

    private static final String TAG = "CustomFFmpeg";

    /**
     * The base libraries are loaded before ffmpegtool. A missing one throws UnsatisfiedLinkError
     * out of class initialization, which is not caught here as it is in FFmpegBridge, so the class
     * cannot be used at all.
     */
    static
    {
        System.loadLibrary("avutil");
        System.loadLibrary("avcodec");
        System.loadLibrary("swresample");
        System.loadLibrary("avformat");
        System.loadLibrary("swscale");
        System.loadLibrary("avfilter");
        System.loadLibrary("ffmpegtool");
    }


    /**
     * Path given to the native prepare call; parpared and startFFmpeg both refuse to run while it
     * is null or empty.
     */
    private String source;
    /**
     * Notified by onCallParpared; it may stay null, in which case the callback does nothing.
     */
    private OnParparedListener onParparedListener;
    /**
     * Encoder format derived from inputMediaFormat in initMediaCodec.
     */
    private MediaFormat outMediaFormat;
    /**
     * The codecs and surfaces below are created in initMediaCodec and stay null until it gets past
     * their step; decodeAVPacket uses them without null checks.
     */
    private MediaCodec mEncoder;
    private InputSurface mInputSurface;
    private MediaCodec mDecoder;
    private OutputSurface mOutputSurface;
    /**
     * Reused for every decoder output dequeue.
     */
    private MediaCodec.BufferInfo mBufferInfo;
    private MediaFormat inputMediaFormat;

    /**
     * 设置文件地址
     * @param source
     */
    public void  setSource(String source){
        this.source=source;
    }

    /**
     * 设置解析监听
     * @param onParparedListener
     */
    public void setOnParparedListener(OnParparedListener onParparedListener){
        this.onParparedListener=onParparedListener;
    }

    /**
     * 准备解析文件
     */
    public void parpared(){
        if(TextUtils.isEmpty(source)){
            Log.d(TAG,"source not be empty");
            return;
        }
        // Every call starts a new thread, so calling twice runs prepare twice at the same time,
        // and this method returns before native parsing finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //到底层去解析视频的数据
                prepare(source);
            }
        }).start();
    }

    /**
     * 开始解析
     */
    public void startFFmpeg(){
        if(TextUtils.isEmpty(source)){
            Log.d(TAG,"source is empty");
            return;
        }
        // As with parpared, start runs on its own new thread and this method returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //到底层去解析视频的数据
               start();
            }
        }).start();
    }

    /**
     * 底层准备完成后回调，通知监听者
     */
    public void onCallParpared(){
        // The listener runs on whichever thread calls this method, not on the thread that called
        // parpared.
        if(onParparedListener!=null){
            onParparedListener.onParpared();
        }
    }
    /**
     * 该 编码器 是否支持
     */
    public boolean onCallIsSupportMediaCodec(String  ffcodename){

        return MediaUtils.isSupportCodec(ffcodename);
    }

    public void onCallDecodeFinish(){

        // The two codecs are released and the output file closed here; the fields keep their
        // references afterwards.
        if(mEncoder != null){
            mEncoder.release();
        }

        if(mDecoder != null){
            mDecoder.release();
        }

        if(fileOutputStream != null){
            try {
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Either csd array may be null and is then left out of the format. Any exception is only
     * printed, so the fields set before the failure stay and the rest stay null.
     */
    public void initMediaCodec(String mineType, int width, int height, byte[] csd_0, byte[] csd_1){
        Log.d(TAG, "java initMediaCodec  current thread " + Thread.currentThread().getId());

        try {
            // The incoming name is replaced by the result of MediaUtils.findVideoCodecName, and
            // that result is used for the input format, the encoder and the decoder alike.
            mineType = MediaUtils.findVideoCodecName(mineType);
            inputMediaFormat = MediaFormat.createVideoFormat(mineType,width,height);
            // Asks for input buffers of one byte per pixel, e.g. 1280x720 gives 921600; a packet
            // longer than the buffer it lands in makes put in drainExtractor throw.
            inputMediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE,width*height);
            // A stream that carries no config data outside its packets leaves these null; the
            // decoder then reads the config from the packets themselves.
            if(csd_0 != null){
                inputMediaFormat.setByteBuffer("csd-0",ByteBuffer.wrap(csd_0));
            }
            if(csd_1 != null){
                inputMediaFormat.setByteBuffer("csd-1",ByteBuffer.wrap(csd_1));
            }
            inputMediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

            outMediaFormat = MediaFormatStrategyPresets.createExportPresetXxYStategy(width, height)
                    .createVideoOutputFormat(inputMediaFormat,0);
            //编码器
            mEncoder = MediaCodec.createEncoderByType(mineType);
            // The encoder is configured before createInputSurface and started after it, the order
            // MediaCodec requires for surface input.
            mEncoder.configure(outMediaFormat,null,null,MediaCodec.CONFIGURE_FLAG_ENCODE);
            //编码器的输入surface
            mInputSurface = new InputSurface(mEncoder.createInputSurface());
            mInputSurface.makeCurrent();
            mEncoder.start();
            Log.d(TAG, "inputMediaFormat is " + inputMediaFormat.toString());
            mDecoder = MediaCodec.createDecoderByType(mineType);
            TranscodeVideoModel transcodeVideoModel = new TranscodeVideoModel();
            transcodeVideoModel.outputVideoWidth = width;
            transcodeVideoModel.outputVideoHeight = height;
            // The decoder renders into this surface, which the model sizes to the same width and
            // height.
            mOutputSurface = new OutputSurface(transcodeVideoModel);
            mDecoder.configure(inputMediaFormat, mOutputSurface.getSurface(), null,0);
            mDecoder.start();
            mBufferInfo  = new MediaCodec.BufferInfo();
            // The output file is opened last, so an exception in any earlier step leaves
            // fileOutputStream null.
            createfile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createfile(){
        // Any earlier file at this fixed path under external storage is removed first; a failure
        // to open the stream is only printed and leaves it null.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ggg.h264");
        if(file.exists()){
            file.delete();
        }
        try {
            fileOutputStream = new BufferedOutputStream(new FileOutputStream(file));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private boolean drainExtractor(byte[] data, long pts, boolean iskeyFrame ){
        boolean result = true;
        Log.d(TAG, "drainExtractor");
        // A timeout of 0 makes this return at once; a negative index means no input buffer is
        // free, and the packet is then not queued.
        int inputbufferIndex = mDecoder.dequeueInputBuffer(0);
        if(inputbufferIndex >= 0){
            ByteBuffer buffer = mDecoder.getInputBuffers()[inputbufferIndex];
            buffer.clear();
            buffer.put(data, 0, data.length);
            // The flag value 1 equals MediaCodec.BUFFER_FLAG_KEY_FRAME; non-key packets pass no
            // flags.
            mDecoder.queueInputBuffer(inputbufferIndex, 0, data.length, pts, iskeyFrame ? 1 : 0);
        }else {
            result = false;
        }
        return result;
    }
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void drainDecoder(){

        // Polls without waiting. The loop handles only real buffer indices, so any negative info
        // code, such as try-again or a format change, ends this pass.
        int resulte =  mDecoder.dequeueOutputBuffer(mBufferInfo,0);
        Log.d(TAG, "drainDecoder resulte is " + resulte + " mBufferInfo.size is " + mBufferInfo.size + " mBufferInfo flags is " + mBufferInfo.flags);
        while (resulte >= 0) {
            boolean doRender = (mBufferInfo.size > 0);
            // Releasing with render set to true sends the frame to the OutputSurface; empty
            // buffers are released without rendering.
            mDecoder.releaseOutputBuffer(resulte, doRender);
            if (doRender) {
                mOutputSurface.awaitNewImage();
                mOutputSurface.drawImage();
                // The decoder timestamp is scaled by 1000, e.g. 40500 becomes 40500000, before the
                // frame is submitted to the encoder's surface.
                mInputSurface.setPresentationTime(mBufferInfo.presentationTimeUs * 1000);
                mInputSurface.swapBuffers();
            }

            Log.d(TAG, "drainDecoder doRender is false mBufferInfo.presentationTimeUs is " + mBufferInfo.presentationTimeUs);
            resulte =  mDecoder.dequeueOutputBuffer(mBufferInfo,0);

        }

    }
    /**
     * Reused for every encoder output dequeue.
     */
    MediaCodec.BufferInfo encodeInfo =  new MediaCodec.BufferInfo();
    /**
     * Holds the last codec-config buffer. It is kept across calls so it can be put in front of
     * each later key frame.
     */
    public byte[] configbyte;
    /**
     * Opened by createfile and closed by onCallDecodeFinish.
     */
    BufferedOutputStream fileOutputStream;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void drainEncoder(){
        Log.d(TAG, "drainEncoder");

        try {

            int outputBufferIndex = mEncoder.dequeueOutputBuffer(encodeInfo, 0);
            Log.d("samayLog", "encodeData outputBufferIndex is "
                    + outputBufferIndex + "  encodeInfo size is " + encodeInfo.size);
            // 当有数据是 输出
            while (outputBufferIndex >= 0) {
                ByteBuffer outputBuffer = mEncoder.getOutputBuffers()[outputBufferIndex];
                //跳过一部分数据
                outputBuffer.position(encodeInfo.offset);
                //从position 到 limit ，之前获取部分数据
                outputBuffer.limit(encodeInfo.offset + encodeInfo.size);
                byte[] outData = new byte[encodeInfo.size];

                outputBuffer.get(outData);
                Log.d(TAG, "drainEncoder outData size is " + outData.length + " flags is " + encodeInfo.flags);
                // Flags are compared with ==, so a buffer that carries more than one flag, such as
                // key frame plus end of stream, takes the plain write branch.
                try {
                    // 配置信息先保存，关键帧前拼接配置信息再写入
                    if (encodeInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {

                        configbyte = new byte[encodeInfo.size];
                        configbyte = outData;

                    } else if (encodeInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {

                        // The config bytes are written ahead of the frame, e.g. a 30-byte config
                        // and a 5000-byte frame give one 5030-byte write.
                        byte[] keyframe = new byte[encodeInfo.size + configbyte.length];
                        System.arraycopy(configbyte, 0, keyframe, 0, configbyte.length);
                        System.arraycopy(outData, 0, keyframe, configbyte.length, outData.length);
                        fileOutputStream.write(keyframe, 0, keyframe.length);

                    } else {
                        fileOutputStream.write(outData, 0, outData.length);
                    }
                } finally {
                    // The buffer is released even when the write throws, so the encoder gets it
                    // back; the exception is then caught below and ends this drain pass.
                    mEncoder.releaseOutputBuffer(outputBufferIndex, false);
                }
                outputBufferIndex = mEncoder.dequeueOutputBuffer(encodeInfo, 0);

            }
        } catch (Exception e) {
            Log.d(TAG, "encodeData e " + e.getMessage());
            e.printStackTrace();
        }
    }
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void decodeAVPacket(int datasize,byte[] data,float pts, boolean iskeyFrame){
        Log.d(TAG, "java decodeAVPacket datasize is " + datasize + "  time is " + pts);

        // The float pts is multiplied by 1000 and truncated, e.g. 40.5 becomes 40500, and used as
        // the decoder timestamp. datasize is only logged, and the packet length comes from data.
        boolean result =  drainExtractor(data, (long) (pts * 1000), iskeyFrame);
        // With no free input buffer, outputs are drained first and the packet is offered once more.
        if(!result) {
            drainDecoder();
            drainEncoder();
            // When this retry also fails, the packet is dropped and nothing more is drained for
            // this call.
            result = drainExtractor(data, (long) (pts * 1000), iskeyFrame);
        }
        // Outputs are drained again after a packet was actually queued.
        if(result) {
            drainDecoder();
            drainEncoder();

        }
        try {
            // Each call then blocks the calling thread for 10 ms.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    public void onCallTest(){
        Log.d(TAG, "This is Call Test");
    }

    /**
     * Implemented in the native libraries loaded by the static block.
     */
    public native void prepare(String source);
    public native void start();
    public native String test();

    /**
     * Callback interface fired by onCallParpared.
     */
    public interface OnParparedListener{

        void onParpared();

    }

}
