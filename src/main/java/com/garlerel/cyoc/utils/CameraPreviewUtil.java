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
    protected SurfaceHolder mHolder;

    public CameraPreviewUtil(Activity activity, int cameraId, LayoutMode mode, int screenWidth, int screenHeight) {
        super(activity);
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
        // the size comes from onMeasure; the preview started in surfaceCreated goes on
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // FitToParent: the preview takes all the room its parent gives it
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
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
}
