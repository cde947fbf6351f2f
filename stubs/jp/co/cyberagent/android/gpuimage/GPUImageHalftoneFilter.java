// Stand-in for GPUImage's GPUImageHalftoneFilter (no OpenGL here); keeps the dot size.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHalftoneFilter extends GPUImageFilter {

    private final float fractionalWidthOfAPixel;

    public GPUImageHalftoneFilter(float fractionalWidthOfAPixel) {
        this.fractionalWidthOfAPixel = fractionalWidthOfAPixel;
    }
}
