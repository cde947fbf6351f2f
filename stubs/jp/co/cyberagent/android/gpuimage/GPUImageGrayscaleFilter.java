// Stand-in for GPUImage 1.x's GPUImageGrayscaleFilter (no OpenGL here).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {

    public GPUImageGrayscaleFilter() {
    }
}
