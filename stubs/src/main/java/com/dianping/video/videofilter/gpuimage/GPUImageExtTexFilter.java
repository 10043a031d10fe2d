// Stand-in for the video SDK's GL filter library (gpuimage): the filter that reads an external
// (camera/decoder) texture.
package com.dianping.video.videofilter.gpuimage;

public class GPUImageExtTexFilter extends GPUImageFilter {
}
