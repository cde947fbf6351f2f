/*
 * Holds the layout data for one banknote template, keyed by a string id, together with the image
 * resource names derived from that id. allItems returns a fixed catalog of seven templates with
 * face scale, offsets, tint and inscription limits. setInscriptionOffset and setInscriptionSize
 * store nothing: each one returns a position or size computed as per-id fractions of the width and
 * height the caller passes in.
 */
package com.garlerel.cyoc.models;

import android.graphics.Point;
import android.graphics.PointF;

import com.garlerel.cyoc.R;

public class Bill {

    public String id;
    public Integer sourceFacehole;
    public String imageSolidName;
    public String imageCutoutName;
    public String imageEditName;
    public String imageHeaderName;
    public double faceScale;
    public Point faceOffset;
    public Tint tint;
    public Point inscriptionOffset;
    public double inscriptionMaxWidth;
    public PointF defaultLeftTopOffset;
    public PointF billSize;
    public double faceDefaultSize;
    public PointF offsetDivider;
    public Enums.FaceDirection faceDirection;

    public Bill() {}

    /**
     * Derives the four image names from id, so id "5" gives "bill_5_noface", "bill_5_facehole",
     * "bill_5_facehole_zoom" and "bg_select_bill_top_5"; the no-arg constructor leaves all of them
     * null.
     */
    public Bill(String id, Integer sourceFacehole, double faceScale, Point faceOffset,
                Enums.FaceDirection faceDirection, Tint tint, Point inscriptionOffset, double inscriptionMaxWidth,
                PointF defaultLeftTopOffset, double faceDefaultSize, PointF offsetDivider, PointF billSize) {
        this.id = id;
        this.sourceFacehole = sourceFacehole;
        this.imageSolidName = "bill_" + id + "_noface";
        this.imageCutoutName = "bill_" + id + "_facehole";
        this.imageEditName = "bill_" + id + "_facehole_zoom";
        this.imageHeaderName = "bg_select_bill_top_" + id;
        this.faceScale = faceScale;
        this.faceOffset = faceOffset;
        this.faceDirection = faceDirection;
        this.tint = tint;
        this.inscriptionOffset = inscriptionOffset;
        this.inscriptionMaxWidth = inscriptionMaxWidth;
        this.defaultLeftTopOffset = defaultLeftTopOffset;
        this.faceDefaultSize = faceDefaultSize;
        this.offsetDivider = offsetDivider;
        this.billSize = billSize;
    }

    /**
     * Builds a fresh array on each call, in the order "1", "2", "5", "10", "20", "50", "100". Only
     * "10" faces left, and every entry passes billSize (0,0) and a full-strength Tint.
     */
    public Bill[] allItems() {
        Bill[] availableBills = {
                new Bill("1", R.drawable.bill_1_facehole, 0.46444444, new Point(8, -7), Enums.FaceDirection.right, new Tint("#e4dfc7", 1, true), new Point(0, 132), 100, new PointF(-0.05f, 0.04f), 0.45, new PointF(4f, 4f),  new PointF(0, 0)),
                new Bill("2", R.drawable.bill_2_facehole, 0.44444444, new Point(7, -31), Enums.FaceDirection.right, new Tint("#dcd9c5", 1, true), new Point(0, 93), 120, new PointF(-0.033f, 0.17f), 0.4, new PointF(4f, 4f),  new PointF(0, 0)),
                new Bill("5", R.drawable.bill_5_facehole, 0.8012077295, new Point(-58, -24), Enums.FaceDirection.right, new Tint("#dcbdb9", 1, true), new Point(-65, 163), 120, new PointF(0.31f, 0.12f), 0.76, new PointF(2f, 2f),  new PointF(0, 0)),
                new Bill("10", R.drawable.bill_10_facehole, 0.75, new Point(-91, -39), Enums.FaceDirection.left, new Tint("#e0cea8", 1, true), new Point(-75, 157), 120, new PointF(0.48f, 0.22f), 0.76, new PointF(2f, 2f),  new PointF(0, 0)),
                new Bill("20", R.drawable.bill_20_facehole, 0.8412077295, new Point(-48, -4), Enums.FaceDirection.right, new Tint("#f0e5bd", 1, true), new Point(-117, 160), 120, new PointF(0.25f, 0.02f), 0.76, new PointF(2f, 2f),  new PointF(0, 0)),
                new Bill("50", R.drawable.bill_50_facehole, 0.8412077295, new Point(-53, -34), Enums.FaceDirection.right, new Tint("#e8d6bb", 1, true), new Point(-52, 167), 80, new PointF(0.28f, 0.17f), 0.78, new PointF(2f, 2f),  new PointF(0, 0)),
                new Bill("100", R.drawable.bill_100_facehole, 0.9012077295, new Point(-70, -57
                ), Enums.FaceDirection.right, new Tint("#cecdc6", 1, true), new Point(-109, 167), 90, new PointF(0.38f, 0.31f), 1, new PointF(1.5f, 1.5f),  new PointF(0, 0))
        };
        return availableBills;
    }

    /**
     * Returns a point found by scaling width and height by this bill's fractions; for bill "1" at
     * 1000x600 the result is (435, 496.2). An unknown or null id fails differently: a null id
     * throws NullPointerException in the switch, while an unknown id takes the default.
     */
    public PointF setInscriptionOffset(int width, int height) {
        PointF offset;
        switch (this.id) {
            case "1":
                offset = new PointF(width * 0.435f, height * 0.827f);
                break;
            case "2":
                offset = new PointF(width * 0.435f, height * 0.720f);
                break;
            case "5":
                offset = new PointF(width * 0.353f, height * 0.903f);
                break;
            case "10":
                offset = new PointF(width * 0.348f, height * 0.887f);
                break;
            case "20":
                offset = new PointF(width * 0.300f, height * 0.891f);
                break;
            case "50":
                offset = new PointF(width * 0.377f, height * 0.918f);
                break;
            case "100":
                offset = new PointF(width * 0.319f, height * 0.916f);
                break;
            default:
                // The default divides as ints before converting to float, so an odd size loses its
                // half: 1001x601 gives (500, 300).
                offset = new PointF(width / 2, height / 2);
        }
        return offset;
    }

    /**
     * Returns the inscription box as fractions of width and height; for bill "50" at 1000x600 it
     * is (135, 27). An unknown id takes the half-size default, which uses the same integer
     * division as in setInscriptionOffset.
     */
    public PointF setInscriptionSize(int width, int height) {
        PointF size;
        switch (this.id) {
            case "1":
                size = new PointF(width * 0.14f, height * 0.05f);
                break;
            case "2":
                size = new PointF(width * 0.14f, height * 0.05f);
                break;
            case "5":
                size = new PointF(width * 0.148f, height * 0.055f);
                break;
            case "10":
                size = new PointF(width * 0.147f, height * 0.055f);
                break;
            case "20":
                size = new PointF(width * 0.147f, height * 0.055f);
                break;
            case "50":
                size = new PointF(width * 0.135f, height * 0.045f);
                break;
            case "100":
                size = new PointF(width * 0.125f, height * 0.045f);
                break;
            default:
                size = new PointF(width / 2, height / 2);
        }
        return size;
    }
}
