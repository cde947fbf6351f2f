/*
 * Robolectric test of the security-features slider reached from the inscription screen of a
 * finished note. It opens the slider, identifies the page shown by a pixel comparison of its
 * image, taps a hotspot and reads the tooltip text, swipes to the next note and leaves with the
 * back icon. The private helpers do the reading and driving. pageOnScreen picks the page aligned
 * with the pager's scroll offset, and assertShows compares bitmaps. assertTooltip reads the latest
 * popup window, and swipeRight sends a touch stream and then draws frames so the pager can settle.
 */
package com.garlerel.cyoc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.garlerel.cyoc.activity.InscriptionActivity;
import com.garlerel.cyoc.activity.SliderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SliderTest extends AppTestSupport {

    @Test
    public void securityFeaturesOpenOnTheHundredAndSwipeBackToTheFifty() {
        InscriptionActivity ins = toInscription(creatorWithPhoto(R.id.myimage7));
        finishNote(ins, "Franklin");
        ins.findViewById(R.id.securityBtn).performClick();
        // peek, unlike get, leaves the intent queued for the follow call below.
        Intent asked = shadowOf(ins).peekNextStartedActivity();
        assertEquals("6", asked.getStringExtra("SELECTED_BILL"));
        assertEquals("Review", asked.getStringExtra("LAST_ACTIVITY"));
        SliderActivity slider = follow(ins);
        ViewPager pager = slider.findViewById(R.id.sliderPager);

        // the $100 page, its fourth hotspot tells of the inkwell
        View page = pageOnScreen(pager);
        assertShows(page, R.drawable.bill_100_noface);
        // Only the $100 page shows a fourth hotspot; on the $50 page the same view is GONE.
        assertEquals(View.VISIBLE, page.findViewById(R.id.contentH4).getVisibility());
        touch(page.findViewById(R.id.centerImage4), MotionEvent.ACTION_DOWN, 5, 5);
        assertTooltip(slider, "Inside the copper-colored inkwell is a color-shifting bell");

        // a swipe to the right shows the $50, three hotspots with its own texts
        swipeRight(pager);
        page = pageOnScreen(pager);
        assertShows(page, R.drawable.bill_50_noface);
        assertEquals(View.GONE, page.findViewById(R.id.contentH4).getVisibility());
        touch(page.findViewById(R.id.centerImage3), MotionEvent.ACTION_DOWN, 5, 5);
        assertTooltip(slider, "The word FIFTY is repeated within both side borders");

        slider.findViewById(R.id.iconBack).performClick();
        assertTrue(slider.isFinishing());
    }

    /** The page the pager shows now. */
    private static View pageOnScreen(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge equals the scroll offset is the one filling the pager;
            // during a settle no page matches.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page at " + pager.getScrollX());
    }

    private static void assertShows(View page, int note) {
        // The cast assumes the page image is a BitmapDrawable.
        Bitmap shown = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.sliderImage)).getDrawable()).getBitmap();
        // sameAs compares size, config and every pixel against the resource decoded with the same
        // resources.
        assertTrue(shown.sameAs(BitmapFactory.decodeResource(page.getResources(), note)));
    }

    private static void assertTooltip(SliderActivity slider, String text) {
        assertNotNull(slider.simpleTooltip);
        PopupWindow popup = shadowOf(slider.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Only the start of the tooltip text is checked.
        assertTrue(((TextView) popup.getContentView()).getText().toString().startsWith(text));
    }

    /** A finger drawn three quarters of the way across, left to right. */
    private static void swipeRight(ViewPager pager) {
        long down = SystemClock.uptimeMillis();
        int y = pager.getHeight() / 2;
        int width = pager.getWidth();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, width / 8f, y, 0));
        // Ten moves 20 apart, each 0.075 of the width: with width 800 the finger starts at 100,
        // steps by 60 and reaches 700, the 7/8 point where ACTION_UP lands.
        for (int step = 1; step <= 10; step++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, width / 8f + step * width * 0.075f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, width * 7 / 8f, y, 0));
        // the screen draws frames while the page settles
        View screen = pager.getRootView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // ViewPager advances its settle scroll from draw through computeScroll, so forty frames
        // are drawn into an offscreen canvas with idle(50) between them.
        for (int frame = 0; frame < 40; frame++) {
            idle(50);
            screen.draw(canvas);
        }
    }
}
