/*
 * Robolectric tests that carry a creation from the creator through the inscription screen to its
 * review note. They check window-space geometry, the pixels of the flattened note and of the JPEGs
 * saved or shared, and the filter groups recorded in ShadowRenderer.handed. The base-class helpers
 * creatorWithPhoto, toInscription and finishNote build each note, and Singleton holds the Creation
 * between the creator and the inscription. The preferences "disableSharing" and "kioskeMode"
 * switch the sharing, wallet and idle behaviours. Geometry helpers locate the note's transparent
 * hole by scanning pixels and map it back through the creator's faceMatrix.
 */
package com.garlerel.cyoc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garlerel.cyoc.activity.CreatorActivity;
import com.garlerel.cyoc.activity.InscriptionActivity;
import com.garlerel.cyoc.activity.MainActivity;
import com.garlerel.cyoc.filters.GPUImageMonochromeFilters;
import com.garlerel.cyoc.models.CommonData;
import com.garlerel.cyoc.models.Creation;
import com.garlerel.cyoc.models.Enums;
import com.garlerel.cyoc.models.Singleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Applies ShadowRenderer to every test in the class, so handed collects the filter groups passed
 * to the renderer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowRenderer.class)
public class InscriptionTest extends AppTestSupport {

    @Test
    public void theInscriptionIsFittedAndTheReviewNoteIsRendered() {
        InscriptionActivity ins = toInscription(creatorWithPhoto(R.id.myimage5),
                R.id.effectsG1, R.id.effectsB1, R.id.iconColors, R.id.ColorsGreen);
        EditText field = ins.findViewById(R.id.inscriptionName);
        field.setText("In Code We Trust");
        // The text size for a short inscription, kept as the baseline the long text must go below.
        float fitted = field.getTextSize();
        field.setText("In Code We Trust, and in the fitting of long inscriptions too");
        assertTrue("a long inscription gets a smaller font", field.getTextSize() < fitted);

        // Empties the record so that only filters handed while finishing this note are counted.
        ShadowRenderer.handed.clear();
        finishNote(ins, "In Code We Trust");

        // the face sits in the note's hole, each accessory over the face
        Rect face = bounds(ins.findViewById(R.id.selectedImage));
        // Window coordinates of the face centre, checked against the note's own picture there.
        assertInHole(ins, face.centerX(), face.centerY());
        assertTrue("glasses over the face", face.contains(bounds(ins.findViewById(R.id.glasses_1))));
        assertTrue("beard over the face", face.contains(bounds(ins.findViewById(R.id.beard_1))));

        // the inscription fits its box on the note
        TextView text = ins.findViewById(R.id.inscriptionText);
        assertEquals("In Code We Trust", text.getText().toString());
        View box = ins.findViewById(R.id.inscriptionTextWrapper);
        // The inscription's measured pixel width must not exceed the width of its box.
        assertTrue(text.getPaint().measureText("In Code We Trust") <= box.getWidth());
        assertTrue(bounds(ins.findViewById(R.id.billImage)).contains(bounds(box)));

        // the note, the glasses and the beard go to the renderer with the green tint
        assertTrue(tints().contains("#008000 1.0"));
        assertTrue(tints().contains("#008000 0.4"));

        // one flattened picture of the note, the face showing through its hole
        Bitmap flat = bitmapOf(ins.findViewById(R.id.flattenImage));
        View wrapper = ins.findViewById(R.id.billImageWrapper);
        assertEquals(wrapper.getWidth(), flat.getWidth());
        assertEquals(wrapper.getHeight(), flat.getHeight());
        // The sample point is a quarter of the face height above its centre, shifted from window
        // coordinates to the flattened bitmap's own, and its pixel must be skin.
        assertSkin(flat.getPixel(face.centerX() - bounds(wrapper).left, face.centerY() - face.height() / 4 - bounds(wrapper).top));
    }

