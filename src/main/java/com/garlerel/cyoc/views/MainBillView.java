/*
 * Sizes, loads and highlights a row of bill image views on the main screen, with a rotation pivot
 * and angle for each of seven bills. The constructor derives the pivots from the given width and
 * height. setupBillMainPage then reads the screen size through the context, which must be a
 * MainActivity, and sets each bill's width and the drop divisor. loadBills depends on height,
 * which stays 0 until getBillSize has run, so setup comes first. makeBillsDim and makeBillsBright
 * switch a multiply filter to spotlight one bill.
 */
package com.garlerel.cyoc.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garlerel.cyoc.activity.BaseActivity;
import com.garlerel.cyoc.activity.MainActivity;
import com.squareup.picasso.Picasso;

public class MainBillView extends BaseActivity {

    private final Context mContext;
    public ImageView imgDrop;
    public int width;
    public int height;
    public double billHeightRatio = 2.3;
    /**
     * pivotX, pivotY, angle and billImages run in parallel, so index i belongs to the i-th entry
     * of allBills.
     */
    public int[] pivotX = {0, 0, 0, 0, 0, 0, 0};
    public int[] pivotY = {0, 0, 0, 0, 0, 0, 0};
    public int[] angle = {-95, -82, -67, -50, -40, -30, -15};
    public int[] billImages = {1, 2, 5, 10, 20, 50, 100};
    public ImageView[] allBills;
    public double divideSize;
    private boolean isTablet;
    int w;
    int h;

    public MainBillView(
            Context mContext,
            ImageView[] allBills,
            double billHeightRatio,
            ImageView imgDrop,
            boolean isTablet,
            int w,
            int h) {
        this.mContext = mContext;
        // initial width & height
        this.w = w;
        this.h = h;
        this.allBills = allBills;
        this.billHeightRatio = billHeightRatio;
        this.imgDrop = imgDrop;
        this.isTablet = isTablet;
        // setting pivots of animations
        this.pivotX[0] = (int) (w * (-0.18f));
        this.pivotX[1] = (int) (w * (-0.13f));
        this.pivotX[2] = (int) (w * (-0.09f));
        this.pivotX[3] = (int) (w * (-0.07f));
        this.pivotX[4] = (int) (w * (-0.04f));
        this.pivotX[5] = (int) (w * (-0.02f));
        this.pivotX[6] = (int) (w * (-0.02f));
        this.pivotY[0] = (int) (h * (-0.06f));
        this.pivotY[1] = (int) (h * (-0.1f));
        this.pivotY[2] = (int) (h * (-0.11f));
        this.pivotY[3] = (int) (h * (-0.1f));
        this.pivotY[4] = (int) (h * (-0.06f));
        this.pivotY[5] = (int) (h * (0.00f));
        this.pivotY[6] = (int) (h * (0.05f));
        this.imgDrop = imgDrop;
    }

    // setting main page for bills
    public void setupBillMainPage() {
        // size the bills from the screen height
        billSizeForView();
        // setting the size divisor of drop
        dropSizeForView();
    }

    public int getBillSize() {
        // get display size
        Display display = ((MainActivity) mContext).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
        return height;
    }

    /**
     * Despite its name it returns the screen height; it sets billSizePercentage to 0.60 only on
     * tablets and otherwise leaves the inherited value.
     */
    public double setBillSizePercentage() {
        if (isTablet) {
            billSizePercentage = 0.60;
        }
        return getBillSize();
    }

    public void billSizeForView() {
        // set each bill's width from the screen height
        setBillSizePercentage();
        for (ImageView bill : allBills) {
            ViewGroup.LayoutParams layoutParams = bill.getLayoutParams();
            // The width comes from the screen height; a height of 1920 gives 1228 (0.64), or 1152
            // on a tablet (0.60).
            layoutParams.width = (int) (height * billSizePercentage);
            bill.requestLayout();
        }
    }


    public void loadBills() {
        int i = 0;
        // load all bills from drawable/res
        for (ImageView bill : allBills) {
            String billUrl = "drawable/bill_" + billImages[i] + "_noface";
            int billRes = mContext.getResources().getIdentifier(billUrl, "drawable", mContext.getPackageName());

            Picasso.with(mContext)
                    .load(billRes)
                    .resize((int) (height * (0.85)), 0)
                    .onlyScaleDown()
                    .into(bill);

            i++;
        }
    }

    public void dropSizeForView() {
        // setting the size divisor of a drop
        divideSize = 5.0;
        // Tablets get the smaller divisor, 3.5 instead of 5.0.
        if (isTablet) divideSize = 3.5;
    }

    // make bills dim except for the focus one.
    public void makeBillsDim(ImageView focus) {
        // Multiplying by white leaves colours unchanged and so clears any earlier dimming, while
        // gray 123 scales each channel to about 48%.
        focus.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        focus.bringToFront();
        for (ImageView bill : allBills) {
            // Bills are compared by view id, so any bill sharing the focus id also stays undimmed.
            if (focus.getId() != bill.getId())
                bill.setColorFilter(Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);
        }
    }

    public void makeBillsBright() {
        for (ImageView bill : allBills) {
            // Each bill is brought to front in array order, so the last bill ends up on top.
            bill.bringToFront();
            bill.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        }
    }
}
