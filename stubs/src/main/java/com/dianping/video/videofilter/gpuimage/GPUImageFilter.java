// Stand-in for the video SDK's GL filter library (gpuimage): a filter that draws frames unchanged.
package com.dianping.video.videofilter.gpuimage;

public class GPUImageFilter {

    protected int outputWidth;
    protected int outputHeight;
    private boolean initialized;

    public GPUImageFilter() {
    }

    public void init() {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void destroy() {
        initialized = false;
    }
}
