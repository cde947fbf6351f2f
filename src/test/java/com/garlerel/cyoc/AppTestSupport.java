package com.garlerel.cyoc;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.garlerel.cyoc.activity.BaseActivity;
import com.garlerel.cyoc.activity.CreatorActivity;
import com.garlerel.cyoc.activity.InscriptionActivity;
import com.garlerel.cyoc.activity.MainActivity;
import com.garlerel.cyoc.models.CommonData;
import com.garlerel.cyoc.models.Singleton;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app the way a user does: started from the launcher, then taps, drags and results.
 * The app keeps process-wide state in statics, so each test starts from a fresh process state.
 */
public abstract class AppTestSupport {

    protected Application app;

    @Before
    public void freshProcess() {
        app = RuntimeEnvironment.getApplication();
        Singleton.getInstance().setData(null);
        CommonData.setWalletBills(new ArrayList<>());
        CommonData.setKioskMode(false);
        CommonData.setWalletBitmapPath(null);
        BaseActivity.hasPermission = false;
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Lets the main looper, AsyncTasks and Picasso run for a while. */
    protected static void idle(int millis) {
        for (int waited = 0; waited < millis; waited += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Idles until the condition holds, failing after ten seconds. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 200; i++) {
                if (condition.call()) {
                    return;
                }
                idle(50);
            }
            assertTrue("timed out waiting for " + what, condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app from its launcher entry and waits for the fan of notes. */
    protected MainActivity startApp() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final MainActivity main = (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        waitFor("the fan of notes", () -> main.mMainBillUtil != null && main.findViewById(R.id.myimage1).getWidth() > 0);
        idle(1200);
        return main;
    }

    /** Starts the activity that the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity was started", next != null);
        try {
            Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, next).setup().get();
            idle(300);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    protected static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, MotionEvent.ACTION_UP, 1, 1);
    }

    /**
     * Presses a note, moves it (which starts the platform drag) and lets the system's drag events
     * reach the screen's root: the drag starts, the note is dropped on dropOn, the drag ends.
     */
    protected static void dragNote(MainActivity main, int noteId, View dropOn) {
        ImageView note = main.findViewById(noteId);
        touch(note, MotionEvent.ACTION_DOWN, 5, 5);
        touch(note, MotionEvent.ACTION_MOVE, 30, 30);
        View root = main.findViewById(R.id.root);
        ClipData clip = ClipData.newPlainText((CharSequence) note.getTag(), (CharSequence) note.getTag());
        ClipDescription description = clip.getDescription();
        root.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_STARTED, 0, 0, note, description, null, false));
        boolean dropped = false;
        if (dropOn != null) {
            int[] rootAt = new int[2];
            int[] targetAt = new int[2];
            root.getLocationInWindow(rootAt);
            dropOn.getLocationInWindow(targetAt);
            float x = targetAt[0] - rootAt[0] + dropOn.getWidth() / 2f;
            float y = targetAt[1] - rootAt[1] + dropOn.getHeight() / 2f;
            dropped = root.dispatchDragEvent(dragEvent(DragEvent.ACTION_DROP, x, y, note, description, clip, false));
        }
        root.dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_ENDED, 0, 0, note, description, null, dropped));
        touch(note, MotionEvent.ACTION_UP, 30, 30);
    }

    private static DragEvent dragEvent(int action, float x, float y, Object localState, ClipDescription description, ClipData clip, boolean result) {
        return DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).setLocalState(localState)
                .setClipDescription(description).setClipData(clip).setResult(result).build();
    }

    /** A photo-like JPEG: a face-coloured disc on a noisy background. */
    protected static byte[] photoJpeg() {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Random random = new Random(7);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                int v = 90 + random.nextInt(60);
                bitmap.setPixel(x, y, Color.rgb(v, v + 20, 200 - v / 2));
            }
        }
        Paint paint = new Paint();
        paint.setColor(Color.rgb(225, 170, 130));
        new Canvas(bitmap).drawCircle(320, 240, 170, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The photo written to a file, as a gallery would hold it. */
    protected File photoFile() {
        File file = new File(app.getCacheDir(), "gallery_photo.jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(photoJpeg());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /**
     * Back on the fan after the screen on top finished: the system stops MainActivity, then
     * restarts it, and its screen is loaded again.
     */
    protected static void returnToFan(final MainActivity main) {
        final Object before = main.mMainBillUtil;
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(main), "controller");
        controller.pause().stop().restart().resume();
        waitFor("the fan of notes again", () -> main.mMainBillUtil != before && main.findViewById(R.id.myimage1).getWidth() > 0);
        idle(1200);
    }

    // ---- From a picked note to the review screen ----

    /** Picks a note from the fan and gives the creator a gallery photo as the face. */
    protected CreatorActivity creatorWithPhoto(int noteId) {
        return creatorWithPhoto(startApp(), noteId);
    }

    /** The same from a fan that is already up (as after Home). */
    protected CreatorActivity creatorWithPhoto(MainActivity main, int noteId) {
        dragNote(main, noteId, main.findViewById(R.id.myimageDrop));
        final CreatorActivity creator = follow(main);
        waitFor("the creator's setup", () -> creator.findViewById(R.id.iconGalleryImg).hasOnClickListeners());
        creator.findViewById(R.id.iconGalleryImg).performClick();
        Intent pick = shadowOf(creator).getNextStartedActivityForResult().intent;
        shadowOf(creator).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photoFile())));
        waitFor("the face", () -> creator.findViewById(R.id.btnCamAfterContainer).getVisibility() == View.VISIBLE);
        idle(300);
        return creator;
    }

    /**
     * In the creator with a face: taps Next, then each of the given views in turn (accessories,
     * colours, filters), then the inscription button; returns the inscription screen.
     */
    protected static InscriptionActivity toInscription(CreatorActivity creator, int... taps) {
        creator.findViewById(R.id.btnNext).performClick();
        idle(300);
        for (int id : taps) {
            creator.findViewById(id).performClick();
            idle(300);
        }
        creator.findViewById(R.id.btnInscription).performClick();
        final InscriptionActivity inscription = follow(creator);
        waitFor("the inscription field", () -> inscription.findViewById(R.id.btnNext).hasOnClickListeners());
        idle(300);
        return inscription;
    }

    /** Types the inscription, taps Next and waits for the finished note. */
    protected static void finishNote(final InscriptionActivity inscription, String text) {
        ((EditText) inscription.findViewById(R.id.inscriptionName)).setText(text);
        inscription.findViewById(R.id.btnNext).performClick();
        waitFor("the review note", () -> inscription.findViewById(R.id.inscriptionPhase2).getVisibility() == View.VISIBLE);
        idle(300);
    }
}
