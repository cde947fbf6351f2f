/*
 * Models one face accessory that can be placed over a picture, with its resource ids, image names,
 * placement, scale, tint strength, facing direction and a transform matrix. allItems builds the
 * fixed catalog of ten accessories, sizing and offsetting each one from a single imageSize through
 * getSize and getLeftTopMargin. The geometry fields are transient, so writeObject appends them
 * after the default fields in a fixed order, and readObject must read them back in exactly that
 * order to rebuild them.
 */
package com.garlerel.cyoc.models;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;

import com.garlerel.cyoc.R;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Accessory implements Serializable{
    public String id;
    public Integer imageId;
    public Integer imageViewIdInXML;
    public Integer res;
    /**
     * Derived in the full constructor as "a_" + id, so "mustache_1" gives "a_mustache_1"; the
     * no-arg constructor leaves it null.
     */
    public String imageName;
    /**
     * Derived as "a_btn_" + id, for example "a_btn_mustache_1".
     */
    public String buttonImageName;
    // Point, PointF and Matrix are not Serializable: writeObject and readObject keep their values.
    public transient Point initialOffset;
    /**
     * The full constructor never assigns this field, so every catalog item starts at (0,0) until a
     * caller moves it.
     */
    public transient PointF initialPosition = new PointF(0, 0);
    public boolean isVisible;
    public boolean restoringAccessory;
    public double scale;
    public double ratioForReviewScreen;
    public transient PointF size = new PointF(0, 0);
    /**
     * The full constructor sets this to (0,0), but the no-arg constructor leaves it and
     * leftTopMargin null; writeObject accepts null points.
     */
    public transient PointF restoreLeftTopMargin;
    public transient PointF leftTopMargin;
    public transient PointF defaultOffset = new PointF(0, 0);
    public float tintStrength;
    public Enums.FaceDirection faceDirection = Enums.FaceDirection.right;
    public transient Matrix accessoryMatrix = new Matrix();
    public transient PointF accessoryMatrixPoint = new PointF(0, 0);

    /**
     * Leaves id, the image names, initialOffset, leftTopMargin and restoreLeftTopMargin null,
     * while the initialized transient fields keep their defaults.
     */
    public Accessory() {}

    /**
     * In allItems the defaultOffset argument receives the getLeftTopMargin result, and the
     * leftTopMargin argument receives a fresh (0,0).
     */
    public Accessory(String id, Integer imageId, Integer imageViewIdInXML, Integer res, Point initialOffset, double scale, Enums.FaceDirection faceDirection, PointF size, PointF defaultOffset, double ratioForReviewScreen, boolean isVisible, PointF leftTopMargin, float tintStrength){
        this.id = id;
        this.imageId = imageId;
        this.imageViewIdInXML = imageViewIdInXML;
        this.res = res;
        this.initialOffset = initialOffset;
        imageName = "a_" + id;
        buttonImageName = "a_btn_" + id;
        this.scale = scale;
        this.faceDirection = faceDirection;
        this.isVisible = isVisible;
        this.size = size;
        this.defaultOffset = defaultOffset;
        this.ratioForReviewScreen = ratioForReviewScreen;
        this.leftTopMargin = leftTopMargin;
        this.restoreLeftTopMargin = new PointF(0, 0);
        this.tintStrength = tintStrength;
        this.restoringAccessory = false;
    }

    /**
     * The text form is only the id, which is null for an accessory built with the no-arg
     * constructor.
     */
    public String toString(){
        return this.id;
    }

    /**
     * Stream layout after the default fields: one int[2] or null for initialOffset, then six
     * float[2] or null entries in the array's order, then the nine matrix values; readObject
     * depends on this exact sequence.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(initialOffset == null ? null : new int[] {initialOffset.x, initialOffset.y});
        // The order here (initialPosition, size, restoreLeftTopMargin, leftTopMargin,
        // defaultOffset, accessoryMatrixPoint) fixes the indices that readObject assigns from.
        for (PointF point : new PointF[] {initialPosition, size, restoreLeftTopMargin, leftTopMargin, defaultOffset, accessoryMatrixPoint}) {
            out.writeObject(point == null ? null : new float[] {point.x, point.y});
        }
        // A Matrix is 3x3, so getValues fills nine floats; accessoryMatrix must be non-null here,
        // as the initializer and readObject ensure.
        float[] matrix = new float[9];
        accessoryMatrix.getValues(matrix);
        out.writeObject(matrix);
    }

    /**
     * Reads back the layout that writeObject wrote; if the stream holds a different shape, the
     * casts throw ClassCastException. A null array restores a null point rather than (0,0).
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        int[] offset = (int[]) in.readObject();
        initialOffset = offset == null ? null : new Point(offset[0], offset[1]);
        // Index 0 through 5 follow the write order: initialPosition, size, restoreLeftTopMargin,
        // leftTopMargin, defaultOffset, accessoryMatrixPoint.
        PointF[] points = new PointF[6];
        for (int i = 0; i < points.length; i++) {
            float[] xy = (float[]) in.readObject();
            points[i] = xy == null ? null : new PointF(xy[0], xy[1]);
        }
        initialPosition = points[0];
        size = points[1];
        restoreLeftTopMargin = points[2];
        leftTopMargin = points[3];
        defaultOffset = points[4];
        accessoryMatrixPoint = points[5];
        // Java does not run field initializers when it deserializes a Serializable class, so
        // without this line accessoryMatrix would be null and setValues would throw.
        accessoryMatrix = new Matrix();
        accessoryMatrix.setValues((float[]) in.readObject());
    }

    /**
     * Builds a new array of ten accessories on each call, using only imageSize and not the
     * receiver's fields. Every item starts invisible with a null initialOffset, and tint strength
     * is 1 except glasses_1 (0.4) and glasses_2 (0.7). With imageSize 400, mustache_1 gets size
     * (100, 40) and defaultOffset (0, 68).
     */
    public Accessory[] allItems(boolean isTablet, int imageSize){
        Accessory[] accessories =  {
                new Accessory("mustache_1", R.id.mustache_1, R.id.effectsM1, R.drawable.a_mustache_1, null, 0.5, Enums.FaceDirection.right, getSize(imageSize, "mustache_1"), getLeftTopMargin(imageSize, "mustache_1"),0.3, false, new PointF(0, 0), 1),
                new Accessory("mustache_2", R.id.mustache_2, R.id.effectsM2, R.drawable.a_mustache_2, null, 0.5, Enums.FaceDirection.right, getSize(imageSize, "mustache_2"), getLeftTopMargin(imageSize, "mustache_2"),0.3, false, new PointF(0, 0), 1),
                new Accessory("mustache_3", R.id.mustache_3, R.id.effectsM3, R.drawable.a_mustache_3, null, 0.5, Enums.FaceDirection.right, getSize(imageSize, "mustache_3"), getLeftTopMargin(imageSize, "mustache_3"),0.25, false, new PointF(0, 0), 1),
                new Accessory("beard_1", R.id.beard_1, R.id.effectsB1, R.drawable.a_beard_1, null, 0.5, Enums.FaceDirection.right, getSize(imageSize, "beard_1"), getLeftTopMargin(imageSize, "beard_1"), 0.2, false, new PointF(0, 0), 1),
                new Accessory("eyebrow_1", R.id.eyebrow_1, R.id.effectsE1, R.drawable.a_eyebrow_1, null, 0.5, Enums.FaceDirection.right, getSize(imageSize, "eyebrow_1"), getLeftTopMargin(imageSize, "eyebrow_1"), 0.5, false, new PointF(0, 0), 1),
                new Accessory("eyepatch_1", R.id.eyepatch_1, R.id.effectsE2, R.drawable.a_eyepatch, null, 0.6, Enums.FaceDirection.right, getSize(imageSize, "eyepatch_1"), getLeftTopMargin(imageSize, "eyepatch_1"), 0.6, false, new PointF(0, 0), 1),
                new Accessory("glasses_1", R.id.glasses_1, R.id.effectsG1, R.drawable.a_glasses_1, null,0.6, Enums.FaceDirection.right, getSize(imageSize, "glasses_1"), getLeftTopMargin(imageSize, "glasses_1"), 0.6, false, new PointF(0, 0), 0.4f),
                new Accessory("glasses_2", R.id.glasses_2, R.id.effectsG2, R.drawable.a_glasses_2, null,0.6, Enums.FaceDirection.right, getSize(imageSize, "glasses_2"), getLeftTopMargin(imageSize, "glasses_2"), 0.6, false, new PointF(0, 0), 0.7f),
                new Accessory("earring_1", R.id.earring_1, R.id.effectsEr1, R.drawable.a_earring_1, null, 0.5, Enums.FaceDirection.right, getSize(imageSize, "earring_1"), getLeftTopMargin(imageSize, "earring_1"),0.1, false, new PointF(0, 0), 1),
                new Accessory("earring_2", R.id.earring_2, R.id.effectsEr2, R.drawable.a_earring_2, null,0.5, Enums.FaceDirection.right, getSize(imageSize, "earring_2"), getLeftTopMargin(imageSize, "earring_2"), 0.05, false, new PointF(0, 0), 1)
        };
        return accessories;
    }


    /**
     * Returns a width and height as fixed fractions of imageSize, chosen by id; an unknown id
     * falls back to 0.3 by 0.2. For example, earring_2 with imageSize 400 gives (28, 28).
     */
    public PointF getSize (int imageSize, String accessoryId) {
        PointF size;
        switch (accessoryId) {
            case "mustache_1":
                size = new PointF(imageSize * 0.25f, imageSize * 0.1f);
                break;
            case "mustache_2":
                size = new PointF(imageSize * 0.35f, imageSize * 0.15f);
                break;
            case "mustache_3":
                size = new PointF(imageSize * 0.35f, imageSize * 0.22f);
                break;
            case "beard_1":
                size = new PointF(imageSize * 0.2f, imageSize * 0.2f);
                break;
            case "eyebrow_1":
                size = new PointF(imageSize * 0.4f, imageSize * 0.2f);
                break;
            case "eyepatch_1":
                size = new PointF(imageSize * 0.8f, imageSize * 0.27f);
                break;
            case "glasses_1":
                size = new PointF(imageSize * 0.6f, imageSize * 0.2f);
                break;
            case "glasses_2":
                size = new PointF(imageSize * 0.6f, imageSize * 0.2f);
                break;
            case "earring_1":
                size = new PointF(imageSize * 0.1f, imageSize * 0.1f);
                break;
            case "earring_2":
                size = new PointF(imageSize * 0.07f, imageSize * 0.07f);
                break;
            default:
                size = new PointF(imageSize * 0.3f, imageSize * 0.2f);
        }
        return size;
    }

    /**
     * Scales the given width and height to 93% for bills "1", "20" and "50", and keeps them at
     * 100% otherwise; 1000x500 on bill "20" gives (930, 465). It requires a non-null creation.bill
     * with a non-null id, because a switch on a null String throws NullPointerException.
     */
    public PointF getSizeRefactor (Creation creation, int width, int height){
        PointF scale;
        switch (creation.bill.id) {
            case "1":
                scale = new PointF(width * 0.93f, height * 0.93f);
                break;
            case "20":
                scale = new PointF(width * 0.93f, height * 0.93f);
                break;
            case "50":
                scale = new PointF(width * 0.93f, height * 0.93f);
                break;
            default:
                scale = new PointF(width * 1f, height * 1f);
        }
        return scale;
    }

    /**
     * Offsets are fractions of imageSize and can be negative, as in the eyebrow's y and both
     * earrings' x. With imageSize 500, earring_1 gives (-100, 95), and an unknown id falls back to
     * (0, 0.2 * imageSize).
     */
    private PointF getLeftTopMargin(int imageSize, String accessoryId){
        PointF leftTopMargin;
        switch (accessoryId) {
            case "mustache_1":
                leftTopMargin = new PointF(0, imageSize * 0.17f);
                break;
            case "mustache_2":
                leftTopMargin = new PointF(0, imageSize * 0.17f);
                break;
            case "mustache_3":
                leftTopMargin = new PointF(0, imageSize * 0.19f);
                break;
            case "beard_1":
                leftTopMargin = new PointF(0, imageSize * 0.20f);
                break;
            case "eyebrow_1":
                leftTopMargin = new PointF(0, -(imageSize * 0.20f));
                break;
            case "eyepatch_1":
                leftTopMargin = new PointF(0, 0);
                break;
            case "glasses_1":
                leftTopMargin = new PointF(0, 0);
                break;
            case "glasses_2":
                leftTopMargin = new PointF(0, 0);
                break;
            case "earring_1":
                leftTopMargin = new PointF(-(imageSize * 0.2f), imageSize * 0.19f);
                break;
            case "earring_2":
                leftTopMargin = new PointF(-(imageSize * 0.20f), imageSize * 0.19f);
                break;
            default:
                leftTopMargin = new PointF(0, imageSize * 0.20f);
        }
        return leftTopMargin;
    }
}
