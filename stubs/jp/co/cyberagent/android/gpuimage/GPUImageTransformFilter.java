// Stand-in for GPUImage 1.x's GPUImageTransformFilter (no OpenGL here).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageTransformFilter extends GPUImageFilter {

    public GPUImageTransformFilter() {
    }
}
