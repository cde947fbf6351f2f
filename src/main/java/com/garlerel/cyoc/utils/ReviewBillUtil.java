/*
 * Supplies per-bill geometry constants for an image of a bill, chosen by a string switch on the
 * current creation's bill id. The constructor captures the image and the creation, then computes
 * three values once: a default center point, an accessory size ratio and an inscription divide
 * ratio. Accessory offset pairs are not cached; they are looked up on each call by bill id and
 * accessory id. Every lookup needs modelCreation, its bill and that bill's id to be non-null,
 * because a Java switch on a null String throws NullPointerException.
 */
package com.garlerel.cyoc.utils;

import android.graphics.PointF;
import android.widget.ImageView;

import com.garlerel.cyoc.models.Accessory;
import com.garlerel.cyoc.models.Creation;

public class ReviewBillUtil {
    /**
     * Pixel position inside billImage, computed once in the constructor; it is not recomputed if
     * the image is later resized or the bill changes.
     */
    public PointF defaultCenterPoint;
    public PointF accessorySizeRatio;
    public PointF divideRatioInscription;
    /**
     * Snapshot of the image size at construction; later layout changes to billImage do not update
     * it.
     */
    public PointF billSize;
    /**
     * The offset lookup reads this at every call, while the three cached values read it only in
     * the constructor, so replacing it afterwards leaves those three tied to the old bill.
     */
    public Creation modelCreation;
    public int screenHeight;
    public int screenWidth;
    public boolean isTablet;
    public ImageView billImage;

    /**
     * billImage and modelCreation must be assigned before the set* calls, since those calls read
     * both. isTablet is assigned last, which works only because none of those calls reads it. An
     * Android View reports a width and height of 0 until it has been laid out, so constructing
     * this before layout yields a billSize of (0, 0) and a default center of (0, 0) for every
     * bill.
     */
    public ReviewBillUtil(Creation currentCreation, ImageView billImage, int screenWidth, int screenHeight, boolean isTablet){
        this.modelCreation = currentCreation;
        this.billImage = billImage;
        this.billSize = new PointF(billImage.getWidth(), billImage.getHeight());
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        defaultCenterPoint = setDefaultCenterPoint();
        accessorySizeRatio = setAccessorySizeRatio();
        divideRatioInscription = setDivideRationInscription();
        this.isTablet = isTablet;
    }

    /**
     * Scales a per-bill fraction by the image's current size. Example: bill "10" on a 400 by 200
     * image gives (0.34 * 400, 0.50 * 200) = (136, 100).
     */
    PointF setDefaultCenterPoint(){
        float WIDTH = billImage.getWidth();
        float HEIGHT = billImage.getHeight();
        switch (modelCreation.bill.id){
            case "1":
                return new PointF(0.48f * WIDTH, 0.54f * HEIGHT);
            case "2":
                return new PointF(0.5f * WIDTH, 0.42f * HEIGHT);
            case "5":
                return new PointF(0.385f * WIDTH, 0.52f * HEIGHT);
            case "10":
                return new PointF(0.34f * WIDTH, 0.50f * HEIGHT);
            case "20":
                return new PointF(0.39f * WIDTH, 0.55f * HEIGHT);
            case "50":
                return new PointF(0.38f * WIDTH, 0.5f * HEIGHT);
            case "100":
                return new PointF(0.35f * WIDTH, 0.48f * HEIGHT);

        }
        // An id matching no case returns the full width and height, which is the bottom-right
        // corner of the image rather than a point inside it.
        return new PointF(WIDTH , HEIGHT);
    }

