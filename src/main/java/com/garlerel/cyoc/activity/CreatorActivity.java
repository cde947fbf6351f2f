/*
 * Runs an editor that places a photo over a bill image, then tints it, filters it and decorates it
 * with draggable accessory images. onCreate posts CreatorScreen, which binds views, restores or
 * creates the shared Creation from Singleton and wires the buttons, while onResume opens the
 * camera through initCam when no image is shown. A captured JPEG or a picked image URI goes
 * through Picasso into target, and didImageLoad shows it, stores it in the FaceDetail and flattens
 * the layered views into one bitmap. Option taps run accessorySelected, a getApplied method and a
 * didSelect method, which updates modelCreation and redraws through UIImageEx.
 */
package com.garlerel.cyoc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.garlerel.cyoc.R;
import com.garlerel.cyoc.extensions.UIImageEx;
import com.garlerel.cyoc.helpers.AppHelper;
import com.garlerel.cyoc.models.Accessory;
import com.garlerel.cyoc.models.Bill;
import com.garlerel.cyoc.models.Creation;
import com.garlerel.cyoc.models.Enums;
import com.garlerel.cyoc.models.FaceDetail;
import com.garlerel.cyoc.models.Filter;
import com.garlerel.cyoc.models.Singleton;
import com.garlerel.cyoc.models.Tint;
import com.garlerel.cyoc.utils.AccessoryDragListenerUtil;
import com.garlerel.cyoc.utils.CameraPreviewUtil;
import com.garlerel.cyoc.utils.DragContainerUtil;
import com.garlerel.cyoc.utils.ImageGestureDetectUtil;
import com.garlerel.cyoc.utils.PrefManagerUtil;
import com.garlerel.cyoc.views.CreatorView;
import com.google.android.gms.vision.face.FaceDetector;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHalftoneFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTransformFilter;

/**
 * Camera, image and option handlers all run on the main thread and share the fields below; the
 * flags restoringAccessory and loadOldImage change how those handlers behave while a saved
 * creation is replayed.
 */
public class CreatorActivity extends BaseActivity {

    protected static final String TAG = "CreatorActivity";
    /**
     * Type keys passed to accessorySelected and removeGreenBorderBackground; the colour and filter
     * groups are single-choice, and any other key, such as "effect", toggles freely.
     */
    protected static final String FILTER_STRING = "filter";
    protected static final String COLOR_STRING = "color";

    /**
     * Created and enabled in CreatorScreen.onPostExecute; onResume and onPause only enable or
     * disable it once it exists.
     */
    private OrientationEventListener orientationListener = null;


    /**
     * Held open between initCam and resetCam; it is null while a picture is shown, because
     * didImageLoad calls resetCam.
     */
    protected Camera mCamera;
    protected CameraPreviewUtil mPreview;
    public DragContainerUtil mDragContainerUtil;
    protected FaceDetector detector;
    PrefManagerUtil prefManagerUtil;

    public String imageFrom = "";
    /**
     * Which lens the current preview uses, as "front" or "rear"; didImageLoad unmirrors only
     * camera shots taken while this is "front". It is kept apart from modelCreation.activeCam, the
     * numeric camera id, and btnFlip toggles both together.
     */
    protected String activeCam = "front";

    /**
     * Horizontal scale of selecteImage: 1 shows the picture as taken, -1 mirrors it; flipImage
     * toggles it together with the face direction.
     */
    protected float flipTo = 1;

    /**
     * One-based bill number from the intent; CreatorScreen reads modelAllBills[billSelected - 1],
     * so 1 picks the first entry.
     */
    public Integer billSelected;
    protected String billUrl;
    protected int billRes;
    protected int[] billImages;

    /**
     * Colour resource value of the chosen tint, or 0 when no tint is set.
     */
    protected int appliedColor = 0;
    protected String imageDescr = "";

    protected Bill modelBill;
    protected Bill modelCurrentBill;
    protected Bill[] modelAllBills;

    public Matrix faceMatrix = new Matrix();
    /**
     * True only while CreatorScreen replays a stored bitmap through didImageLoad, so that bitmap
     * is not unmirrored a second time.
     */
    boolean loadOldImage = false;
    /**
     * True while btnNextClicked replays saved accessories; getAppliedEffect then keeps
     * modelEffect, didSelectEffect reuses saved offsets and applyEffect skips its own screenshot.
     */
    boolean restoringAccessory = false;

    protected Tint modelTint;
    protected Tint[] modelAllTints;

    protected FaceDetail modelFace;

    protected Filter modelFilter;
    protected Filter[] modelAllFilters;
    protected GPUImageFilter appliedFilter;

    protected Accessory modelEffect;
    protected Accessory[] modelAllEffects;
    /**
     * Points at modelCreation.accessoryItems after a restore or an effect choice, since both of
     * those assign that list here.
     */
    protected ArrayList<Accessory> modelAccessories;

    /**
     * The single record of the work in progress; the Singleton passes it between screens, and
     * every didSelect method writes into it.
     */
    protected Creation modelCreation;
    protected UIImageEx modelUiImageEx;

    /**
     * Loads the bill image into billZoomed; its billZoomedBitmap becomes the face's bill bitmap in
     * didImageLoad.
     */
    protected CreatorView creatorView;

    /**
     * The option icon tapped last; accessorySelected sets it and the getApplied methods read its
     * content description.
     */
    protected ImageView accessImg;
    /**
     * Groups of option icons: the colour and filter groups are cleared together for single choice,
     * and initCam clears the tags of the effects group.
     */
    protected ImageView[] allColors;
    protected ImageView[] allEffects;
    protected ImageView[] allFilters;

    protected RelativeLayout preview;
    protected ImageView btnClose;
    protected TextView btnNext;
    public RelativeLayout leftContainer;
    public RelativeLayout billImageWrapper;
    protected RelativeLayout billImageWrapperAfter;
    protected ImageView flattenImage;
    protected ImageView btnFlip;
    protected ImageView btnFlipImage;
    protected ImageView btnBill;
    protected ImageView btnCamera;
    protected ImageView iconCameraRoll;
    protected RelativeLayout btnCamContainer;
    protected RelativeLayout btnCamAfterContainer;
    protected RelativeLayout btnCamAfterNextContainer;
    protected ImageView selecteImage;
    protected ImageView iconGalleryImg;
    protected ImageView iconInitCam;
    protected ImageView iconFilters;
    protected ImageView iconColors;
    protected ImageView iconEffects;
    protected ImageView billZoomed;
    protected LinearLayout effectsContainer;
    protected LinearLayout filtersContainer;
    protected LinearLayout colorsContainer;

