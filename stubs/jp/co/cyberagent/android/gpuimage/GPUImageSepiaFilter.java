// Stand-in for GPUImage 1.x's GPUImageSepiaFilter (no OpenGL here).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSepiaFilter extends GPUImageFilter {

    public GPUImageSepiaFilter() {
    }
}
