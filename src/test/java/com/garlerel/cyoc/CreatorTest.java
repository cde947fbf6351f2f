/*
 * Robolectric tests that drive the note creator through real clicks and synthesized touches. They
 * read the activity's private fields (modelCreation, modelUiImageEx) by reflection to check the
 * Creation model and the GPUImage filters the renderer was handed. Most tests reach the creator
 * through helpers that start the app, drag a note onto the drop area and follow the started
 * activity; creatorWithPhoto supplies a face. The Creation outlives the creator through Singleton,
 * so tests that press the note button and pick another note check that the very same object comes
 * back. The tests under "Rules" call Creation, Accessory and UIImageEx directly.
 */
package com.garlerel.cyoc;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.garlerel.cyoc.activity.CreatorActivity;
import com.garlerel.cyoc.activity.InscriptionActivity;
import com.garlerel.cyoc.activity.MainActivity;
import com.garlerel.cyoc.extensions.UIImageEx;
import com.garlerel.cyoc.filters.GPUImageHalftoneFilters;
import com.garlerel.cyoc.filters.GPUImageMonochromeFilters;
import com.garlerel.cyoc.filters.GPUImagePixelationFilters;
import com.garlerel.cyoc.models.Accessory;
import com.garlerel.cyoc.models.Creation;
import com.garlerel.cyoc.models.Enums;
import com.garlerel.cyoc.models.Singleton;
import com.garlerel.cyoc.utils.CameraPreviewUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes bitmap decoding, drawing and getPixel produce real pixels, which the
 * face-colour and sameAs checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreatorTest extends AppTestSupport {

    /** The device's camera: unlike Robolectric's, its shutter hands over a real JPEG. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        /**
         * Robolectric injects the Camera being shadowed, so the callback receives the same
         * instance the creator opened.
         */
        @RealObject private Camera camera;

        /**
         * The shutter and raw callbacks are ignored, and the JPEG callback runs synchronously
         * before takePicture returns, so the caller must pass a non-null one.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(photoJpeg(), camera);
        }
    }

    /**
     * Set by startApp in each test or helper, and read later by pickNote and returnToFan; a test
     * must set it before either of those runs.
     */
    private MainActivity main;

    @Test
    @Config(shadows = PhotoCamera.class)
    public void cameraShowsItsPreviewFlipsAndTakesThePhotoThatBecomesTheFace() {
        // The back camera is registered as id 0 and the front one as id 1, so
        // getLastOpenedCameraId shows which one the creator chose: first the front (1), then after
        // the flip the rear (0).
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Without an accelerometer no orientation listener could register, and the listener counts
        // below would be zero from the start.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        CreatorActivity creator = openCreator(R.id.myimage3);

        // The preview view is the first child of camera_preview; mCamera is the camera it
        // currently holds.
        Camera frontCamera = preview(creator).mCamera;
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertFalse(shadowOf(frontCamera).isReleased());

        creator.findViewById(R.id.btnFlip).performClick();
        Camera rearCamera = preview(creator).mCamera;
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // Flipping must release the previous camera, not just open the other one.
        assertTrue(shadowOf(frontCamera).isReleased());

        // The shutter goes through PhotoCamera.takePicture, whose JPEG becomes the face; the
        // camera is released afterwards.
        creator.findViewById(R.id.btnCamera).performClick();
        waitForFace(creator);
        assertTrue(shadowOf(rearCamera).isReleased());
        assertNotNull(creation(creator).face.mBitmap);
        assertFaceColour(shownFace(creator));
        assertEquals(View.VISIBLE, creator.findViewById(R.id.btnBill).getVisibility());

        // the orientation listener that turns the camera stops while the creator is paused
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(creator), "controller");
        assertEquals(1, shadowOf(sensors).getListeners().size());
        controller.pause();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        controller.resume();
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void aGalleryImageShowsInTheFivesFaceHole() {
        CreatorActivity creator = openCreator(R.id.myimage3);
        pickFromGallery(creator, R.id.iconCameraRoll);

        assertFaceColour(shownFace(creator));
        // The flattened note must show the face at its centre, so the photo is composited into the
        // hole, not just shown beside it.
        Bitmap note = creation(creator).face.mFlattenBitmap;
        assertFaceColour(note.getPixel(note.getWidth() / 2, note.getHeight() / 2));
        // The second gallery entry point must issue the same pick request with request code 1.
        creator.findViewById(R.id.iconGalleryImg).performClick();
        ShadowActivity.IntentForResult again = shadowOf(creator).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, again.intent.getAction());
        assertEquals(1, again.requestCode);
    }

    @Test
    public void theFaceIsDraggedPinchedAndFlippedUnderTheZoomedNote() {
        main = startApp();
        CreatorActivity creator = creatorWithPhoto(main, R.id.myimage3);
        // After the photo is taken, mBillBitmap must be the $5 zoomed face-hole resource, compared
        // pixel by pixel.
        Bitmap zoomedFive = BitmapFactory.decodeResource(creator.getResources(), R.drawable.bill_5_facehole_zoom);
        assertTrue(creation(creator).face.mBillBitmap.sameAs(zoomedFive));

        // Window coordinates of the face's centre, because touchScreen dispatches to the decor
        // view.
        float[] at = centreOf(creator.findViewById(R.id.selecteImage));
        touchScreen(creator, MotionEvent.ACTION_DOWN, at);
        touchScreen(creator, MotionEvent.ACTION_MOVE, new float[] {at[0] + 40, at[1] + 25});
        touchScreen(creator, MotionEvent.ACTION_UP, new float[] {at[0] + 40, at[1] + 25});
        // A one-finger drag of (40, 25) translates the face matrix by exactly that amount and
        // leaves the scale at 1.
        assertMatrix(creation(creator).face.mMatrix, 1, 40, 25);

        float[] left = {at[0] - 50, at[1]};
        float[] right = {at[0] + 50, at[1]};
        touchScreen(creator, MotionEvent.ACTION_DOWN, left);
        // The second finger lands at pointer index 1 while the first stays at left, so both
        // pointers are reported.
        touchScreen(creator, secondFinger(MotionEvent.ACTION_POINTER_DOWN), left, right);
        // The fingers start 100 px apart (±50) and move to 200 px apart (±100); the pinch ratio
        // 200 / 100 = 2 must become the face matrix's scale on both axes.
        touchScreen(creator, MotionEvent.ACTION_MOVE, new float[] {at[0] - 100, at[1]}, new float[] {at[0] + 100, at[1]});
        touchScreen(creator, secondFinger(MotionEvent.ACTION_POINTER_UP), new float[] {at[0] - 100, at[1]}, new float[] {at[0] + 100, at[1]});
        touchScreen(creator, MotionEvent.ACTION_UP, new float[] {at[0] - 100, at[1]});
        float[] values = new float[9];
        creation(creator).face.mMatrix.getValues(values);
        assertEquals(2, values[Matrix.MSCALE_X], 0.001);
        assertEquals(2, values[Matrix.MSCALE_Y], 0.001);

        // Flipping mirrors the view (scaleX -1) and records the direction as left.
        creator.findViewById(R.id.btnFlipImage).performClick();
        assertEquals(-1, creator.findViewById(R.id.selecteImage).getScaleX(), 0);
        assertEquals(Enums.FaceDirection.left, creation(creator).face.mDirection);
    }

    @Test
    public void blueTintsTheCreationAndTheRendererAndNoneClearsIt() {
        CreatorActivity creator = faceThenNext(R.id.myimage3);
        creator.findViewById(R.id.iconColors).performClick();
        assertEquals(View.VISIBLE, creator.findViewById(R.id.colorsContainer).getVisibility());

        creator.findViewById(R.id.ColorsBlue).performClick();
        assertEquals(Color.BLUE, Color.parseColor(creation(creator).tint.color));
        // The renderer gets the tint as RGBA floats in 0..1, so blue is {0, 0, 1, 1}.
        assertArrayEquals(new float[] {0, 0, 1, 1}, renderedTint(creator), 0);

        // The "place" swatch clears the tint on the model, and no monochrome filter is handed to
        // the renderer any more.
        creator.findViewById(R.id.ColorsPlace).performClick();
        assertNull(creation(creator).tint);
        assertNull(renderedTint(creator));
    }

    @Test
    public void sepiaFiltersTheCreationAndTheRendererAndNoneClearsIt() {
        CreatorActivity creator = faceThenNext(R.id.myimage3);
        creator.findViewById(R.id.iconFilters).performClick();

        creator.findViewById(R.id.filtersSepia).performClick();
        assertEquals("sepia", creation(creator).filter.id);
        // The chosen filter comes first in the renderer's filter group.
        assertTrue(rendered(creator).get(0) instanceof GPUImageSepiaFilter);

        creator.findViewById(R.id.filtersPlace).performClick();
        assertNull(creation(creator).filter);
        // With no filter and no tint the renderer's filter is null, which rendered() turns into an
        // empty list.
        assertTrue(rendered(creator).isEmpty());
    }

    @Test
    public void aMustacheAddedAfterNextIsDraggedAndRemovedAgain() {
        CreatorActivity creator = faceThenNext(R.id.myimage3);
        ImageView button = creator.findViewById(R.id.effectsM1);
        // The effect button toggles the accessory: the first click adds it as a view inside
        // billImageWrapper and as an item in accessoryItems.
        button.performClick();
        // Lets the posted add and layout settle before positions are read.
        idle(300);
        ViewGroup wrapper = creator.findViewById(R.id.billImageWrapper);
        View mustache = wrapper.findViewById(R.id.mustache_1);
        Accessory accessory = creation(creator).accessoryItems.get(0);
        assertEquals("mustache_1", accessory.id);
        float startX = mustache.getX();
        float startY = mustache.getY();

        // For example, a mustache at x 112.7 moves to 142.7; initialOffset keeps the truncated
        // position 142, and leftTopMargin keeps the drag delta 30.
        dragBy(creator, mustache, 30, 20);
        assertEquals(startX + 30, mustache.getX(), 0.5);
        assertEquals((int) (startX + 30), accessory.initialOffset.x);
        assertEquals((int) (startY + 20), accessory.initialOffset.y);
        assertEquals(30, accessory.leftTopMargin.x, 0.5);
        assertEquals(20, accessory.leftTopMargin.y, 0.5);

        // A second click on the same button removes the view and the item and clears the button's
        // tag.
        button.performClick();
        idle(300);
        assertNull(wrapper.findViewById(R.id.mustache_1));
        assertTrue(creation(creator).accessoryItems.isEmpty());
        assertNull(button.getTag());
    }

    @Test
    public void theNoteButtonKeepsTheCreationForTheTenAndCloseDiscardsIt() {
        CreatorActivity creator = faceThenNext(R.id.myimage3);
        creator.findViewById(R.id.iconColors).performClick();
        creator.findViewById(R.id.ColorsBlue).performClick();
        creator.findViewById(R.id.iconFilters).performClick();
        creator.findViewById(R.id.filtersSepia).performClick();
        creator.findViewById(R.id.effectsM1).performClick();
        idle(300);
        dragBy(creator, creator.findViewById(R.id.mustache_1), 30, 20);
        Creation kept = creation(creator);
        Bitmap face = kept.face.mBitmap;

        // The note button finishes the creator but leaves the same Creation in Singleton for the
        // next note.
        creator.findViewById(R.id.btnBill).performClick();
        assertTrue(creator.isFinishing());
        assertSame(kept, Singleton.getInstance().getData());

        returnToFan(main);
        // Picking the $10 reopens the creator on the kept Creation: same face bitmap, new bill id
        // and zoomed hole, with tint and filter carried over.
        CreatorActivity onTen = pickNote(R.id.myimage4);
        waitForFace(onTen);
        assertSame(kept, creation(onTen));
        assertEquals("10", kept.bill.id);
        assertSame(face, kept.face.mBitmap);
        assertFaceColour(shownFace(onTen));
        assertTrue(kept.face.mBillBitmap.sameAs(BitmapFactory.decodeResource(onTen.getResources(), R.drawable.bill_10_facehole_zoom)));
        assertEquals(Color.BLUE, Color.parseColor(kept.tint.color));
        assertEquals("sepia", kept.filter.id);
        // The renderer's group puts the filter first and the tint's monochrome filter second.
        List<GPUImageFilter> rendered = rendered(onTen);
        assertTrue(rendered.get(0) instanceof GPUImageSepiaFilter);
        assertTrue(rendered.get(1) instanceof GPUImageMonochromeFilters);

        // After Next, the mustache reappears at its saved initialOffset.
        onTen.findViewById(R.id.btnNext).performClick();
        idle(300);
        View mustache = onTen.findViewById(R.id.billImageWrapper).findViewById(R.id.mustache_1);
        Accessory accessory = kept.accessoryItems.get(0);
        assertEquals(accessory.initialOffset.x, mustache.getX(), 0);
        assertEquals(accessory.initialOffset.y, mustache.getY(), 0);

        onTen.findViewById(R.id.btnClose).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog is only showing; nothing is discarded until the positive button is pressed.
        assertNotNull(Singleton.getInstance().getData());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // Confirming clears the shared Creation and finishes the creator.
        assertNull(Singleton.getInstance().getData());
        assertTrue(onTen.isFinishing());
    }

    @Test
    public void theInscriptionButtonOpensTheInscriptionWithTheFramedFace() {
        CreatorActivity creator = faceThenNext(R.id.myimage3);
        creator.findViewById(R.id.btnInscription).performClick();

        Creation creation = Singleton.getInstance().getData();
        assertSame(creation(creator), creation);
        // Before opening the inscription, the creator stores a framed face as wide as the face
        // view.
        assertEquals(creator.findViewById(R.id.selecteImage).getWidth(), creation.face.mInscriptionBitmap.getWidth());
        // follow returns the activity the creator started.
        Activity inscription = follow(creator);
        assertTrue(inscription instanceof InscriptionActivity);
    }

    // Rules

    @Test
    public void toggleAccessoryAddsKeepsWhenRestoringAndRemoves() {
        Creation creation = new Creation();
        // The first item of allItems(false, 400) is used as a mustache accessory.
        Accessory mustache = new Accessory().allItems(false, 400)[0];

        // Adding returns false, marks the accessory visible and appends it once.
        assertFalse(creation.toggleAccessory(mustache, creation, false));
        assertTrue(mustache.isVisible);
        assertEquals(1, creation.accessoryItems.size());

        // With the restoring flag, an accessory already in the list is kept visible and is not
        // added a second time.
        assertFalse(creation.toggleAccessory(mustache, creation, true));
        assertTrue(mustache.isVisible);
        assertEquals(1, creation.accessoryItems.size());

        // Without the flag, toggling an accessory already present removes it and returns true.
        assertTrue(creation.toggleAccessory(mustache, creation, false));
        assertFalse(mustache.isVisible);
        assertTrue(creation.accessoryItems.isEmpty());
    }

    @Test
    public void aCreationWithNoFaceYetTakesTheNotesOwnTint() {
        CreatorActivity creator = openCreator(R.id.myimage3);
        // UIImageEx is private to the activity and is driven directly here, before any face
        // exists.
        UIImageEx images = ReflectionHelpers.getField(creator, "modelUiImageEx");
        // With no face yet, the first filter of groupImage must carry the bill's own tint colour.
        images.adjustedImageForCreation(creation(creator), true, true, false);
        GPUImageFilterGroup tints = ReflectionHelpers.getField(images, "groupImage");
        float[] rgba = ReflectionHelpers.getField(tints.getFilters().get(0), "color");
        // Each float channel is scaled back to 0..255 and rounded, for example 0.5 * 255 = 127.5 →
        // 128, then compared with the parsed hex colour.
        assertEquals(Color.parseColor(creation(creator).bill.tint.color),
                Color.rgb(Math.round(rgba[0] * 255), Math.round(rgba[1] * 255), Math.round(rgba[2] * 255)));
    }

    @Test
    public void anAccessoryIsSerializedWithItsPlacement() throws Exception {
        // Item index 3 is the beard_1 accessory, as the id check below confirms.
        Accessory beard = new Accessory().allItems(false, 400)[3];
        // A translation of (12, 34) set before writing must survive the round trip through Java
        // serialization.
        beard.accessoryMatrix.setTranslate(12, 34);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(beard);
        Accessory copy = (Accessory) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("beard_1", copy.id);
        assertEquals(beard.size, copy.size);
        assertEquals(beard.defaultOffset, copy.defaultOffset);
        assertEquals(beard.accessoryMatrix, copy.accessoryMatrix);
    }

    @Test
    public void eachColourAndFilterButtonMapsToItsTintAndFilter() {
        CreatorActivity creator = faceThenNext(R.id.myimage3);
        creator.findViewById(R.id.iconColors).performClick();
        int[] colours = {R.id.ColorsWhite, R.id.ColorsBlue, R.id.ColorsPink, R.id.ColorsLBlue, R.id.ColorsGreen, R.id.ColorsOrange};
        // Each colour button's own ColorDrawable swatch is the expected tint, and the button's
        // content description labels a failure.
        for (int id : colours) {
            ImageView button = creator.findViewById(id);
            button.performClick();
            int swatch = ((ColorDrawable) button.getDrawable()).getColor();
            assertEquals(button.getContentDescription().toString(), swatch, Color.parseColor(creation(creator).tint.color));
            float[] rgba = renderedTint(creator);
            // The renderer's float RGBA, alpha included, is rebuilt into an int so it can be
            // compared with the swatch exactly.
            assertEquals(swatch, Color.argb(Math.round(rgba[3] * 255), Math.round(rgba[0] * 255), Math.round(rgba[1] * 255), Math.round(rgba[2] * 255)));
        }
        // Clears the tint before the filter run begins.
        creator.findViewById(R.id.ColorsPlace).performClick();

        creator.findViewById(R.id.iconFilters).performClick();
        // These three arrays are parallel: index i pairs a button, the filter id stored on the
        // model and the renderer class it must produce, so their order has to stay aligned.
        int[] filters = {R.id.filtersHalf, R.id.filtersInvert, R.id.filtersInstant, R.id.filtersProcess, R.id.filtersTransfer, R.id.filtersPosterize, R.id.filtersSepia};
        String[] ids = {"cmyk-halftone", "color-invert", "instant", "process", "transfer", "posterize", "sepia"};
        Class<?>[] renderers = {GPUImageHalftoneFilters.class, GPUImageColorInvertFilter.class, GPUImagePixelationFilters.class,
                GPUImageSketchFilter.class, GPUImageGrayscaleFilter.class, GPUImagePosterizeFilter.class, GPUImageSepiaFilter.class};
        for (int i = 0; i < filters.length; i++) {
            creator.findViewById(filters[i]).performClick();
            assertEquals(ids[i], creation(creator).filter.id);
            assertEquals(renderers[i], rendered(creator).get(0).getClass());
        }
    }

    @Test
    public void aNewFaceHasNoDirectionFlippingTurnsItAndAResumedFaceKeepsIt() {
        main = startApp();
        CreatorActivity creator = creatorWithPhoto(main, R.id.myimage3);
        // A fresh face has no direction until it is flipped.
        assertEquals(Enums.FaceDirection.unknown, creation(creator).face.mDirection);
        creator.findViewById(R.id.btnFlipImage).performClick();
        assertEquals(Enums.FaceDirection.left, creation(creator).face.mDirection);
        creator.findViewById(R.id.btnFlipImage).performClick();
        assertEquals(Enums.FaceDirection.right, creation(creator).face.mDirection);
        // The third flip leaves the face at left, which is the state the resumed creator must
        // restore.
        creator.findViewById(R.id.btnFlipImage).performClick();

        creator.findViewById(R.id.btnBill).performClick();
        returnToFan(main);
        CreatorActivity resumed = pickNote(R.id.myimage4);
        waitForFace(resumed);
        assertEquals(Enums.FaceDirection.left, creation(resumed).face.mDirection);
        // The restored direction is applied to the view as well, so it starts mirrored.
        assertEquals(-1, resumed.findViewById(R.id.selecteImage).getScaleX(), 0);
        resumed.findViewById(R.id.btnFlipImage).performClick();
        // Flipping a restored left face goes to right and un-mirrors the view.
        assertEquals(Enums.FaceDirection.right, creation(resumed).face.mDirection);
        assertEquals(1, resumed.findViewById(R.id.selecteImage).getScaleX(), 0);
    }

    // Helpers

    /** Starts the app and drops the note on the drop area; the creator opens on it. */
    private CreatorActivity openCreator(int noteId) {
        main = startApp();
        return pickNote(noteId);
    }

    /**
     * Drops the note onto myimageDrop in the fan held by main, then waits until the new creator
     * has built its modelCreation.
     */
    private CreatorActivity pickNote(int noteId) {
        dragNote(main, noteId, main.findViewById(R.id.myimageDrop));
        final CreatorActivity creator = follow(main);
        waitFor("the creator's screen", () -> creation(creator) != null);
        return creator;
    }

    /**
     * Reaches the step after the face: takes a photo on a fresh app, presses Next and lets the
     * layout settle.
     */
    private CreatorActivity faceThenNext(int noteId) {
        main = startApp();
        CreatorActivity creator = creatorWithPhoto(main, noteId);
        creator.findViewById(R.id.btnNext).performClick();
        idle(300);
        return creator;
    }

    /**
     * Checks the gallery pick request (ACTION_PICK on external images, request code 1), then
     * answers it with RESULT_OK and a file Uri of the test photo, and waits for the face.
     */
    private void pickFromGallery(CreatorActivity creator, int buttonId) {
        creator.findViewById(buttonId).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(creator).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        assertEquals(1, pick.requestCode);
        shadowOf(creator).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photoFile())));
        waitForFace(creator);
    }

    private static void waitForFace(final CreatorActivity creator) {
        // The face is ready once btnCamAfterContainer becomes visible; the short idle then lets
        // the posted work that follows complete.
        waitFor("the face", () -> creator.findViewById(R.id.btnCamAfterContainer).getVisibility() == View.VISIBLE);
        idle(200);
    }

    private static Creation creation(CreatorActivity creator) {
        return ReflectionHelpers.getField(creator, "modelCreation");
    }

    private static CameraPreviewUtil preview(CreatorActivity creator) {
        return (CameraPreviewUtil) ((ViewGroup) creator.findViewById(R.id.camera_preview)).getChildAt(0);
    }

    /** The centre pixel of the face picture the creator shows. */
    private static int shownFace(CreatorActivity creator) {
        Bitmap face = ((BitmapDrawable) ((ImageView) creator.findViewById(R.id.selecteImage)).getDrawable()).getBitmap();
        return face.getPixel(face.getWidth() / 2, face.getHeight() / 2);
    }

    /** The filters the renderer stand-in was last handed for the note. */
    private static List<GPUImageFilter> rendered(CreatorActivity creator) {
        // Reads the GPUImage held by the creator's private UIImageEx.
        GPUImage renderer = ReflectionHelpers.getField(ReflectionHelpers.getField(creator, "modelUiImageEx"), "mGPUImage");
        GPUImageFilter filter = renderer.getFilter();
        // A non-null filter is expected to be a group; null means nothing is being rendered and
        // yields an empty list.
        return filter == null ? new ArrayList<GPUImageFilter>() : ((GPUImageFilterGroup) filter).getFilters();
    }

    /** The colour of the monochrome filter the renderer was handed, or null. */
    private static float[] renderedTint(CreatorActivity creator) {
        // Returns the colour of the first monochrome filter in the group, or null when there is no
        // tint.
        for (GPUImageFilter filter : rendered(creator)) {
            if (filter instanceof GPUImageMonochromeFilters) {
                return ReflectionHelpers.getField(filter, "color");
            }
        }
        return null;
    }

    private static void assertFaceColour(int pixel) {
        // The photo's face colour is about (225, 170, 130), with ±12 allowed per channel.
        assertEquals(225, Color.red(pixel), 12);
        assertEquals(170, Color.green(pixel), 12);
        assertEquals(130, Color.blue(pixel), 12);
    }

    /**
     * Scale is checked to within 0.001 and translation to within half a pixel.
     */
    private static void assertMatrix(Matrix matrix, float scale, float dx, float dy) {
        float[] values = new float[9];
        matrix.getValues(values);
        assertEquals(scale, values[Matrix.MSCALE_X], 0.001);
        assertEquals(dx, values[Matrix.MTRANS_X], 0.5);
        assertEquals(dy, values[Matrix.MTRANS_Y], 0.5);
    }

    private static float[] centreOf(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The view's centre in window coordinates: its window origin plus half its size.
        return new float[] {at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /**
     * A single-step drag by (dx, dy) from the view's centre, then a 300 ms idle so any posted
     * updates run.
     */
    private static void dragBy(Activity activity, View view, float dx, float dy) {
        float[] at = centreOf(view);
        float[] to = {at[0] + dx, at[1] + dy};
        touchScreen(activity, MotionEvent.ACTION_DOWN, at);
        touchScreen(activity, MotionEvent.ACTION_MOVE, to);
        touchScreen(activity, MotionEvent.ACTION_UP, to);
        idle(300);
    }

    private static int secondFinger(int action) {
        // Puts pointer index 1 in the bits above ACTION_POINTER_INDEX_SHIFT; for example
        // ACTION_POINTER_DOWN (5) | 1 << 8 = 261.
        return action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    /** A touch of one or more fingers at window points, delivered to the window as the screen does. */
    private static void touchScreen(Activity activity, int action, float[]... points) {
        // One pointer per point array: the id equals the index, so pointer 0 is always the first
        // point.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; there is no meta state, button state or flags;
        // the precisions are 1; the source is the touchscreen.
        MotionEvent event = MotionEvent.obtain(now, now, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        // Dispatching through the decor view makes the hierarchy hit-test the window coordinates,
        // as a real touch would.
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
        // Lets handlers the touch posted run before the next event.
        idle(50);
    }
}
