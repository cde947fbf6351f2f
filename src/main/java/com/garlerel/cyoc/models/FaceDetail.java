package com.garlerel.cyoc.models;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.widget.ImageView;

import com.google.android.gms.vision.face.FaceDetector;

/**
 * The chosen face picture and how it is framed over the zoomed note in the creator.
 */
public class FaceDetail {

    public Enums.FaceDirection mDirection = Enums.FaceDirection.unknown;
    public boolean mIsFaceImage;
    public ImageView mSourceImage;
    public Bitmap mBitmap;
    public Bitmap mBillBitmap;
    public Bitmap mFlattenBitmap;
    public Bitmap mFlattenReviewBitmap;
    public Bitmap mInscriptionBitmap;
    public FaceDetector mDetector;
    // Starts as the identity, so a face that was never moved still has a matrix to read.
    public Matrix mMatrix = new Matrix();
    public float mWidth;
    public float mHeight;
    public Point mPoint;
    public Point offset;
    public float scale;
}
