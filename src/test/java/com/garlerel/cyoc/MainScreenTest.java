/*
 * Robolectric tests that drive the main screen's fan of seven note images with simulated touches
 * and drags, then check what follows. They cover the notes' rotation, size and spread, the dimming
 * while one note is pressed, and which activity a drop starts and with what extra. They also cover
 * kiosk mode taking effect only on return, the wallet icon's permission check, and the cleanup of
 * temporary files and preferences. Each test starts with startApp from AppTestSupport and moves
 * between screens with its helpers touch, dragNote, follow and returnToFan.
 */
package com.garlerel.cyoc;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.garlerel.cyoc.activity.CreatorActivity;
import com.garlerel.cyoc.activity.CurrencyPreferencesActivity;
import com.garlerel.cyoc.activity.MainActivity;
import com.garlerel.cyoc.activity.MyWalletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest extends AppTestSupport {

    /**
     * Order matters: index i here is paired with angle[i] of the main screen's bill helper.
     */
    private static final int[] NOTES = {R.id.myimage1, R.id.myimage2, R.id.myimage3, R.id.myimage4, R.id.myimage5, R.id.myimage6, R.id.myimage7};

    @Test
    public void theNotesFanOutAndPressingOneDimsTheOthers() {
        final MainActivity main = startApp();
        Set<String> places = new HashSet<>();
        for (int i = 0; i < NOTES.length; i++) {
            final ImageView note = main.findViewById(NOTES[i]);
            final float angle = main.mMainBillUtil.angle[i];
            // The rotation is applied after start, so the test polls until it equals this note's
            // angle exactly, not merely within some tolerance.
            waitFor("note " + (i + 1) + " turned", () -> note.getRotation() == angle);
            // on this tablet-sized screen each note is 0.60 of the screen height wide
            assertEquals((int) (main.mMainBillUtil.height * 0.60), note.getWidth());
            // Positions are keyed as "x,y" strings so two notes at the same spot collapse into one
            // set entry.
            places.add(note.getX() + "," + note.getY());
        }
        // Seven distinct keys means no two notes were laid out at the same position.
        assertEquals(7, places.size());

        // The expected filters are built fresh and compared with assertEquals, so the match is by
        // color and mode rather than by instance.
        PorterDuffColorFilter dim = new PorterDuffColorFilter(Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);
        PorterDuffColorFilter bright = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        ImageView pressed = main.findViewById(R.id.myimage3);
        // Only ACTION_DOWN at (5,5) inside note 3 is sent: while it is held, that note keeps the
        // white multiply filter and the other six get the grey one.
        touch(pressed, MotionEvent.ACTION_DOWN, 5, 5);
        for (int id : NOTES) {
            assertEquals(id == R.id.myimage3 ? bright : dim, ((ImageView) main.findViewById(id)).getColorFilter());
        }
        // Lifting the finger restores the white filter on all seven, including the one pressed.
        touch(pressed, MotionEvent.ACTION_UP, 5, 5);
        for (int id : NOTES) {
            assertEquals(bright, ((ImageView) main.findViewById(id)).getColorFilter());
        }
    }

    @Test
    public void droppingTheTwentyOnTheDropAreaOpensTheCreatorOnFive() {
        MainActivity main = startApp();
        dragNote(main, R.id.myimage5, main.findViewById(R.id.myimageDrop));
        // getNextStartedActivity removes the recorded intent from the queue as it returns it.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CreatorActivity.class.getName(), started.getComponent().getClassName());
        // The extra is read as a String, so the bill is carried as the text "5", not as an int.
        assertEquals("5", started.getStringExtra("SELECTED_BILL"));
    }

    @Test
    public void droppingElsewhereOrNowherePutsTheNoteBack() {
        MainActivity main = startApp();
        // bottom_container is a real view but not the drop area, so releasing there must start
        // nothing.
        dragNote(main, R.id.myimage2, main.findViewById(R.id.bottom_container));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(View.VISIBLE, main.findViewById(R.id.myimage2).getVisibility());
        // A null target means the note is released over no view at all.
        dragNote(main, R.id.myimage3, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(View.VISIBLE, main.findViewById(R.id.myimage3).getVisibility());
    }

    @Test
    public void kioskModeSetInSettingsHidesTheWalletIconOnReturn() {
        MainActivity main = startApp();
        // The settings icon reacts to ACTION_DOWN alone; no click or ACTION_UP is sent.
        touch(main.findViewById(R.id.iconSettings), MotionEvent.ACTION_DOWN, 5, 5);
        CurrencyPreferencesActivity settings = follow(main);
        clickPreference(settings, "kioskeMode");
        clickPreference(settings, "disableSharing");
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(prefs.getBoolean("kioskeMode", false));
        assertTrue(prefs.getBoolean("disableSharing", false));
        // The preferences are stored, yet the wallet icon stays visible while the main screen has
        // not been brought back.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iconWallet).getVisibility());

        returnToFan(main);
        assertEquals(View.GONE, main.findViewById(R.id.iconWallet).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iconSettings).getVisibility());
    }

    /** Clicks the preference's row in the settings list, as a finger would. */
    private static void clickPreference(CurrencyPreferencesActivity settings, String key) {
        // If the key is not on the screen, this is null and no row is clicked.
        Preference preference = settings.getPreferenceScreen().findPreference(key);
        ListView list = settings.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by identity against the adapter's items, not by title or key.
            if (list.getItemAtPosition(i) == preference) {
                // getChildAt counts only the rows on screen, so the adapter position is shifted by
                // the first visible position to find the row's view.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
            }
        }
        idle(100);
    }

    @Test
    public void theWalletIconOpensTheWalletOnlyWithThePermissions() {
        MainActivity main = startApp();
        // Under Robolectric the requested permissions count as granted, so a single touch opens
        // the wallet.
        touch(main.findViewById(R.id.iconWallet), MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(MyWalletActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutThePermissionsTheWalletIconOnlyToasts() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The wallet icon asks the package manager, which under Robolectric grants the app every
        // permission it requests: only a package that requests none is denied them.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // With an empty list, the permission checks described above fail.
        info.requestedPermissions = new String[0];
        MainActivity main = startApp();
        // On start, the main screen first asks for the permissions, and taking that intent here
        // empties the queue for the null check after the touch.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        touch(main.findViewById(R.id.iconWallet), MotionEvent.ACTION_DOWN, 5, 5);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Please grant CAMERA and WRITE_EXTERNAL_STORAGE permissions to this app first.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachReturnToTheFanClearsTempFilesAndPrefs() throws Exception {
        MainActivity main = startApp();
        File tempDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CYOC/myCYOC");
        tempDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(tempDir, "face.jpg"))) {
            out.write(photoJpeg());
        }
        SharedPreferences prefs = app.getSharedPreferences("androidhive-welcome", Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before returnToFan runs.
        prefs.edit().putBoolean("IsFirstTimeLaunch", false).commit();

        returnToFan(main);
        assertFalse(tempDir.exists());
        // Every entry of this preferences file is removed, not only the flag set above.
        assertTrue(prefs.getAll().isEmpty());
    }
}