    @Test
    public void theFaceAsFramedAndAnAccessoryLandOnTheOneAndOnTheHundred() {
        // the $1, its face moved a little, a mustache and the sepia filter, no colour
        CreatorActivity one = creatorWithPhoto(R.id.myimage1);
        dragFace(one, 40, 30);
        // Recorded in the creator, before leaving it, as fractions of the photo.
        float[] framed = photoAtHole(one);
        InscriptionActivity ins = toInscription(one, R.id.effectsM1, R.id.iconFilters, R.id.filtersSepia);
        ShadowRenderer.handed.clear();
        finishNote(ins, "One");
        assertFaceAsFramed(ins, framed);
        Rect face = bounds(ins.findViewById(R.id.selectedImage));
        assertTrue("mustache over the face", face.contains(bounds(ins.findViewById(R.id.mustache_1))));
        // with no colour chosen the mustache takes the note's own tint; the note gets the filter
        assertTrue(tints().contains("#e4dfc7 1.0"));
        assertTrue(handedSepia());

        // Home, then the $100, its face moved the other way and flipped, with glasses
        ins.findViewById(R.id.homeBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming Home, the fan is followed and must have its note bill util and a
        // laid-out $100 before the 1.2 s idle that precedes dragging.
        idle(100);
        final MainActivity main = follow(ins);
        waitFor("the fan of notes", () -> main.mMainBillUtil != null && main.findViewById(R.id.myimage7).getWidth() > 0);
        idle(1200);
        CreatorActivity hundred = creatorWithPhoto(main, R.id.myimage7);
        dragFace(hundred, -50, -20);
        // Flipped as well, so assertFaceAsFramed must mirror x.
        hundred.findViewById(R.id.btnFlipImage).performClick();
        idle(300);
        framed = photoAtHole(hundred);
        ins = toInscription(hundred, R.id.effectsG1);
        finishNote(ins, "Hundred");
        assertFaceAsFramed(ins, framed);
        face = bounds(ins.findViewById(R.id.selectedImage));
        assertTrue("glasses over the face", face.contains(bounds(ins.findViewById(R.id.glasses_1))));
    }

    @Test
    public void shareSendsAJpegOfTheNoteUnlessSharingIsDisabled() {
        prefs().putBoolean("disableSharing", true).commit();
        InscriptionActivity ins = reviewOfTheTwenty();
        ins.findViewById(R.id.shareBtn).performClick();
        assertEquals("Sharing Disabled", titleOf(ShadowDialog.getLatestDialog()));
        // With sharing disabled, only a dialog titled "Sharing Disabled" appears and no send
        // intent is started.
        assertFalse(Intent.ACTION_SEND.equals(shadowOf(ins).peekNextStartedActivity().getAction()));

        prefs().putBoolean("disableSharing", false).commit();
        ins.findViewById(R.id.shareBtn).performClick();
        // The share is prepared asynchronously, so the test waits for the send intent rather than
        // checking at once.
        waitFor("the share", () -> Intent.ACTION_SEND.equals(shadowOf(ins).peekNextStartedActivity().getAction()));
        Intent send = shadowOf(ins).getNextStartedActivity();
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.myfileprovider", stream.getAuthority());
        // Exactly one cache file named CurrencyAppImage_ followed by 8 digits, an underscore, 6
        // digits and .jpg must exist, and the content Uri must point at it.
        File[] shared = app.getExternalCacheDir().listFiles((dir, name) -> name.matches("CurrencyAppImage_\\d{8}_\\d{6}\\.jpg"));
        assertEquals(1, shared.length);
        assertTrue(stream.getPath().endsWith(shared[0].getName()));
        assertNoteJpeg(ins, shared[0]);
    }

    @Test
    public void saveToWalletKeepsOneJpegOfTheNote() throws IOException {
        InscriptionActivity ins = reviewOfTheTwenty();
        // a file where the wallet folder goes: the failed write is not reported as saved
        walletFolder().getParentFile().mkdirs();
        // A plain file at the folder's path keeps the folder from being created, so the save
        // cannot succeed.
        walletFolder().createNewFile();
        ins.findViewById(R.id.walletbtn).performClick();
        // The spinner turning INVISIBLE marks the end of the save attempt; no dialog may follow a
        // failed write.
        waitFor("the save's end", () -> ins.findViewById(R.id.spinner).getVisibility() == View.INVISIBLE);
        assertNull(ShadowDialog.getLatestDialog());
        walletFolder().delete();

        ins.findViewById(R.id.walletbtn).performClick();
        waitFor("the saved dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog saved = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Bill saved to your wallet!", titleOf(saved));
        ListView items = saved.getListView();
        assertEquals("Create Another", items.getAdapter().getItem(0));
        assertEquals("Continue Editing", items.getAdapter().getItem(1));
        File[] wallet = walletFolder().listFiles();
        assertEquals(1, wallet.length);
        assertTrue(wallet[0].getName().matches("MyWalletImage_\\d{8}_\\d{6}\\.jpg"));
        assertNoteJpeg(ins, wallet[0]);
        // The new wallet entry's title is the saved file's path.
        assertEquals(wallet[0].getPath(), CommonData.getWalletBills().get(0).getTitle());

        // continue editing stays here; a second save is refused
        items.performItemClick(items.getChildAt(1), 1, 1);
        idle(100);
        assertFalse(saved.isShowing());
        assertFalse(ins.isFinishing());
        ins.findViewById(R.id.walletbtn).performClick();
        assertEquals("Already Saved", titleOf(ShadowDialog.getLatestDialog()));
        idle(500);
        // The refused second save must not write a second file.
        assertEquals(1, walletFolder().listFiles().length);
    }

    @Test
    public void kioskModeRefusesTheWalletAndGoesHomeAfterAMinuteIdle() {
        prefs().putBoolean("kioskeMode", true).commit();
        InscriptionActivity ins = reviewOfTheTwenty();
        ins.findViewById(R.id.walletbtn).performClick();
        assertEquals("Wallet Disabled", titleOf(ShadowDialog.getLatestDialog()));
        idle(500);
        // The folder may be absent or empty, but it may not contain a file.
        assertFalse(walletFolder().exists() && walletFolder().listFiles().length > 0);

        // a touch restarts the minute; it waits while the security screen is in front
        touch(ins.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, 10, 10);
        touch(ins.getWindow().getDecorView(), MotionEvent.ACTION_UP, 10, 10);
        ins.findViewById(R.id.securityBtn).performClick();
        assertNotNull(shadowOf(ins).getNextStartedActivity());
        ActivityController<?> review = ReflectionHelpers.getField(shadowOf(ins), "controller");
        // While paused, 90 s pass without the review closing.
        review.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertFalse(ins.isFinishing());
        review.resume();
        // The idle minute runs only after resume: 59 s is not enough, and 61 s in total finishes
        // the activity, clears the Creation and starts MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(ins.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ins.isFinishing());
        assertNull(Singleton.getInstance().getData());
        assertEquals(MainActivity.class.getName(), shadowOf(ins).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeAsksThenClearsAndEditGoesBackToTheCreatorAsItWas() {
        CreatorActivity creator = creatorWithPhoto(R.id.myimage5);
        InscriptionActivity ins = toInscription(creator, R.id.effectsG1, R.id.effectsB1, R.id.iconColors, R.id.ColorsGreen);
        finishNote(ins, "In Code We Trust");
        Creation creation = Singleton.getInstance().getData();

        // edit: back to the creator, face, accessories and colour as they were
        ins.findViewById(R.id.editBtn).performClick();
        // Edit finishes the inscription only; the creator underneath is still live and holds the
        // same Creation.
        assertTrue(ins.isFinishing());
        assertFalse(creator.isFinishing());
        assertSame(creation, Singleton.getInstance().getData());
        assertEquals("#008000", creation.tint.color);
        // The accessories keep their order: glasses first, then beard.
        assertEquals("[glasses_1, beard_1]", creation.accessoryItems.toString());
        assertNotNull(creator.findViewById(R.id.glasses_1));
        assertNotNull(creator.findViewById(R.id.beard_1));

        // on to the inscription again: it is kept; Home asks, cancel keeps everything
        creator.findViewById(R.id.btnInscription).performClick();
        final InscriptionActivity again = follow(creator);
        // The Next button's click listener is used as the sign that the inscription screen is
        // ready.
        waitFor("the inscription field", () -> again.findViewById(R.id.btnNext).hasOnClickListeners());
        assertEquals("In Code We Trust", ((EditText) again.findViewById(R.id.inscriptionName)).getText().toString());
        again.findViewById(R.id.btnNext).performClick();
        waitFor("the review note", () -> again.findViewById(R.id.inscriptionPhase2).getVisibility() == View.VISIBLE);
        again.findViewById(R.id.homeBtn).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Discard Creation", titleOf(ask));
        // Cancel leaves the review open with the Creation untouched.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(again.isFinishing());
        assertSame(creation, Singleton.getInstance().getData());

        // OK clears the creation and goes back to the fan on a cleared stack
        again.findViewById(R.id.homeBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(again.isFinishing());
        assertNull(Singleton.getInstance().getData());
        Intent home = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home intent carries exactly NEW_TASK and CLEAR_TOP, no more flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
    }

    /** The $20 with glasses, a beard, green and "In Code We Trust", on the review screen. */
    private InscriptionActivity reviewOfTheTwenty() {
        InscriptionActivity ins = toInscription(creatorWithPhoto(R.id.myimage5),
                R.id.effectsG1, R.id.effectsB1, R.id.iconColors, R.id.ColorsGreen);
        finishNote(ins, "In Code We Trust");
        return ins;
    }

    private SharedPreferences.Editor prefs() {
        // An editor on the default preferences; callers must commit for the screens to see the
        // change.
        return PreferenceManager.getDefaultSharedPreferences(app).edit();
    }

    private static File walletFolder() {
        // The wallet lives in the public Pictures folder under CYOC/myWallet.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CYOC/myWallet");
    }

    private static String titleOf(Dialog dialog) {
        // The title view of an AppCompat alert dialog, found by its library id.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** The file is a JPEG of the finished note: its size, the face showing through the hole. */
    private static void assertNoteJpeg(InscriptionActivity ins, File file) {
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        Bitmap jpeg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        Bitmap flat = bitmapOf(ins.findViewById(R.id.flattenImage));
        assertEquals(flat.getWidth(), jpeg.getWidth());
        assertEquals(flat.getHeight(), jpeg.getHeight());
        Rect face = bounds(ins.findViewById(R.id.selectedImage));
        Rect note = bounds(ins.findViewById(R.id.billImageWrapper));
        // The same skin sample point as in the first test, taken from the decoded JPEG.
        assertSkin(jpeg.getPixel(face.centerX() - note.left, face.centerY() - face.height() / 4 - note.top));
    }

    /** Drags the face in the creator by (dx, dy). */
    private static void dragFace(CreatorActivity creator, float dx, float dy) {
        View face = creator.findViewById(R.id.selecteImage);
        // The face view is pressed at (200, 200) and moved by (dx, dy), then left to settle.
        touch(face, MotionEvent.ACTION_DOWN, 200, 200);
        touch(face, MotionEvent.ACTION_MOVE, 200 + dx, 200 + dy);
        touch(face, MotionEvent.ACTION_UP, 200 + dx, 200 + dy);
        idle(300);
    }

    /** Where in the photo (fractions of its width and height) the creator shows at the note's hole centre. */
    private static float[] photoAtHole(CreatorActivity creator) {
        ImageView zoomed = creator.findViewById(R.id.billZoomed);
        // The hole centre is taken in the zoomed note view's own coordinates.
        float[] point = holeCentre(zoomed);
        View face = creator.findViewById(R.id.selecteImage);
        if (face.getScaleX() < 0) {
            // When the face view is mirrored, x is reflected across its width before inverting the
            // matrix.
            point[0] = face.getWidth() - point[0];
        }
        Matrix inverse = new Matrix();
        // Inverting faceMatrix turns the view point into a point on the photo bitmap.
        creator.faceMatrix.invert(inverse);
        inverse.mapPoints(point);
        Bitmap photo = bitmapOf(face);
        // Dividing by the photo's size gives fractions; for example (300, 150) on a 600×400 photo
        // gives (0.5, 0.375).
        return new float[] {point[0] / photo.getWidth(), point[1] / photo.getHeight()};
    }

    /** The review shows the same point of the photo at its note's hole centre. */
    private static void assertFaceAsFramed(InscriptionActivity ins, float[] framed) {
        ImageView note = ins.findViewById(R.id.billImage);
        float[] hole = holeCentre(note);
        Rect at = bounds(note);
        Rect face = bounds(ins.findViewById(R.id.selectedImage));
        // The hole centre in window space, made relative to the face's bounds and divided by the
        // face's size.
        float x = (at.left + hole[0] - face.left) / face.width();
        float y = (at.top + hole[1] - face.top) / face.height();
        // A left-facing face is shown mirrored, so x is reflected; the fractions must match the
        // creator's within 0.02.
        if (Singleton.getInstance().getData().face.mDirection == Enums.FaceDirection.left) {
            x = 1 - x;
        }
        assertEquals("photo x at the hole", framed[0], x, 0.02);
        assertEquals("photo y at the hole", framed[1], y, 0.02);
    }

    /** The centre of the see-through hole in a note's picture, in the view's coordinates. */
    private static float[] holeCentre(ImageView note) {
        Bitmap bitmap = bitmapOf(note);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Rect hole = null;
        // Only pixels inside a 1/20 margin on each side are scanned; the picture must have at
        // least one fully transparent pixel there.
        for (int y = h / 20; y < h - h / 20; y++) {
            for (int x = w / 20; x < w - w / 20; x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) == 0) {
                    if (hole == null) {
                        hole = new Rect(x, y, x, y);
                    }
                    // Grows a bounding box around every fully transparent pixel found.
                    hole.union(x, y);
                }
            }
        }
        // Scales from bitmap pixels to view size; for example a centre at x 400 in a 1000 px
        // bitmap shown 500 px wide maps to 200.
        return new float[] {hole.exactCenterX() * note.getWidth() / w, hole.exactCenterY() * note.getHeight() / h};
    }

    private static boolean handedSepia() {
        for (GPUImageFilter group : ShadowRenderer.handed) {
            // Every handed entry is treated as a filter group; true as soon as any group holds a
            // sepia filter.
            for (GPUImageFilter filter : ((GPUImageFilterGroup) group).getFilters()) {
                if (filter instanceof GPUImageSepiaFilter) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The view's rectangle in window coordinates.
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static Bitmap bitmapOf(View image) {
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
    }

    /** The note's own picture is transparent (its face hole) at this window point. */
    private static void assertInHole(InscriptionActivity ins, int x, int y) {
        View bill = ins.findViewById(R.id.billImage);
        Rect at = bounds(bill);
        Bitmap note = bitmapOf(bill);
        // Maps the window point into the bitmap in proportion to its displayed size, using integer
        // division.
        int pixel = note.getPixel((x - at.left) * note.getWidth() / at.width(), (y - at.top) * note.getHeight() / at.height());
        assertEquals("the note is see-through there", 0, Color.alpha(pixel));
    }

    /** The photo's face colour (225, 170, 130). */
    private static void assertSkin(int pixel) {
        // A tolerance of under 20 per channel around (225, 170, 130).
        assertTrue("face colour: " + Integer.toHexString(pixel), Math.abs(Color.red(pixel) - 225) < 20
                && Math.abs(Color.green(pixel) - 170) < 20 && Math.abs(Color.blue(pixel) - 130) < 20);
    }

    /** Each tint the renderer was handed, as "colour intensity". */
    private static List<String> tints() {
        List<String> tints = new ArrayList<>();
        try {
            Field color = GPUImageMonochromeFilters.class.getDeclaredField("color");
            Field intensity = GPUImageMonochromeFilters.class.getDeclaredField("intensity");
            // color and intensity are read by reflection on GPUImageMonochromeFilters.
            color.setAccessible(true);
            intensity.setAccessible(true);
            for (GPUImageFilter group : ShadowRenderer.handed) {
                for (GPUImageFilter filter : ((GPUImageFilterGroup) group).getFilters()) {
                    if (filter instanceof GPUImageMonochromeFilters) {
                        float[] c = (float[]) color.get(filter);
                        // Lowercase hex, rounded channels, then the intensity's own text; for
                        // example a colour of about {0, 0.502, 0} at 1.0 gives "#008000 1.0".
                        tints.add(String.format("#%02x%02x%02x %s", Math.round(c[0] * 255), Math.round(c[1] * 255),
                                Math.round(c[2] * 255), intensity.get(filter)));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return tints;
    }
}
