package com.garlerel.cyoc.utils;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface that shows the live preview of one camera. The camera is opened here; CreatorActivity
 * releases it.
 */
public class CameraPreviewUtil extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CameraPreviewUtil";

    public enum LayoutMode {
        FitToParent
    }

    public Camera mCamera;
    protected Activity mActivity;
    protected SurfaceHolder mHolder;
    protected LayoutMode mLayoutMode;
    protected int mScreenWidth;
    protected int mScreenHeight;

    public CameraPreviewUtil(Activity activity, int cameraId, LayoutMode mode, int screenWidth, int screenHeight) {
        super(activity);
        mActivity = activity;
        mLayoutMode = mode;
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        try {
            mCamera = Camera.open(cameraId);
        } catch (Exception e) {
            Log.d(TAG, "Error opening camera: " + e.getMessage());
        }
        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.d(TAG, "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            mCamera.stopPreview();
            if (mLayoutMode == LayoutMode.FitToParent) {
                // the view fills its parent, so pick the preview size closest to its shape
                Camera.Parameters params = mCamera.getParameters();
                Camera.Size size = closestPreviewSize(params, width, height);
                if (size != null) {
                    params.setPreviewSize(size.width, size.height);
                    mCamera.setParameters(params);
                }
            }
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.d(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public void stop() {
        mHolder.removeCallback(this);
        try {
            mCamera.stopPreview();
        } catch (Exception e) {
            Log.d(TAG, "Error stopping camera preview: " + e.getMessage());
        }
    }

    // the supported size with the nearest aspect ratio, the larger one on a tie
    private Camera.Size closestPreviewSize(Camera.Parameters params, int width, int height) {
        Camera.Size best = null;
        float target = (float) Math.max(width, height) / Math.min(width, height);
        for (Camera.Size size : params.getSupportedPreviewSizes()) {
            float ratio = (float) size.width / size.height;
            if (best == null
                    || Math.abs(ratio - target) < Math.abs((float) best.width / best.height - target)
                    || (Math.abs(ratio - target) == Math.abs((float) best.width / best.height - target) && size.width > best.width)) {
                best = size;
            }
        }
        return best;
    }
}
