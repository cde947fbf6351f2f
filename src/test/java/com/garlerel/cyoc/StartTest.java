/*
 * Robolectric tests of startup: the main screen shows all seven notes with their images set, the
 * drop area and the wallet icon. Analytics is set up, and a logged event appears as a debug entry
 * under the "FA: " tag.
 */
package com.garlerel.cyoc;

import android.util.Log;
import android.view.View;

import com.garlerel.cyoc.activity.MainActivity;
import com.garlerel.cyoc.helpers.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestSupport {

    @Test
    public void appStartsToTheFanOfSevenNotes() {
        MainActivity main = startApp();
        int[] notes = {R.id.myimage1, R.id.myimage2, R.id.myimage3, R.id.myimage4, R.id.myimage5, R.id.myimage6, R.id.myimage7};
        for (int id : notes) {
            View note = main.findViewById(id);
            assertEquals(View.VISIBLE, note.getVisibility());
            // A non-null drawable shows each note's image has been loaded by the time startApp
            // returns.
            assertNotNull("note image loaded", ((android.widget.ImageView) note).getDrawable());
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.myimageDrop).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iconWallet).getVisibility());
    }

    @Test
    public void analyticsIsSetUpAndEventsReachTheLog() {
        startApp();
        assertNotNull(CurrencyApplication.mFirebaseAnalytics);
        // Clearing first keeps entries from startup from satisfying the check.
        ShadowLog.clear();
        AppHelper.logEventWithParams("creation_loaded_test", "ui_action", "tap");
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA: ")) {
            // Any debug entry whose message is exactly the event name makes logged true; other
            // entries leave it unchanged.
            logged |= item.type == Log.DEBUG && item.msg.equals("creation_loaded_test");
        }
        assertTrue(logged);
    }
}
