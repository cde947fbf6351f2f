package com.garlerel.cyoc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.garlerel.cyoc.activity.CreatorActivity;
import com.garlerel.cyoc.activity.InscriptionActivity;
import com.garlerel.cyoc.activity.MainActivity;
import com.garlerel.cyoc.models.Creation;
import com.garlerel.cyoc.models.Singleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchReviewTest extends AppTestSupport {

    @Test
    public void scratch() throws Exception {
        MainActivity main = startApp();
        dragNote(main, R.id.myimage5, main.findViewById(R.id.myimageDrop));
        final CreatorActivity creator = follow(main);
        waitFor("creator setup", () -> creator.findViewById(R.id.iconGalleryImg).hasOnClickListeners());
        creator.findViewById(R.id.iconGalleryImg).performClick();
        Intent pick = shadowOf(creator).getNextStartedActivityForResult().intent;
        shadowOf(creator).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photoFile())));
        waitFor("face", () -> creator.findViewById(R.id.btnCamAfterContainer).getVisibility() == View.VISIBLE);
        idle(300);
        creator.findViewById(R.id.btnNext).performClick();
        idle(300);
        creator.findViewById(R.id.effectsG1).performClick();
        idle(300);
        creator.findViewById(R.id.effectsB1).performClick();
        idle(300);
        creator.findViewById(R.id.iconColors).performClick();
        creator.findViewById(R.id.ColorsGreen).performClick();
        idle(300);
        creator.findViewById(R.id.btnInscription).performClick();
        final InscriptionActivity ins = follow(creator);
        idle(300);
        EditText name = ins.findViewById(R.id.inscriptionName);
        System.out.println("SCRATCH size before " + name.getTextSize());
        name.setText("In Code We Trust");
        idle(100);
        System.out.println("SCRATCH size after " + name.getTextSize());
        ins.findViewById(R.id.btnNext).performClick();
        waitFor("review", () -> ins.findViewById(R.id.inscriptionPhase2).getVisibility() == View.VISIBLE);
        idle(300);
        Creation c = Singleton.getInstance().getData();
        System.out.println("SCRATCH billSize " + c.bill.billSize + " face " + c.face.mWidth + "x" + c.face.mHeight + " at " + c.face.mPoint);
        View bill = ins.findViewById(R.id.billImage);
        System.out.println("SCRATCH billImage " + bill.getX() + "," + bill.getY() + " " + bill.getWidth() + "x" + bill.getHeight());
        View sel = ins.findViewById(R.id.selectedImage);
        System.out.println("SCRATCH selected " + sel.getX() + "," + sel.getY() + " " + sel.getWidth() + "x" + sel.getHeight());
        for (int id : new int[]{R.id.glasses_1, R.id.beard_1}) {
            View a = ins.findViewById(id);
            System.out.println("SCRATCH acc " + (a == null ? null : a.getX() + "," + a.getY() + " " + a.getWidth() + "x" + a.getHeight()));
        }
        Bitmap flat = ((BitmapDrawable) ((ImageView) ins.findViewById(R.id.flattenImage)).getDrawable()).getBitmap();
        try (FileOutputStream out = new FileOutputStream("/tmp/review.png")) {
            flat.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        View cz = creator.findViewById(R.id.billZoomed);
        Bitmap shot = Bitmap.createBitmap(creator.getWindow().getDecorView().getWidth(), creator.getWindow().getDecorView().getHeight(), Bitmap.Config.ARGB_8888);
        creator.getWindow().getDecorView().draw(new android.graphics.Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("/tmp/creator.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
