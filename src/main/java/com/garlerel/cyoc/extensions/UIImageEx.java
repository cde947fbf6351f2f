/*
 * Builds GPUImage filter chains for a creation's face picture and bill, then renders the filtered
 * bitmaps into the public ImageView fields, which the caller assigns beforehand. defaultTint and
 * adjustedImageForCreation first reset the shared renderer and both filter groups. They then
 * append an effect filter and monochrome tint filters, and finally draw the face, bill or
 * flattened bitmap through the matching group. myTintToAccessory stands apart from that shared
 * state and tints whatever bitmap an ImageView already shows.
 */
package com.garlerel.cyoc.extensions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;

import com.garlerel.cyoc.filters.GPUImageHalftoneFilters;
import com.garlerel.cyoc.filters.GPUImageMonochromeFilters;
import com.garlerel.cyoc.filters.GPUImagePixelationFilters;
import com.garlerel.cyoc.models.Accessory;
import com.garlerel.cyoc.models.Creation;
import com.garlerel.cyoc.models.Filter;
import com.garlerel.cyoc.models.Tint;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;

public class UIImageEx {
    private static final String TAG = "UIImageEx";
    private final Context mContext;
    public ImageView image;
    public ImageView billImage;
    public ImageView flattenImage;
    public ImageView flattenImageReview;
    public Creation creation;
    private GPUImage mGPUImage;
    private GPUImage mGPUImageAccessory;
    /**
     * groupBill feeds the bill and flattened bitmaps and groupImage the face bitmap;
     * initFilterGroups replaces both, so filters never carry over from one creation to the next.
     */
    private GPUImageFilterGroup groupBill;
    private GPUImageFilterGroup groupImage;


    public UIImageEx(Context context) {
        mContext = context;
    }

    /**
     * Tints only the face picture, using the bill tint's colour, and draws it into image;
     * cr.bill.tint and cr.face must be non-null or this throws.
     */
    public void defaultTint(Creation cr, boolean canUseTint, boolean canUseFaceFilter, boolean canUseBillFilter) {
        creation = cr;

        // intitialze Monochrome filter groups.
        initFilterGroups();

        // The tint must be added to groupImage before rendering, because the render reads the
        // group as it stands at that moment.
        tintedImage(cr.bill.tint.color, cr.bill.tint.strength);
        applyTintAndFiltersToImage(creation.face.mBitmap);
    }

    /**
     * Must run before any tint, effect or render call, since the groups and renderer start out
     * null.
     */
    public void initFilterGroups() {
        mGPUImage = new GPUImage(mContext);
        groupImage = new GPUImageFilterGroup();
        groupBill = new GPUImageFilterGroup();
    }

    public void adjustedImageForCreation(Creation cr, boolean canUseTint, boolean canUseFaceFilter, boolean canUseBillFilter) {
        creation = cr;

        // intitialze Monochrome filter groups.
        initFilterGroups();

        // apply the user chosen filter
        if (canUseFaceFilter && creation.filter != null) {
            // The same filter object goes into both groups, so face and bill get the same effect,
            // and it comes ahead of any tint appended below.
            GPUImageFilter filterImage = CIFilterForFilter(creation.filter);
            applyGPUEffectsImage(filterImage);
            applyGPUEffectsBill(filterImage);
            Log.d(TAG, "::::::::::Filter applied:::::::::::");
        }

        if (canUseTint) {
            Tint tint = creation.bill.tint;
            // A tint needs both a bill tint and either no face or a creation tint. The colour
            // comes from the creation, or from the bill when the creation has none, and the
            // strength from the bill.
            if ((creation.face == null || creation.tint != null) && tint != null) {
                String color = creation.tint != null ? creation.tint.color : tint.color;
                // tint the main image and the bill
                tintedImage(color, creation.bill.tint.strength);
                tintedBll(color, creation.bill.tint.strength);
            }
        }

        // with no face there is no picture yet to apply the filter and tint to
        if (creation.face == null) {
            return;
        }

        // either apply filter and tint on bill and scanned image or on flatten image
        if (creation.face.mFlattenBitmap == null) {
            if (creation.tint != null || creation.filter != null) {
                applyTintAndFiltersToBill(creation.face.mBillBitmap);
                applyTintAndFiltersToImage(creation.face.mBitmap);
            } else {
                    applyTintAndFiltersToImage(creation.face.mBitmap);
            }
        } else {
            applyTintAndFiltersToFlatten();
        }
    }

    /**
     * Color.parseColor takes forms such as #RRGGBB or #AARRGGBB and throws
     * IllegalArgumentException on anything else. "#80FF0000" gives {1.0, 0.0, 0.0, about 0.502},
     * and "#FF0000" gives alpha 1.0.
     */
    private float[] getFloatArrayFromARGB(String color) {
        int intColor = Color.parseColor(color);

        float[] floatColor = new float[4];
        floatColor[0] = Color.red(intColor) / 255.0f;
        floatColor[1] = Color.green(intColor) / 255.0f;
        floatColor[2] = Color.blue(intColor) / 255.0f;
        floatColor[3] = Color.alpha(intColor) / 255.0f;

        return floatColor;
    }

    /**
     * Only appends a full-intensity monochrome filter to groupImage and returns the image field
     * unchanged; the visible result appears when applyTintAndFiltersToImage renders.
     */
    public ImageView tintedImage(String tint, double strength) {

        GPUImageMonochromeFilters filter = new GPUImageMonochromeFilters();
        filter.setColor(getFloatArrayFromARGB(tint));
        filter.setIntensity(1.0f);

        groupImage.addFilter(filter);

        return image;
    }