    protected ImageView colorsPlace;
    protected ImageView colorsWhite;
    protected ImageView colorsBlue;
    protected ImageView colorsPink;
    protected ImageView colorsLBlue;
    protected ImageView colorsGreen;
    protected ImageView colorsOrange;
    protected ImageView filtersPlace;
    protected ImageView filtersHalf;
    protected ImageView filtersInvert;
    protected ImageView filtersInstant;
    protected ImageView filtersProcess;
    protected ImageView filtersTransfer;
    protected ImageView filtersPosterize;
    protected ImageView filtersSepia;
    protected ImageView effectsM1;
    protected ImageView effectsM2;
    protected ImageView effectsM3;
    protected ImageView effectsB1;
    protected ImageView effectsE1;
    protected ImageView effectsE2;
    protected ImageView effectsG1;
    protected ImageView effectsG2;
    protected ImageView effectsEr1;
    protected ImageView effectsEr2;

    /**
     * JPEG callback for takePicture, passed as its third argument: the bytes are written to a new
     * media file, then loaded back from that path so Picasso resizes and crops them like a gallery
     * pick.
     */
    protected Camera.PictureCallback mPicture = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            // A null file ends the capture with only a log entry; the user sees no message.
            File pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
            if (pictureFile == null) {
                Log.d(TAG, "Error creating media file, check storage permissions: ");
                return;
            }

