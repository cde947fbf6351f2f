// Stand-in for GPUImage 1.x's base filter; without OpenGL it holds no shader and draws nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {

    public GPUImageFilter() {
    }
}