    // Unknown accessories fall through the following bills' tables and end at (0, 0).
    public PointF setProportionalOffsetRatioForAccessory(Accessory accessory){
        // A bill id matching no outer case skips every table and returns (0, 0) directly. A
        // matched accessory returns its raw ratio pair, which is not scaled by the image size
        // here. Example: bill "20" with "glasses_2" returns (1.58, 0.784), the same pair as
        // "glasses_1"; the two glasses ids share a pair in every table.
        switch (modelCreation.bill.id) {
            case "1":
                switch (accessory.id) {
                    case "mustache_1":
                        return new PointF(2.3f, 1.08f);
                    case "mustache_2":
                        return new PointF(2.23f, 1.04f);
                    case "mustache_3":
                        return new PointF(2.26f, 1.03f);
                    case "beard_1":
                        return new PointF(2.32f,1.038f);
                    case "eyebrow_1":
                        return new PointF(2.21f, 0.658f);
                    case "eyepatch_1":
                        return new PointF(2.05f, 0.82f);
                    case "glasses_1":
                        return new PointF(2.13f,0.86f);
                    case "glasses_2":
                        return new PointF(2.13f,0.86f);
                    case "earring_1":
                        return new PointF(2.18f, 1.08f);
                    case "earring_2":
                        return new PointF(2.2f, 1.1f);
                }
            // The outer cases have no break, so execution continues from the matched bill's table
            // into the tables for every later bill.
            case "2":
                switch (accessory.id) {
                    case "mustache_1":
                        return new PointF(2.28f, 0.93f);
                    case "mustache_2":
                        return new PointF(2.24f, 0.91f);
                    case "mustache_3":
                        return new PointF(2.23f, 0.9f);
                    case "beard_1":
                        return new PointF(2.3f,0.91f);
                    case "eyebrow_1":
                        return new PointF(2.21f, 0.558f);
                    case "eyepatch_1":
                        return new PointF(2.03f, 0.7f);
                    case "glasses_1":
                        return new PointF(2.11f,0.74f);
                    case "glasses_2":
                        return new PointF(2.11f,0.74f);
                    case "earring_1":
                        return new PointF(2.18f, 0.94f);
                    case "earring_2":
                        return new PointF(2.2f ,0.96f);
                }
            case "5":
                switch (accessory.id) {
                    case "mustache_1":
                        return new PointF(1.84f, 1.07f);
                    case "mustache_2":
                        return new PointF(1.77f, 1.03f);
                    case "mustache_3":
                        return new PointF(1.77f, 1.0f);
                    case "beard_1":
                        return new PointF(1.9f,1.03f);
                    case "eyebrow_1":
                        return new PointF(1.72f, 0.39f);
                    case "eyepatch_1":
                        return new PointF(1.38f, 0.66f);
                    case "glasses_1":
                        return new PointF(1.54f,0.695f);
                    case "glasses_2":
                        return new PointF(1.54f,0.695f);
                    case "earring_1":
                        return new PointF(1.65f, 1.11f);
                    case "earring_2":
                        return new PointF(1.672f, 1.14f);
                }

            case "10":
                switch (accessory.id) {
                    case "mustache_1":
                        return new PointF(1.7f, 0.96f);
                    case "mustache_2":
                        return new PointF(1.62f, 0.9f);
                    case "mustache_3":
                        return new PointF(1.61f, 0.89f);
                    case "beard_1":
                        return new PointF(1.73f,0.92f);
                    case "eyebrow_1":
                        return new PointF(1.58f, 0.32f);
                    case "eyepatch_1":
                        return new PointF(1.28f, 0.57f);
                    case "glasses_1":
                        return new PointF(1.42f,0.62f);
                    case "glasses_2":
                        return new PointF(1.42f,0.62f);
                    case "earring_1":
                        return new PointF(1.516f, 0.98f);
                    case "earring_2":
                        return new PointF(1.523f, 1.02f);
                }

            case "20":
                switch (accessory.id) {
                    case "mustache_1":
                        return new PointF(1.89f, 1.17f);
                    case "mustache_2":
                        return new PointF(1.78f, 1.13f);
                    case "mustache_3":
                        return new PointF(1.8f, 1.125f);
                    case "beard_1":
                        return new PointF(1.95f,1.14f);
                    case "eyebrow_1":
                        return new PointF(1.75f, 0.47f);
                    case "eyepatch_1":
                        return new PointF(1.42f, 0.74f);
                    case "glasses_1":
                        return new PointF(1.58f,0.784f);
                    case "glasses_2":
                        return new PointF(1.58f,0.784f);
                    case "earring_1":
                        return new PointF(1.68f, 1.2f);
                    case "earring_2":
                        return new PointF(1.72f ,1.23f);
                }

            case "50":
                switch (accessory.id) {
                    case "mustache_1":
                        return new PointF(1.85f, 1.03f);
                    case "mustache_2":
                        return new PointF(1.75f, 0.98f);
                    case "mustache_3":
                        return new PointF(1.77f, 0.97f);
                    case "beard_1":
                        return new PointF(1.91f,1.0f);
                    case "eyebrow_1":
                        return new PointF(1.73f, 0.3f);
                    case "eyepatch_1":
                        return new PointF(1.38f, 0.58f);
                    case "glasses_1":
                        return new PointF(1.55f,0.63f);
                    case "glasses_2":
                        return new PointF(1.55f,0.63f);
                    case "earring_1":
                        return new PointF(1.66f, 1.05f);
                    case "earring_2":
                        return new PointF(1.7f, 1.07f);
                }

            case "100":
                switch (accessory.id) {
                    case "mustache_1":
                        return new PointF(1.76f, 0.91f);
                    case "mustache_2":
                        return new PointF(1.68f, 0.85f);
                    case "mustache_3":
                        return new PointF(1.67f, 0.83f);
                    case "beard_1":
                        return new PointF(1.8f,0.86f);
                    case "eyebrow_1":
                        return new PointF(1.63f, 0.168f);
                    case "eyepatch_1":
                        return new PointF(1.28f, 0.46f);
                    case "glasses_1":
                        return new PointF(1.45f,0.52f);
                    case "glasses_2":
                        return new PointF(1.45f,0.52f);
                    case "earring_1":
                        return new PointF(1.53f, 0.93f);
                    case "earring_2":
                        return new PointF(1.58f, 0.94f);
                }
            }

        // Reached for any bill id not listed, and for an accessory id matched by none of the
        // tables from its bill's table through the "100" table.
        return new PointF(0, 0);
    }

