/*
 * Robolectric tests that write JPEG notes into the public Pictures/CYOC/myWallet folder, open the
 * wallet from the main screen and check its grid, its empty text, the close icon and the details
 * screen for a tapped note. Each test saves its files before calling openWallet(). openWallet()
 * then waits until the spinner is no longer visible. Because the thumbnails may still be loading
 * after that, the grid is polled through shows() until each expected cell has a drawable.
 */
package com.garlerel.cyoc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlerel.cyoc.activity.MainActivity;
import com.garlerel.cyoc.activity.MyWalletActivity;
import com.garlerel.cyoc.activity.WalletDetailsActivity;
import com.garlerel.cyoc.adapters.WalletAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The wallet, opened in a fresh process state (AppTestSupport resets CommonData), with notes that an
 * earlier run saved under Pictures/CYOC/myWallet as the app saves them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletTest extends AppTestSupport {

    @Test
    public void notesSavedBeforeARestartShowInAThreeColumnGrid() throws Exception {
        saveNote("MyWalletImage_20240501_101500.jpg", photoJpeg());
        saveNote("MyWalletImage_20240501_102000.jpg", smallerPhotoJpeg());
        // too small to be a saved note, and a picture that is not a wallet note: neither shows
        saveNote("MyWalletImage_20240501_103000.jpg", new byte[4000]);
        saveNote("CYOC_IMG_20240501_104000.jpg", photoJpeg());

        MyWalletActivity wallet = openWallet();
        final RecyclerView grid = wallet.findViewById(R.id.gridView);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Of the four files saved above, only the two full-size MyWalletImage notes count, so 4
        // saved files give 2 items.
        assertEquals(2, grid.getAdapter().getItemCount());
        // The item count can already be 2 before the thumbnails arrive, so this polls until both
        // cells hold a drawable.
        waitFor("both notes in the grid", () -> shows(grid, 0) && shows(grid, 1));
        assertEquals(View.GONE, wallet.findViewById(R.id.noDataInWalletText).getVisibility());

        // Only an ACTION_DOWN at (5,5) inside the icon is sent, with no up event; the test expects
        // that alone to finish the wallet.
        touch(wallet.findViewById(R.id.iconClose), MotionEvent.ACTION_DOWN, 5, 5);
        assertTrue(wallet.isFinishing());
    }

    @Test
    public void anEmptyWalletShowsItsEmptyText() {
        MyWalletActivity wallet = openWallet();
        // No note is saved in this test, so the adapter must be empty and the empty text visible
        // instead of hidden.
        assertEquals(0, ((RecyclerView) wallet.findViewById(R.id.gridView)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.noDataInWalletText).getVisibility());
    }

    @Test
    public void tappingTheSecondNoteShowsThatImage() throws Exception {
        saveNote("MyWalletImage_20240501_101500.jpg", photoJpeg());
        saveNote("MyWalletImage_20240501_102000.jpg", smallerPhotoJpeg());
        MyWalletActivity wallet = openWallet();
        final RecyclerView grid = wallet.findViewById(R.id.gridView);
        waitFor("the second note in the grid", () -> shows(grid, 1));
        // The item's title is passed to decodeFile below, so the test relies on it holding the
        // saved note's file path.
        String second = ((WalletAdapter) grid.getAdapter()).getItem(1).getTitle();

        tap(grid.findViewHolderForAdapterPosition(1).itemView);
        // Lets the tap be processed before follow(wallet) is called.
        idle(100);
        WalletDetailsActivity details = follow(wallet);
        Bitmap shown = ((BitmapDrawable) ((ImageView) details.findViewById(R.id.walletImage)).getDrawable()).getBitmap();
        BitmapFactory.Options saved = new BitmapFactory.Options();
        // With inJustDecodeBounds only the file's width and height are read into saved, and no
        // pixels are decoded; matching them against the shown bitmap tells the two notes apart by
        // size.
        saved.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(second, saved);
        assertEquals(saved.outWidth, shown.getWidth());
        assertEquals(saved.outHeight, shown.getHeight());

        tap(details.findViewById(R.id.iconClose));
        idle(100);
        assertTrue(details.isFinishing());
        // Closing the details screen finishes only that screen; the wallet underneath stays open.
        assertFalse(wallet.isFinishing());
    }

    /** Starts the app and touches the wallet icon; waits until the grid is ready. */
    private MyWalletActivity openWallet() {
        MainActivity main = startApp();
        touch(main.findViewById(R.id.iconWallet), MotionEvent.ACTION_DOWN, 5, 5);
        final MyWalletActivity wallet = follow(main);
        // The grid is only checked once the spinner is no longer visible.
        waitFor("the wallet grid", () -> wallet.findViewById(R.id.spinner).getVisibility() != View.VISIBLE);
        return wallet;
    }

    private static boolean shows(RecyclerView grid, int position) {
        RecyclerView.ViewHolder cell = grid.findViewHolderForAdapterPosition(position);
        // A cell that is not laid out gives null, and one whose image has no drawable yet counts
        // as not shown.
        return cell != null && ((WalletAdapter.ViewHolder) cell).image.getDrawable() != null;
    }

    private static void saveNote(String name, byte[] jpeg) throws Exception {
        // mkdirs creates the folder and any missing parents, and its result is ignored when they
        // already exist; FileOutputStream replaces a file of the same name.
        File wallet = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CYOC/myWallet");
        wallet.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(wallet, name))) {
            out.write(jpeg);
        }
    }

    /** The photo at another size, so the two saved notes can be told apart. */
    private static byte[] smallerPhotoJpeg() {
        byte[] photo = photoJpeg();
        Bitmap full = BitmapFactory.decodeByteArray(photo, 0, photo.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The photo is scaled to 480 by 360 with filtering and written back as JPEG at quality 90.
        Bitmap.createScaledBitmap(full, 480, 360, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