    /**
     * Same as tintedImage but appends to groupBill, and likewise returns the image field.
     */
    public ImageView tintedBll(String tint, double strength) {

        GPUImageMonochromeFilters filter = new GPUImageMonochromeFilters();
        filter.setColor(getFloatArrayFromARGB(tint));
        filter.setIntensity(1.0f);

        groupBill.addFilter(filter);

        return image;
    }

    //region private helper methods

    private void applyGPUEffectsImage(GPUImageFilter gpuImageFilter) {
        groupImage.addFilter(gpuImageFilter);
    }

    private void applyGPUEffectsBill(GPUImageFilter gpuImageFilter) {
        groupBill.addFilter(gpuImageFilter);
    }

    /**
     * Maps a filter id to a new GPUImage filter, for example "posterize" to four colour levels. An
     * id not listed gives null.
     */
    private GPUImageFilter CIFilterForFilter(Filter filter) {
        GPUImageFilter gpuImageFilter = null;

        switch (filter.id) {
            case "process":
                gpuImageFilter = new GPUImageSketchFilter();
                break;

            case "transfer":
                gpuImageFilter = new GPUImageGrayscaleFilter();
                break;

            case "instant":
                gpuImageFilter = new GPUImagePixelationFilters(9);
                break;

            case "cmyk-halftone":
                gpuImageFilter = new GPUImageHalftoneFilters(0.000009f);
                break;

            case "color-invert":
                gpuImageFilter = new GPUImageColorInvertFilter();
                break;

            case "sepia":
                gpuImageFilter = new GPUImageSepiaFilter();
                break;

            case "posterize":
                gpuImageFilter = new GPUImagePosterizeFilter(4);
                break;

            default:
                break;
        }

        return gpuImageFilter;
    }

    /**
     * Uses its own GPUImage and group, so the creation's groups are untouched. The image must show
     * a BitmapDrawable, and the intensity comes from accessory.tintStrength rather than a fixed
     * 1.0.
     */
    public void myTintToAccessory(String tint, ImageView image, Context mContext, Accessory accessory) {

        GPUImageFilterGroup group = new GPUImageFilterGroup();
        mGPUImageAccessory = new GPUImage(mContext);

        GPUImageMonochromeFilters filter = new GPUImageMonochromeFilters();
        filter.setColor(getFloatArrayFromARGB(tint));
        filter.setIntensity(accessory.tintStrength);

        group.addFilter(filter);

        Bitmap tintBitMap = convertToBitmap(image);
        mGPUImageAccessory.setImage(tintBitMap);
        mGPUImageAccessory.setFilter(group);
        Bitmap tinted = mGPUImageAccessory.getBitmapWithFilterApplied();
        image.setImageBitmap(tinted);

        recycleBitmap(tinted);
        recycleBitmap(tintBitMap);
    }

    private void applyTintAndFiltersToBill(Bitmap bitmap) {
        // Callers pass creation.face.mBillBitmap, which is read here straight from the creation.
        mGPUImage.setImage(creation.face.mBillBitmap);
        mGPUImage.setFilter(groupBill);
        Bitmap tinted = mGPUImage.getBitmapWithFilterApplied();
        billImage.setImageBitmap(tinted);

        // recycle bitmap
        recycleBitmap(tinted);
    }

    private void applyTintAndFiltersToImage(Bitmap bitmap) {
        // Callers pass creation.face.mBitmap, which is read here straight from the creation.
        mGPUImage.setImage(creation.face.mBitmap);
        mGPUImage.setFilter(groupImage);
        Bitmap tinted = mGPUImage.getBitmapWithFilterApplied();
        image.setImageBitmap(tinted);

        // recycle bitmap
        recycleBitmap(tinted);
    }

    private void applyTintAndFiltersToFlatten() {
        // With neither tint nor filter nothing is drawn. Otherwise the context's class name picks
        // the target: CreatorActivity draws mFlattenBitmap into flattenImage, InscriptionActivity
        // draws mFlattenReviewBitmap into flattenImageReview, and any other context draws nothing.
        if (creation.tint != null || creation.filter != null) {
            // check from which activity now we reached here
            if (mContext.getClass().getSimpleName().equals("CreatorActivity")) {
                mGPUImage.setImage(creation.face.mFlattenBitmap);
                // Flattened bitmaps go through the bill group, not the face group.
                mGPUImage.setFilter(groupBill);
                Bitmap tinted = mGPUImage.getBitmapWithFilterApplied();
                flattenImage.setImageBitmap(tinted);

                // recycle bitmap
                recycleBitmap(tinted);
            } else if (mContext.getClass().getSimpleName().equals("InscriptionActivity")) {
                mGPUImage.setImage(creation.face.mFlattenReviewBitmap);
                mGPUImage.setFilter(groupBill);
                Bitmap tinted = mGPUImage.getBitmapWithFilterApplied();
                flattenImageReview.setImageBitmap(tinted);

                // recycle bitmap
                recycleBitmap(tinted);
            }
        }

    }

    private Bitmap convertToBitmap(ImageView imageView) {
        // Throws ClassCastException when the drawable is not a BitmapDrawable, and
        // NullPointerException when the view has no drawable; the bitmap returned is the one the
        // drawable holds.
        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
        return drawable.getBitmap();
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            // recycling is currently skipped
        }
    }

    //endregion
}
