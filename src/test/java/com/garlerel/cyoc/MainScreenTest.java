package com.garlerel.cyoc;

import android.content.Intent;
import android.view.View;

import com.garlerel.cyoc.activity.CreatorActivity;
import com.garlerel.cyoc.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest extends AppTestSupport {

    @Test
    public void droppingTheTwentyOnTheDropAreaOpensTheCreatorOnFive() {
        MainActivity main = startApp();
        dragNote(main, R.id.myimage5, main.findViewById(R.id.myimageDrop));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CreatorActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("5", started.getStringExtra("SELECTED_BILL"));
    }

    @Test
    public void droppingElsewhereOrNowherePutsTheNoteBack() {
        MainActivity main = startApp();
        dragNote(main, R.id.myimage2, main.findViewById(R.id.bottom_container));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(View.VISIBLE, main.findViewById(R.id.myimage2).getVisibility());
        dragNote(main, R.id.myimage3, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(View.VISIBLE, main.findViewById(R.id.myimage3).getVisibility());
    }
}