            // The inner try-with-resources closes the stream before the file is read back, so
            // Picasso reads the complete JPEG.
            try {
                try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
                    fos.write(data);
                }
                String fileName = pictureFile.getPath();
                loadBitMapImage(fileName);
            } catch (FileNotFoundException e) {
                Log.d(TAG, "File not found: " + e.getMessage());
            } catch (IOException e) {
                Log.d(TAG, "Error accessing file: " + e.getMessage());
            }
        }
    };

    /**
     * Receives every Picasso load started here; it is kept in a field because Picasso holds its
     * targets only weakly, so a local target could be collected before the bitmap arrives.
     */
    protected Target target = new Target() {
        @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) { didImageLoad(bitmap); }

        // A failed load leaves the camera and views as they were; only a toast appears.
        @Override public void onBitmapFailed(Drawable errorDrawable) {
            Toast.makeText(CreatorActivity.this, "Failed To Launch Image: " + errorDrawable, Toast.LENGTH_LONG).show();
        }

        @Override public void onPrepareLoad(Drawable placeHolderDrawable) {}
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creator);
        // Integer.valueOf throws NumberFormatException if the SELECTED_BILL extra is missing or
        // not a number, so launchers must pass it as a numeric string.
        this.billSelected = Integer.valueOf(getIntent().getStringExtra("SELECTED_BILL"));

        AppHelper.logEvent("creator_view_loaded");

        // View lookups run in doInBackground; listeners and models are set up in onPostExecute on
        // the main thread. Until then, most view fields are null. The task starts after the first
        // layout, because loadBill sizes the note from billZoomed's laid-out width.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                new CreatorScreen().execute();
            }
        });

    }


    /**
     * Rebinds preview to the same view CreatorScreen already bound in doInBackground.
     */
    public void cameraPreview() {

        this.preview = findViewById(R.id.camera_preview);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // On the first resume this is still null, because the posted CreatorScreen task has not
        // finished yet.
        if (this.modelCreation != null) {
            this.modelCreation.isComplete = false;
        }

        // restart the camera while no image is shown
        if(selecteImage == null || selecteImage.getWidth() == 0 || (selecteImage.getTag() == null && this.selecteImage.getWidth() == 0)) {
            // A restored creation reopens the camera it used last; otherwise frontCamID picks the
            // first front lens, or id 0.
            if (modelCreation != null) {
                this.initCam(modelCreation.activeCam); }
            else { this.initCam(frontCamID()); }
        }

        // the orientation listener exists once CreatorScreen has finished
        if (orientationListener != null) {
            orientationListener.enable();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with enable in onResume, so orientation events stop while the screen is hidden.
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    //reset camera
    protected void resetCam() {

        // The preview is stopped and detached while the camera is still open, then the camera is
        // released so initCam can open one again.
        if(mPreview != null) {
            mPreview.stop();
            preview.removeView(mPreview);
            mPreview = null;
        }

        if(mCamera != null) {
            mCamera.release();
            mCamera = null;
        }

    }


    /**
     * Scans the ids in order and returns the first front-facing one, setting activeCam to match;
     * with a rear camera at 0 and a front one at 1 it returns 1. With no front camera, or no
     * cameras at all, it sets "rear" and returns 0.
     */
    protected int frontCamID() {

        for(int i=0; i<Camera.getNumberOfCameras(); i++){

            Camera.CameraInfo camInfo = new Camera.CameraInfo();

            Camera.getCameraInfo(i, camInfo);

            if(camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){

                activeCam = "front";

                return i;

            }

        }

        activeCam = "rear";

        return 0;

    }

    /**
     * Opens camera camID in a fresh preview view and drops what belonged to the shown picture:
     * selection tags and every placed accessory view. btnFlip and iconInitCam call resetCam before
     * this, because an open camera must be released before it can be opened again.
     */
    protected void initCam(int camID) {

        // The null checks let this run from the first onResume, before CreatorScreen has bound
        // views and models.
        if(selecteImage != null) { selecteImage.setTag(null); }

        // Clearing the tags marks every effect icon unselected, so the next tap on one selects it
        // again in accessorySelected.
        if(allEffects != null) { for (ImageView allEffect : allEffects) { if (allEffect != null) { allEffect.setTag(null); } } }

        // Accessories stay in accessoryItems but are marked hidden, and their views are removed
        // from billImageWrapper by imageId.
        if(this.modelCreation != null) { if(this.modelCreation.accessoryItems != null) { for(Accessory acc: this.modelCreation.accessoryItems) { acc.isVisible = false; ImageView img = billImageWrapper.findViewById(acc.imageId); billImageWrapper.removeView(img); } } }

        preview = findViewById(R.id.camera_preview);
        mPreview = new CameraPreviewUtil(this, camID, CameraPreviewUtil.LayoutMode.FitToParent, screenWidth, screenHeight);

        // Takes the camera that CameraPreviewUtil opened, so takePicture, the orientation listener
        // and resetCam can reach it.
        mCamera = mPreview.mCamera;

        // Index 0 below puts the preview beneath any other child of the preview layout; on an
        // emulator the camera is opened but no view is added.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        //if not emulator then add view
        if (!isEmulator()) { preview.addView(mPreview, 0, layoutParams); }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)  {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 is used by both picker buttons, and 0 takes the same path; cancelled or
        // failed picks leave the screen as it was.
        switch(requestCode) {
            case 0:
                if(resultCode == RESULT_OK){

                    try {

                        setGalleryImage(intent);

                    } catch (IOException e) { e.printStackTrace(); }

                }
                break;
            case 1:
                if(resultCode == RESULT_OK){

                    try {

                        setGalleryImage(intent);


                    } catch (IOException e) { e.printStackTrace(); }

                }
                break;
        }
    }


    /**
     * Tags the source as "gallery" so didImageLoad never unmirrors it, then loads the picked URI
     * resized to a creatorImageSize() square with a centre crop; the result arrives in target.
     */
    protected void setGalleryImage(Intent data) throws IOException {

        this.imageFrom = "gallery";

        Uri selectedImage = data.getData();

        Picasso
            .with(CreatorActivity.this)
            .load(selectedImage)
            .resize(creatorImageSize(), creatorImageSize())
            .centerCrop()
            .into(this.target);

    }


    /**
     * Tags the source as "camera" so a front-lens shot is unmirrored in didImageLoad; the load
     * uses the same square resize and crop as a gallery pick.
     */
    protected void loadBitMapImage(String fileName) {

        this.imageFrom = "camera";
        Picasso.with(CreatorActivity.this).load(new File(fileName)).resize(creatorImageSize(), creatorImageSize()).centerCrop().into(this.target);

    }


    @Override
    public void onDestroy() {
        // Cancelling first stops a late Picasso result from calling didImageLoad on a destroyed
        // activity.
        Picasso.with(this).cancelRequest(target);
        super.onDestroy();
    }


    // UI/Control

    public void afterImageSelectOrTaken() {

        // Swaps the capture controls for the post-capture ones and shows btnBill;
        // afterCameraStarted does the reverse.
        btnCamContainer.setVisibility(View.GONE);
        btnCamAfterContainer.setVisibility(View.VISIBLE);
        btnBill.setVisibility(View.VISIBLE);

    }


    public void afterCameraStarted() {

        btnCamContainer.setVisibility(View.VISIBLE);
        btnCamAfterContainer.setVisibility(View.GONE);
        btnBill.setVisibility(View.GONE);

    }


    /**
     * Toggles flipTo and the face direction together, -1 with left and 1 with right; after
     * mirroring selecteImage it recaptures the flattened image so the flip shows there too.
     */
    public void flipImage() {

        if(flipTo == -1) { flipTo = 1; modelFace.mDirection = Enums.FaceDirection.right; } else { flipTo = -1; modelFace.mDirection = Enums.FaceDirection.left; }

        selecteImage.setScaleX(flipTo);
        useFlattenImage();

    }

    /**
     * Moves to the accessory stage: the photo can no longer be dragged, btnFlip becomes a camera
     * button, and any saved accessories are replayed by clicking their icons.
     */
    void btnNextClicked() {


        imageInactive(iconFilters);
        imageInactive(iconColors);
        imageActive(iconEffects);
        selecteImage.setOnTouchListener(null);
        flattenImage.setOnTouchListener(null);

        // The "cam" tag makes btnFlip reopen the current camera instead of switching lenses, and
        // then restore the flip icon.
        btnFlip.setImageResource(R.drawable.icon_camera);
        btnFlip.setTag("cam");

        btnCamContainer.setVisibility(View.GONE);
        btnCamAfterContainer.setVisibility(View.GONE);
        btnCamAfterNextContainer.setVisibility(View.VISIBLE);


        if(this.modelAccessories != null) {

            // Iterates a copy, so changes that the replayed clicks make to accessoryItems cannot
            // disturb the loop; each item is flagged as restoring first.
            ArrayList<Accessory> list = new ArrayList<Accessory>();
            for (final Accessory accessory: this.modelCreation.accessoryItems) {

                accessory.restoringAccessory = true;
                list.add(accessory);

            }

            // While this is true the click path keeps modelEffect as set below, reuses each
            // accessory's initialOffset, and applyEffect takes no screenshot of its own.
            restoringAccessory = true;

            for (final Accessory accessory: list) {

                ImageView effectSelected = findViewById(accessory.imageViewIdInXML);

                // modelEffect must be set before the click, and performClick runs the icon's click
                // handling synchronously, before the next accessory replaces it.
                this.modelEffect = accessory;
                effectSelected.performClick();

            }

            // One screenshot covers all replayed accessories; passing true also makes it dispatch
            // the click on leftContainer.
            takeScreenshotWithAccessories(true);

            restoringAccessory = false;

        }

    }

    /**
     * Shows one option panel and highlights its icon; everything is hidden first, so an unknown
     * type leaves all three panels closed.
     */
    void containerClicked(String type) {

        effectsContainer.setVisibility(View.GONE);
        filtersContainer.setVisibility(View.GONE);
        colorsContainer.setVisibility(View.GONE);
        imageInactive(iconEffects);
        imageInactive(iconFilters);
        imageInactive(iconColors);

        switch (type) {

            case "effects":

                effectsContainer.setVisibility(View.VISIBLE);
                imageActive(iconEffects);

                break;

            case "filters":

                filtersContainer.setVisibility(View.VISIBLE);
                imageActive(iconFilters);

                break;

            case "colors":

                colorsContainer.setVisibility(View.VISIBLE);
                imageActive(iconColors);
                break;

        }

    }


    // Creator Screen filters, effects and colors

    public void didSelectFilter(Filter modelFilter) {

        // Stores the filter and re-renders through UIImageEx; didSelectNoFilter differs only in
        // passing false as the third argument.
        this.modelCreation.filter = modelFilter;

        modelUiImageEx.adjustedImageForCreation(this.modelCreation, true, true, this.modelFace.mIsFaceImage);

    }


    public void didSelectNoFilter(Filter modelFilter) {

        this.modelCreation.filter = modelFilter;

        modelUiImageEx.adjustedImageForCreation(this.modelCreation, true, false, this.modelFace.mIsFaceImage);

    }


    public void didSelectTint(Tint modelTint) {

        this.modelCreation.tint = modelTint;

        this.modelUiImageEx.adjustedImageForCreation(this.modelCreation, true, true, this.modelFace.mIsFaceImage);

    }


    public void didSelectNoTint(Tint modelTint) {

        // Same as didSelectTint except that false is passed as the second argument.
        this.modelCreation.tint = modelTint;

        this.modelUiImageEx.adjustedImageForCreation(this.modelCreation, false, true, this.modelFace.mIsFaceImage);

    }


    public void didSelectEffect(Accessory effect) {

        // When toggleAccessory returns true, the highlight on the tapped icon is cleared, leaving
        // it unselected.
        if (this.modelCreation.toggleAccessory(effect, this.modelCreation, this.restoringAccessory)){

            ((RelativeLayout) accessImg.getParent()).setBackgroundResource(0);
            accessImg.setTag(null);

        }

        // The view returned here is positioned and given a drag listener below, whatever
        // toggleAccessory decided.
        final ImageView accessoryImage = this.modelCreation.drawAccessoryItem(this, effect, this.modelCreation, billImageWrapper, effect.size.x, effect.size.y, isTablet);

        float x = 0.00f;
        float y = 0.00f;
        // Defaults centre the accessory on billImageWrapperAfter's pivot: with pivotX 300 and
        // size.x 100, defaultX is 300 - 50 = 250, and a defaultOffset.x of 20 places it at 270.
        float defaultX = billImageWrapperAfter.getPivotX() - (effect.size.x / 2.0f);
        float defaultY = billImageWrapperAfter.getPivotY() - (effect.size.y / 2.0f);

        // A fresh placement, or a restore with no saved offset, computes and stores the default
        // position and zeroes leftTopMargin; a restore with initialOffset reuses it, so replayed
        // accessories land where they were first placed.
        if (!this.restoringAccessory || effect.initialOffset == null) {

            x = defaultX + effect.defaultOffset.x;
            y = defaultY + effect.defaultOffset.y;
            // initialOffset truncates to whole pixels, so 270.6 becomes 270, while initialPosition
            // keeps the fraction.
            effect.initialOffset = new Point((int) x, (int) y);
            effect.initialPosition = new PointF(x, y);
            effect.leftTopMargin = new PointF(0, 0);

        } else {

            x = effect.initialOffset.x;
            y = effect.initialOffset.y;

        }

        accessoryImage.setX(x);
        accessoryImage.setY(y);

        // Keeps modelAccessories on the same list, which btnNextClicked checks before replaying.
        this.modelAccessories = this.modelCreation.accessoryItems;

        // post defers attaching the drag listener until the view has been through layout.
        accessoryImage.post(new Runnable() {

            @Override
            public void run() {
                accessoryImage.setOnTouchListener(new AccessoryDragListenerUtil(CreatorActivity.this, CreatorActivity.this.modelCreation, effect, CreatorActivity.this.mDragContainerUtil, CreatorActivity.this.screenWidth, CreatorActivity.this.screenHeight));

            }

        });

    }


    /**
     * Bakes the face matrix into a new bitmap for the inscription step, then copies scale and
     * translation out of the matrix into the FaceDetail before saving modelCreation to the
     * Singleton and opening InscriptionActivity.
     */
    public void goToInscription(View vw) {

        Bitmap bitmap = convertImageToBitmap(selecteImage);
        modelCreation.face.mInscriptionBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), modelCreation.face.mMatrix, true);

        float[] matrixValues = new float[9];
        this.modelCreation.face.mMatrix.getValues(matrixValues);

        // Size is the matrix scale times the view size: a scale of 1.5 on a 400-pixel-wide view
        // gives mWidth 600. Only the X scale is kept as scale, and both mPoint and offset take the
        // translation truncated to ints.
        modelCreation.face.mWidth = matrixValues[Matrix.MSCALE_X] * selecteImage.getWidth();
        modelCreation.face.mHeight = matrixValues[Matrix.MSCALE_Y] * selecteImage.getHeight();
        modelCreation.face.mPoint = new Point((int)matrixValues[Matrix.MTRANS_X],(int)matrixValues[Matrix.MTRANS_Y]);
        modelCreation.face.offset = new Point((int)matrixValues[Matrix.MTRANS_X],(int)matrixValues[Matrix.MTRANS_Y]);
        modelCreation.face.scale = matrixValues[Matrix.MSCALE_X];

        // Saves modelCreation, with its accessories marked hidden, before the next screen starts.
        setUpTheSingleton();
        Intent i = new Intent(this, InscriptionActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }

    /**
     * Toggles the colour icon's highlight, then applies the colour named by its content
     * description.
     */
    public void applyColor(View vw) {

        accessorySelected(vw, COLOR_STRING);

        if(this.accessImg != null) {

            getAppliedColor();

        }

    }

    /**
     * Effects toggle rather than being single-choice; outside a replay, each tap also recaptures
     * the flattened image with the accessories.
     */
    public void applyEffect(View vw) {

        accessorySelected(vw, "effect");
        getAppliedEffect();

        if(!this.restoringAccessory) {
            takeScreenshotWithAccessories(false);
        }

    }


    /**
     * Selects the filter icon within its single-choice group, then applies the filter named by its
     * content description.
     */
    public void applyFilter(View vw) {

        accessorySelected(vw, FILTER_STRING);
        getAppliedFilter();

    }


    // Selected Actions
    void accessorySelected(View vw, String type) {

        // Resolves the tapped view again by its id and keeps it in accessImg for the getApplied
        // methods.
        accessImg = findViewById(vw.getId());

        // The icon's parent must be a RelativeLayout, or the cast throws; its background carries
        // the green selection border.
        RelativeLayout child = (RelativeLayout)accessImg.getParent();

        if(accessImg != null) {

            // For colours and filters every border and tag in the group is cleared first, so the
            // tapped icon always ends up selected and a second tap on it does not unselect it;
            // effect icons toggle between selected and not.
            if (type.equals(COLOR_STRING) || type.equals(FILTER_STRING)) { removeGreenBorderBackground(type); }
            if (accessImg.getTag() != null) { child.setBackgroundResource(0); accessImg.setTag(null); } else { child.setBackgroundResource(R.drawable.green_border); accessImg.setTag("Selected"); }

        }

    }


    /**
     * Maps the colour icon's content description to a tint: "no" clears it and shows the stored
     * flattened image, and the others take a colour resource and an entry of modelAllTints. A
     * description with no matching case changes nothing.
     */
    void getAppliedColor() {

        imageDescr = (String) accessImg.getContentDescription();

        switch(imageDescr) {
            case "no":
                this.appliedColor = 0;
                this.modelCreation.tint = null;
                this.modelTint = null;
                resetToFlatten();
                didSelectNoTint(this.modelTint);
                break;
            case "white":
                this.appliedColor = getResources().getColor( R.color.color_white );
                this.modelTint = this.modelAllTints[0];
                didSelectTint(this.modelTint);
                break;
            case "blue":
                this.appliedColor = getResources().getColor( R.color.color_blue );
                this.modelTint = this.modelAllTints[1];
                didSelectTint(this.modelTint);
                break;
            // The tint indices do not follow the icon order: light_blue uses entry 3 and pink uses
            // entry 2.
            case "light_blue":
                this.appliedColor = getResources().getColor( R.color.color_light_blue );
                this.modelTint = this.modelAllTints[3];
                didSelectTint(this.modelTint);
                break;
            case "pink":
                this.appliedColor = getResources().getColor( R.color.color_pink );
                this.modelTint = this.modelAllTints[2];
                didSelectTint(this.modelTint);
                break;
            case "green":
                this.appliedColor = getResources().getColor( R.color.color_green );
                this.modelTint = this.modelAllTints[4];
                didSelectTint(this.modelTint);
                break;
            case "orange":
                this.appliedColor = getResources().getColor( R.color.color_orange );
                this.modelTint = this.modelAllTints[5];
                didSelectTint(this.modelTint);
                break;
        }

    }


    /**
     * Maps the effect icon's description to one of ten modelAllEffects entries, index 0 to 9;
     * during a replay modelEffect is left as btnNextClicked set it, and only didSelectEffect runs.
     */
    void getAppliedEffect() {

        imageDescr = (String) accessImg.getContentDescription();

        switch(imageDescr) {
            case "effectM1":
                if(!this.restoringAccessory) { this.modelEffect = this.modelAllEffects[0]; }
                didSelectEffect(this.modelEffect);
                break;
            case "effectM2":
                if(!this.restoringAccessory) { this.modelEffect = this.modelAllEffects[1]; }
                didSelectEffect(this.modelEffect);
                break;
            case "effectM3":
                if(!this.restoringAccessory) { this.modelEffect = this.modelAllEffects[2]; }
                didSelectEffect(this.modelEffect);
                break;
            case "effectB1":
                if(!this.restoringAccessory) { this.modelEffect = this.modelAllEffects[3]; }
                didSelectEffect(this.modelEffect);
                break;
            case "effectE1":
                if(!this.restoringAccessory) { this.modelEffect = this.modelAllEffects[4]; }
                didSelectEffect(this.modelEffect);
                break;
            // A description with no matching case is ignored, so each key here must equal an
            // icon's content description exactly.
            case "effectEP1":
                if(!this.restoringAccessory) { this.modelEffect = this.modelAllEffects[5]; }
                didSelectEffect(this.modelEffect);
                break;
            case "effectG1":
                if(!this.restoringAccessory) { this.modelEffect = this.modelAllEffects[6]; }
                didSelectEffect(this.modelEffect);
                break;
            case "effectG2":
                if(!this.restoringAccessory) { this.modelEffect = this.modelAllEffects[7]; }
                didSelectEffect(this.modelEffect);
                break;
            case "effectER1":
                if(!this.restoringAccessory) { this.modelEffect = this.modelAllEffects[8]; }
                didSelectEffect(this.modelEffect);
                break;
            case "effectER2":
                if(!this.restoringAccessory) { this.modelEffect = this.modelAllEffects[9]; }
                didSelectEffect(this.modelEffect);
                break;
        }

    }


    /**
     * Maps the filter icon's description to a GPUImage filter object and a modelAllFilters entry,
     * then re-renders with didSelectFilter; "no" clears both and shows the stored flattened image.
     */
    void getAppliedFilter() {

        imageDescr = (String) accessImg.getContentDescription();

        switch(imageDescr) {
            case "no":
                this.appliedFilter = null;
                this.modelFilter = null;

                this.modelCreation.filter = null;
                resetToFlatten();
                didSelectNoFilter(this.modelCreation.filter);
                break;
            case "filtersHalf":

                this.appliedFilter =  new GPUImageHalftoneFilter(0.0000005f);
                this.modelFilter = this.modelAllFilters[0];
                didSelectFilter(this.modelFilter);
                break;
            case "filterInvert":
                this.appliedFilter =  new GPUImageColorInvertFilter();
                this.modelFilter = this.modelAllFilters[1];
                didSelectFilter(this.modelFilter);
                break;
            case "filtersInstant":
                this.appliedFilter = new GPUImageSepiaFilter();
                this.modelFilter = this.modelAllFilters[2];
                didSelectFilter(this.modelFilter);
                break;
            case "filterProcess":
                this.appliedFilter = new GPUImageSepiaFilter();
                this.modelFilter = this.modelAllFilters[3];
                didSelectFilter(this.modelFilter);
                break;
            case "filtersTransfer":
                this.appliedFilter = new GPUImageTransformFilter();
                this.modelFilter = this.modelAllFilters[4];
                didSelectFilter(this.modelFilter);
                break;
            case "filterPosterize":
                this.appliedFilter = new GPUImagePosterizeFilter(5);
                this.modelFilter = this.modelAllFilters[5];
                didSelectFilter(this.modelFilter);
                break;
            case "filtersSepia":
                this.modelFilter = this.modelAllFilters[6];
                didSelectFilter(this.modelFilter);
                // Unlike the other cases, appliedFilter is set after didSelectFilter;
                // didSelectFilter does not read it, so the order has no effect here.
                this.appliedFilter = new GPUImageSepiaFilter();
                break;
        }

    }


    /**
     * Clears the border and tag of every icon in the colour or the filter group; any other type
     * leaves all icons alone.
     */
    void removeGreenBorderBackground(String type) {

        if(type.equals(COLOR_STRING)) {

            for (ImageView image : this.allColors) { ((RelativeLayout)image.getParent()).setBackgroundResource(0); image.setTag(null); }

        } else if(type.equals(FILTER_STRING)) {

            for (ImageView image : this.allFilters) { ((RelativeLayout)image.getParent()).setBackgroundResource(0); image.setTag(null); }

        }

    }


    // Image manipulation

    void defaultTint() {

        // Applies UIImageEx's default tint for the face; didImageLoad calls it once for each
        // loaded image.
        this.modelUiImageEx.defaultTint(this.modelCreation, true, false, this.modelFace.mIsFaceImage);

    }


    /**
     * Takes ScreenShot's bitmap of billImageWrapper, where the photo and bill are separate layers,
     * stores it as the face's flattened bitmap and shows it in flattenImage in place of the
     * layers.
     */
    public void useFlattenImage() {

        Bitmap bmp = ScreenShot(billImageWrapper, this);
        modelFace.mFlattenBitmap = bmp;

        billImageWrapper.setVisibility(View.GONE);
        billImageWrapperAfter.setVisibility(View.VISIBLE);

        flattenImage.setImageBitmap(bmp);

        // The capture replaces the shown image, so the current filter and tint are applied again;
        // a null one is skipped.
        if (this.modelCreation.filter != null) { didSelectFilter(this.modelCreation.filter); }
        if (this.modelCreation.tint != null) { didSelectTint(this.modelCreation.tint); }

        // Each call installs a new listener that returns false, so flattenImage does not claim the
        // gesture here.
        flattenImage.setOnTouchListener(new FlattenImageTouchListener(false));

    }


    public void useFlattenImageWithAccessories() {

        useFlattenImage();
        // leftContainer's listener returns true, claiming the gesture so the later ACTION_UP also
        // reaches it and brings back the flattened view.
        leftContainer.setOnTouchListener(new FlattenImageTouchListener(true));

    }


    /**
     * Shows the last stored flattened bitmap without a new capture, so changes to the layers since
     * then show only after useFlattenImage runs.
     */
    public void resetToFlatten() {

        billImageWrapper.setVisibility(View.GONE);
        billImageWrapperAfter.setVisibility(View.VISIBLE);
        flattenImage.setImageBitmap(modelFace.mFlattenBitmap);

    }


    /**
     * Shows the live layers and hides the flattened copy.
     */
    public void resetToSplitImages() {

        billImageWrapper.setVisibility(View.VISIBLE);
        billImageWrapperAfter.setVisibility(View.GONE);

    }

    // image passed over listener
    void didImageLoad(Bitmap bitmap) {


        // Any open camera is stopped and released first, with errors from stopPreview ignored, so
        // the preview layout can be cleared for the picture.
        if (mCamera != null) { try { mCamera.stopPreview(); } catch (Exception ex) { } }
        resetCam();
        // Only fresh front-lens camera shots are unmirrored; gallery picks and the stored bitmap
        // replayed by CreatorScreen are used as they are.
        if (!loadOldImage && this.activeCam.equals("front") && imageFrom.equals("camera")) { bitmap = unmirrorImage(bitmap); }

        selecteImage.setImageBitmap(bitmap);
        btnBill.setVisibility(View.VISIBLE);
        // selecteImage replaces the camera preview view inside the preview layout.
        preview.removeAllViews();
        preview.addView(selecteImage);

        // The detector is set up for single still images with all landmarks; it is stored in the
        // FaceDetail and released at the end of the posted task below.
        detector = new FaceDetector.Builder(this)
                .setTrackingEnabled(false)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .build();

        // The FaceDetail keeps the view, the bitmap as shown and the bill bitmap, and becomes
        // modelCreation.face, where later steps read them.
        modelFace.mSourceImage = selecteImage;
        modelFace.mBitmap = bitmap;
        modelFace.mBillBitmap = creatorView.billZoomedBitmap;
        modelFace.mDetector = detector;
        modelCreation.face = modelFace;

        defaultTint();

        // The rest waits for the next layout pass, so selecteImage has its size before the saved
        // matrix, the flip and the flattening capture are applied.
        selecteImage.post(new Runnable() {

            @Override
            public void run() {

                // A saved matrix restores the photo's earlier position and scale; a failure is
                // only logged.
                if (modelCreation.face.mMatrix != null) { try { faceMatrix = modelCreation.face.mMatrix; selecteImage.setImageMatrix(modelCreation.face.mMatrix); selecteImage.invalidate(); } catch (Exception ex) { Log.d(TAG, "::::::::::ERROR MATRIX:::::::::"+ex.getMessage()); } }
                // flipImage toggles, so flipTo is set to the opposite first: a saved left
                // direction sets 1, which flipImage turns into -1 and left again, while right sets
                // -1, which becomes 1 and right.
                if (modelCreation.face.mDirection != Enums.FaceDirection.unknown) { if (modelCreation.face.mDirection == Enums.FaceDirection.left) { flipTo = 1; } else { flipTo = -1; } flipImage(); }

                useFlattenImage();
                // Gestures on the photo go to ImageGestureDetectUtil with modelCreation, attached
                // only after the first flattening.
                selecteImage.setOnTouchListener(new ImageGestureDetectUtil(CreatorActivity.this, modelCreation, screenWidth, screenHeight));

                btnCamContainer.setVisibility(View.GONE);
                btnCamAfterContainer.setVisibility(View.VISIBLE);

                afterImageSelectOrTaken();
                detector.release();

            }

        });


    }


    /**
     * Mirrors the bitmap left to right: the -1 X scale swaps the left and right columns, and
     * createBitmap places the result back at the origin, so width and height stay the same. Below
     * API level 14 the identity matrix is used and the picture comes back unmirrored.
     */
    private Bitmap unmirrorImage(Bitmap bitmap) {

        Matrix matrix = new Matrix();
        matrix.preRotate(0);

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {

            matrix = new Matrix();
            Matrix matrixMirrorY = new Matrix();
            float[] mirrorY = { -1, 0, 0, 0, 1, 0, 0, 0, 1};
            matrixMirrorY.setValues(mirrorY);
            matrix.postConcat(matrixMirrorY);
            matrix.preRotate(0);

        }

        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        return bitmap;

    }


    /**
     * Recaptures the flattened image with the accessory views included; the split layers are shown
     * first, so they are laid out when the posted capture runs.
     */
    void takeScreenshotWithAccessories(final boolean restored) {

        resetToSplitImages();


        billImageWrapper.post(new Runnable() {

            @Override
            public void run() {

                useFlattenImageWithAccessories();

                // A click on leftContainer is dispatched for the first accessory, when the list
                // size is 1, or after a replay; other additions only recapture.
                if(CreatorActivity.this.modelCreation.accessoryItems.size() == 1 || restored) {

                    dispatchClickEvent(leftContainer);

                }

            }

        });

    }

    /**
     * Binds views off the main thread, then onPostExecute builds or restores the models and wires
     * every listener; it runs once, from onCreate's posted runnable.
     */
    protected class CreatorScreen extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            billZoomed = findViewById(R.id.billZoomed);

            // Passed to CreatorView together with billSelected.
            billImages = new int[] { 1, 2, 5, 10, 20, 50, 100 };

            preview = findViewById(R.id.camera_preview);
            billImageWrapper = findViewById(R.id.billImageWrapper);
            billImageWrapperAfter = findViewById(R.id.billImageWrapperAfter);
            leftContainer = findViewById(R.id.leftContainer);
            flattenImage = findViewById(R.id.billImageWrapperAfterImage);

            btnFlip = findViewById(R.id.btnFlip);
            btnFlipImage = findViewById(R.id.btnFlipImage);

            btnClose = findViewById(R.id.btnClose);
            iconCameraRoll = findViewById(R.id.iconCameraRoll);

            btnCamContainer = findViewById(R.id.btnCamContainer);
            btnCamAfterContainer = findViewById(R.id.btnCamAfterContainer);
            btnCamAfterNextContainer = findViewById(R.id.btnCamAfterNextContainer);
            selecteImage = findViewById(R.id.selecteImage);
            iconGalleryImg = findViewById(R.id.iconGalleryImg);
            btnBill = findViewById(R.id.btnBill);
            iconInitCam = findViewById(R.id.iconInitCam);
            btnCamera = findViewById(R.id.btnCamera);
            btnNext = findViewById(R.id.btnNext);
            iconEffects = findViewById(R.id.iconEffects);
            iconColors = findViewById(R.id.iconColors);
            iconFilters = findViewById(R.id.iconFilters);
            effectsContainer = findViewById(R.id.effectsContainer);
            filtersContainer = findViewById(R.id.filtersContainer);
            colorsContainer = findViewById(R.id.colorsContainer);

            colorsPlace = findViewById(R.id.ColorsPlace);
            colorsWhite = findViewById(R.id.ColorsWhite);
            colorsBlue = findViewById(R.id.ColorsBlue);
            colorsPink = findViewById(R.id.ColorsPink);
            colorsLBlue = findViewById(R.id.ColorsLBlue);
            colorsGreen = findViewById(R.id.ColorsGreen);
            colorsOrange = findViewById(R.id.ColorsOrange);
            // This order sets which icons removeGreenBorderBackground clears, not which tint each
            // icon maps to; the tint comes from the content descriptions.
            allColors = new ImageView[] { colorsPlace, colorsWhite, colorsBlue, colorsPink, colorsLBlue, colorsGreen, colorsOrange };

            filtersPlace = findViewById(R.id.filtersPlace);
            filtersHalf = findViewById(R.id.filtersHalf);
            filtersInvert = findViewById(R.id.filtersInvert);
            filtersInstant = findViewById(R.id.filtersInstant);
            filtersProcess = findViewById(R.id.filtersProcess);
            filtersTransfer = findViewById(R.id.filtersTransfer);
            filtersPosterize = findViewById(R.id.filtersPosterize);
            filtersSepia = findViewById(R.id.filtersSepia);
            allFilters = new ImageView[] { filtersPlace, filtersHalf, filtersInvert, filtersInstant, filtersProcess, filtersTransfer, filtersPosterize, filtersSepia };

            effectsM1 = findViewById(R.id.effectsM1);
            effectsM2 = findViewById(R.id.effectsM2);
            effectsM3 = findViewById(R.id.effectsM3);
            effectsB1 = findViewById(R.id.effectsB1);
            effectsE1 = findViewById(R.id.effectsE1);
            effectsE2 = findViewById(R.id.effectsE2);
            effectsG1 = findViewById(R.id.effectsG1);
            effectsG2 = findViewById(R.id.effectsG2);
            effectsEr1 = findViewById(R.id.effectsEr1);
            effectsEr2 = findViewById(R.id.effectsEr2);
            allEffects = new ImageView[] { effectsM1, effectsM2, effectsM3, effectsB1, effectsE1, effectsE2, effectsG1, effectsG2, effectsEr1, effectsEr2 };

            prefManagerUtil = new PrefManagerUtil(CreatorActivity.this);
            // The layout's root view, handed to each accessory's drag listener.
            mDragContainerUtil = findViewById(R.id.root);

            return null;

        }

        @Override
        protected void onPostExecute(Void v) {

            final CreatorActivity creatorActivity = CreatorActivity.this;

            // Ignores the sensor angle and checks the current screen orientation instead, turning
            // both the preview and the JPEG rotation to 0 for landscape and 180 for reverse
            // landscape; other orientations and any camera error change nothing.
            orientationListener = new OrientationEventListener(creatorActivity){
                @Override
                public void onOrientationChanged(int orientation) {

                        // Acts only while a camera is open, since resetCam sets mCamera to null.
                        if(mCamera != null) {

                            if(getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

                                try {

                                    mCamera.setDisplayOrientation(0);
                                    Camera.Parameters params = mCamera.getParameters();

                                    params.setRotation(0);

                                    mCamera.setParameters(params);

                                } catch (java.lang.Exception ex) {

                                }

                            } else if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {

                                try {

                                    mCamera.setDisplayOrientation(180);

                                    Camera.Parameters params = mCamera.getParameters();

                                    params.setRotation(180);

                                    mCamera.setParameters(params);

                                } catch (java.lang.Exception ex) { }

                            }
                        }

                }
            };

            orientationListener.enable();

            // The "flip" tag makes btnFlip switch lenses; btnNextClicked changes it to "cam".
            btnFlip.setTag("flip");

            // A creation already held by the Singleton is resumed, and its tint, filter, face and
            // accessories are copied into the fields.
            modelCreation = Singleton.getInstance().getData();

            if(modelCreation != null) {
                modelTint = modelCreation.tint;
                modelFilter = modelCreation.filter;
                modelFace = modelCreation.face;
                modelAccessories = modelCreation.accessoryItems;
            } else {
                // A new creation records the camera onResume opened, so flip switches away from it.
                modelCreation = new Creation();
                modelCreation.activeCam = frontCamID();
            }

            // UIImageEx renders through the three views assigned below, so they are set before any
            // didSelect method can run.
            modelUiImageEx = new UIImageEx(creatorActivity);

            modelUiImageEx.image = selecteImage;
            modelUiImageEx.billImage = billZoomed;
            modelUiImageEx.flattenImage = flattenImage;

            creatorView = new CreatorView(creatorActivity, billUrl, billRes, billImages, billSelected, billZoomed, preview);
            cameraPreview();
            // CreatorView loads the chosen bill into billZoomed.
            creatorView.loadBill();

            // A null tint or filter is replaced by an empty instance only in the field, which
            // builds the option lists; modelCreation keeps its own value.
            if (modelTint != null) { modelCreation.tint = modelTint; }
            else { modelTint = new Tint(); }

            if (modelFilter != null) { modelCreation.filter = modelFilter; }
            else { modelFilter = new Filter(); }

            if (modelAccessories == null) { modelAccessories = new ArrayList<Accessory>(); }
            if (modelFace == null) { modelFace = new FaceDetail(); }

            modelEffect = new Accessory();

            // The getApplied methods index these lists directly, so their lengths must cover the
            // indices used there, up to 9 for effects.
            modelAllFilters = modelFilter.allItems();
            modelAllTints = modelTint.creationTintOptions();
            modelAllEffects = modelEffect.allItems(isTablet, screenHeight);

            modelBill = new Bill();
            modelAllBills = modelBill.allItems();

            // billSelected is one-based: 2 picks modelAllBills[1], and 0 or a number past the list
            // throws.
            modelCurrentBill = modelAllBills[billSelected-1];

            modelBill = new Bill(modelBill.id, modelBill.sourceFacehole, modelBill.faceScale, modelBill.faceOffset, modelBill.faceDirection, modelBill.tint, modelBill.inscriptionOffset, modelBill.inscriptionMaxWidth, modelBill.defaultLeftTopOffset, modelBill.faceDefaultSize, modelBill.offsetDivider, new PointF(billZoomed.getWidth(), billZoomed.getHeight()));
            // modelCreation gets the chosen bill; its billSize is filled in after layout by the
            // runnable at the end of this method.
            modelCreation.bill = modelCurrentBill;
            modelCreation.screenSize = new PointF(screenWidth, screenHeight);

            // A resumed creation with a stored bitmap is shown again at once; loadOldImage is
            // raised only around this call, so the already unmirrored bitmap is not flipped back.
            if(modelFace.mBitmap != null) { loadOldImage = true; creatorActivity.didImageLoad(modelFace.mBitmap); loadOldImage = false; }

            // Restarts the camera: with the "flip" tag it first switches lens, and with "cam" it
            // reopens the same one and turns the button back into a flip button.
            btnFlip.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    resetToSplitImages();

                    // The camera is released before initCam below opens one.
                    resetCam();
                    emptyTempDirectory();

                    preview.removeAllViews();
                    afterCameraStarted();

                    if(btnFlip.getTag().equals("flip")) {

                        // Toggles between ids 0 and 1: 0 becomes 1 and any other id becomes 0; the
                        // lens name is toggled on the next line to stay in step.
                        if(modelCreation.activeCam == 0) { modelCreation.activeCam = 1; } else { modelCreation.activeCam = 0; }

                        if(activeCam.equals("front")) { activeCam = "rear"; } else { activeCam = "front"; }

                    }

                    initCam(modelCreation.activeCam);

                    if(btnFlip.getTag().equals("cam")) { btnFlip.setImageResource(R.drawable.icon_flip); btnFlip.setTag("flip"); }

                }

            });


            // Asks for confirmation; OK clears the Singleton's creation, empties the temp
            // directory, releases the camera and closes the screen, and Cancel does nothing.
            btnClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    new AlertDialog.Builder(CreatorActivity.this)
                            .setTitle("Discard Creation")
                            .setMessage("By continuing you will lose all progress on this bill.")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    destroySingltonData();
                                    emptyTempDirectory();
                                    resetCam();
                                    finish();
                                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                                }

                            })

                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }

                            })
                            .show();

                }

            });


            // Both gallery icons start the picker with request code 1, handled in
            // onActivityResult.
            iconCameraRoll.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(photoPickerIntent, 1);

                }

            });


            iconGalleryImg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(photoPickerIntent, 1);

                }

            });

            // Returns from a shown picture to a live preview with the current camera id.
            iconInitCam.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    emptyTempDirectory();
                    resetToSplitImages();
                    preview.removeAllViews();
                    afterCameraStarted();
                    resetCam();

                    initCam(modelCreation.activeCam);

                }

            });


            // takePicture hands the JPEG to mPicture; a missing camera or a failed capture ends in
            // the catch and shows a toast.
            btnCamera.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        mCamera.takePicture(null, null, mPicture);

                    } catch(Exception ex) { Log.w(TAG, "Failed to start camera: " + ex.getMessage()); Toast.makeText(CreatorActivity.this, "Failed To Launch Camera", Toast.LENGTH_LONG).show(); }

                }

            });


            btnFlipImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    flipImage();

                }

            });


            // Hands the creation to the Singleton, records the accessory margins and closes the
            // screen.
            btnBill.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    setUpTheSingleton();
                    saveAccessoriesLeftTopMargin();
                    finish();

                }

            });


            btnNext.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    btnNextClicked();

                }

            });


            iconEffects.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    containerClicked("effects");

                }

            });


            iconColors.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    containerClicked("colors");

                }

            });


            iconFilters.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    containerClicked("filters");

                }

            });

            // Runs after layout, so billZoomed reports its real dimensions for the bill size.
            billZoomed.post(new Runnable() {

                @Override
                public void run() {

                    modelCreation.bill.billSize = new PointF(billZoomed.getWidth(), billZoomed.getHeight());

                }

            });

        }

    }

    /**
     * Records each accessory's current leftTopMargin as its restore value; the same object is
     * assigned, not a copy.
     */
    void saveAccessoriesLeftTopMargin() {

        for(Accessory acc: this.modelCreation.accessoryItems) { acc.restoreLeftTopMargin = acc.leftTopMargin; }

    }

    /**
     * Marks every accessory hidden and stores modelCreation in the Singleton, clearing the old
     * value first.
     */
    void setUpTheSingleton() {

        for(Accessory acc: this.modelCreation.accessoryItems) { acc.isVisible = false; }

        Singleton.getInstance().setData(null);
        Singleton.getInstance().setData(modelCreation);

    }

    @Override
    public void onBackPressed() {

        // Back keeps the accessory margins but, unlike btnBill, does not update the Singleton.
        saveAccessoriesLeftTopMargin();
        super.onBackPressed();

    }
    // Classes

    private class FlattenImageTouchListener implements View.OnTouchListener {

        /**
         * true makes onTouch claim the gesture, as for leftContainer; false leaves it to the view,
         * as for flattenImage.
         */
        private boolean returnType;

        public FlattenImageTouchListener(boolean returnType) {

            this.returnType = returnType;

        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // show the split images while pressed, the flattened image again on release
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    resetToSplitImages();
                    break;
                case MotionEvent.ACTION_UP:
                    resetToFlatten();
                    // useFlattenImage takes a new capture, so moves made while pressed reach the
                    // flattened image, and it installs a fresh listener on flattenImage.
                    useFlattenImage();
                    break;
            }

            return returnType;

        }

    }


}
