// Stand-in for GPUImage 1.x's GPUImageSketchFilter (no OpenGL here).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSketchFilter extends GPUImageFilter {

    public GPUImageSketchFilter() {
    }
}
