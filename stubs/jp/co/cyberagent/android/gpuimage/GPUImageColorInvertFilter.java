// Stand-in for GPUImage 1.x's GPUImageColorInvertFilter (no OpenGL here).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageColorInvertFilter extends GPUImageFilter {

    public GPUImageColorInvertFilter() {
    }
}
