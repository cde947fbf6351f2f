// Stand-in for GPUImage 1.x's GPUImagePosterizeFilter (no OpenGL here); keeps the colour levels.
package jp.co.cyberagent.android.gpuimage;

public class GPUImagePosterizeFilter extends GPUImageFilter {

    private final int colorLevels;

    public GPUImagePosterizeFilter(int colorLevels) {
        this.colorLevels = colorLevels;
    }
}
