package com.garlerel.cyoc;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Test-only shadow of the GPU renderer (GPUImage): it notes the filter each render is handed,
 * then renders as before. The GPU is a device, so what it was handed is what a test can check.
 */
@Implements(GPUImage.class)
public class ShadowRenderer {

    static final List<GPUImageFilter> handed = new ArrayList<>();

    @RealObject
    private GPUImage real;

    @Implementation
    protected Bitmap getBitmapWithFilterApplied() {
        handed.add(real.getFilter());
        return reflector(RendererReflector.class, real).getBitmapWithFilterApplied();
    }

    @Resetter
    public static void reset() {
        handed.clear();
    }

    @ForType(GPUImage.class)
    interface RendererReflector {
        @Direct
        Bitmap getBitmapWithFilterApplied();
    }
}