    /**
     * Per-bill multiplier pair, cached in accessorySizeRatio. It is uniform on both axes except
     * for bill "10", and values above 1 enlarge rather than shrink.
     */
    PointF setAccessorySizeRatio(){
        switch (modelCreation.bill.id) {
            case "1":
                return new PointF(1.1f, 1.1f);
            case "2":
                return new PointF(1.1f, 1.1f);
            case "5":
                return new PointF(1.06f, 1.06f);
            case "10":
                // The only bill whose x and y factors differ, so a square input comes out slightly
                // taller than it is wide: 100 by 100 becomes 104 by 106.
                return new PointF(1.04f, 1.06f);
            case "20":
                return new PointF(1.1f, 1.1f);
            case "50":
                return new PointF(1.1f, 1.1f);
            case "100":
                return new PointF(1f, 1f);
        }
        // Unknown ids get the same neutral (1, 1) as bill "100", leaving sizes unchanged.
        return new PointF(1f, 1f);
    }

    /**
     * Public and free of side effects, so callers can recompute it; the constructor stores the
     * result in divideRatioInscription. Bills "1" and "2" get a divisor twice as large as every
     * other bill, so a value divided by it comes out half as large: 200 becomes 50 instead of 100.
     */
    public PointF setDivideRationInscription(){
        switch (modelCreation.bill.id) {
            case "1":
                return new PointF(4.0f, 4.0f);
            case "2":
                return new PointF(4.0f , 4.0f);
            // Covers "5" through "100" and also any unknown id, unlike the other lookups, which
            // list those bills explicitly.
            default:
                return new PointF(2.0f, 2.0f);
        }
    }

}
