package com.garlerel.cyoc.filters;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Halftone dots; the renderer reads the dot size as a fraction of the picture's width.
 */
public class GPUImageHalftoneFilters extends GPUImageFilter {

    protected float fractionalWidthOfAPixel;

    public GPUImageHalftoneFilters(float fractionalWidthOfAPixel) {
        super();
        this.fractionalWidthOfAPixel = fractionalWidthOfAPixel;
    }
}
