package com.garlerel.cyoc.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garlerel.cyoc.extensions.UIImageEx;
import com.garlerel.cyoc.utils.ReviewBillUtil;

import java.util.ArrayList;

/**
 * One note being made: the bill, the face, the chosen tint, filter and accessories, and the
 * inscription.
 */
public class Creation {

    public Bill bill;
    public FaceDetail face;
    public Tint tint;
    public Filter filter;
    public ArrayList<Accessory> accessoryItems = new ArrayList<>();
    public String inscription;
    public boolean isComplete;
    public int activeCam;
    public PointF screenSize;

    /**
     * Adds an accessory that is not in the creation yet (matched by id) and makes it visible. One
     * that is there stays, visible, while restoring; otherwise it is taken out and hidden, and
     * true tells the caller to clear the button's selection.
     */
    public boolean toggleAccessory(Accessory accessory, Creation creation, boolean restoring) {
        for (Accessory item : creation.accessoryItems) {
            if (item.id.equals(accessory.id)) {
                if (restoring) {
                    accessory.isVisible = true;
                    return false;
                }
                item.isVisible = false;
                accessory.isVisible = false;
                creation.accessoryItems.remove(item);
                return true;
            }
        }
        accessory.isVisible = true;
        creation.accessoryItems.add(accessory);
        return false;
    }

    /**
     * Returns the accessory's view in the wrapper (id accessory.imageId), reusing one already
     * there, sized width x height. It is added to the wrapper when the accessory is visible and
     * removed when not.
     */
    public ImageView drawAccessoryItem(Context context, Accessory accessory, Creation creation, RelativeLayout wrapper, float width, float height, boolean isTablet) {
        ImageView image = wrapper.findViewById(accessory.imageId);
        if (image == null) {
            image = new ImageView(context);
            image.setId(accessory.imageId);
        }
        image.setImageResource(accessory.res);
        image.setLayoutParams(new RelativeLayout.LayoutParams((int) width, (int) height));

        if (accessory.isVisible) {
            if (image.getParent() == null) { wrapper.addView(image); }
        } else {
            wrapper.removeView(image);
        }
        return image;
    }

    /**
     * Puts the face on the review note where the user framed it in the creator. The zoomed note
     * there (bill.billSize) is the note's face region blown up: its height is faceDefaultSize of
     * the review note's height and its centre is the note's face centre (defaultCenterPoint). So
     * a point p over the zoomed note lands at centre + (p - zoomedCentre) * k on the review note,
     * with k = faceDefaultSize * reviewHeight / zoomedHeight. The scaled face is left in
     * selectedImage, whose container has the note's size and place.
     */
    public void processedImage(ImageView selectedImage, ImageView billImage) {
        PointF centre = new ReviewBillUtil(this, billImage, (int) screenSize.x, (int) screenSize.y, false).defaultCenterPoint;
        float k = (float) (bill.faceDefaultSize * billImage.getHeight() / bill.billSize.y);

        Bitmap source = face.mInscriptionBitmap;
        float left = face.mPoint.x;
        if (face.mDirection == Enums.FaceDirection.left) {
            // The creator showed the face mirrored about the zoomed note's middle.
            Matrix mirror = new Matrix();
            mirror.preScale(-1, 1);
            source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), mirror, true);
            left = bill.billSize.x - face.mPoint.x - face.mWidth;
        }

        Bitmap scaled = Bitmap.createScaledBitmap(source, (int) (face.mWidth * k), (int) (face.mHeight * k), true);
        selectedImage.setImageBitmap(scaled);
        selectedImage.getLayoutParams().width = scaled.getWidth();
        selectedImage.getLayoutParams().height = scaled.getHeight();
        selectedImage.requestLayout();
        selectedImage.setX(centre.x + (left - bill.billSize.x / 2) * k);
        selectedImage.setY(centre.y + (face.mPoint.y - bill.billSize.y / 2) * k);
    }

    /**
     * Places an accessory over the face on the review note and tints it like the face. The util's
     * ratios are left-top positions in steps of half the note's height; glasses_1 (no offset in
     * the creator) sits centred on the face's eye line, so each ratio is taken relative to the
     * glasses, centred on defaultCenterPoint. The user's drag in the creator is added, scaled down
     * by divideRatioInscription. The view keeps the size it was given.
     */
    public void processedAccessory(ImageView selectedImage, ImageView billImage, Bitmap face, ImageView accessoryImage, Bitmap accessoryBitmap, Accessory accessory, ReviewBillUtil util) {
        Accessory eyeLine = new Accessory();
        eyeLine.id = "glasses_1";
        PointF eyeRatio = util.setProportionalOffsetRatioForAccessory(eyeLine);
        // Sized the way InscriptionActivity sizes accessories from the face.
        float eyeWidth = eyeLine.getSize((int) (face.getHeight() * util.accessorySizeRatio.x), eyeLine.id).x;
        float eyeHeight = eyeLine.getSize((int) (face.getHeight() * util.accessorySizeRatio.y), eyeLine.id).y;

        PointF ratio = util.setProportionalOffsetRatioForAccessory(accessory);
        float step = billImage.getHeight() / 2f;
        accessoryImage.setX(util.defaultCenterPoint.x - eyeWidth / 2 + (ratio.x - eyeRatio.x) * step + accessory.leftTopMargin.x / util.divideRatioInscription.x);
        accessoryImage.setY(util.defaultCenterPoint.y - eyeHeight / 2 + (ratio.y - eyeRatio.y) * step + accessory.leftTopMargin.y / util.divideRatioInscription.y);

        String color = tint != null ? tint.color : bill.tint.color;
        Context context = accessoryImage.getContext();
        new UIImageEx(context).myTintToAccessory(color, accessoryImage, context, accessory);
    }
}
