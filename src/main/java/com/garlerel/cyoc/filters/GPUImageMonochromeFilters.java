package com.garlerel.cyoc.filters;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Turns the picture into shades of one colour; intensity 1 is fully tinted, 0 leaves it as it
 * is. The renderer reads the colour (red, green, blue, alpha in 0..1) and intensity.
 */
public class GPUImageMonochromeFilters extends GPUImageFilter {

    protected float[] color;
    protected float intensity;

    public GPUImageMonochromeFilters() {
        super();
    }

    public void setColor(float[] color) {
        this.color = color;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
