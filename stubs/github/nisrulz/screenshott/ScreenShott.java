// Stand-in for the ScreenShott screenshot library (github.nisrulz.screenshott), which is not
// served here: it draws a view into a new bitmap of the view's size.
package github.nisrulz.screenshott;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ScreenShott {

    private static final ScreenShott instance = new ScreenShott();

    private ScreenShott() {
    }

    public static ScreenShott getInstance() {
        return instance;
    }

    public Bitmap takeScreenShotOfView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
