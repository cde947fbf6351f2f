package com.garlerel.cyoc.filters;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Pixelates the picture; the renderer reads the block size in pixels.
 */
public class GPUImagePixelationFilters extends GPUImageFilter {

    protected int pixel;

    public GPUImagePixelationFilters(int pixel) {
        super();
        this.pixel = pixel;
    }
}
