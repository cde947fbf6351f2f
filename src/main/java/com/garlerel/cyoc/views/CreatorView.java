/*
 * Turns a 1-based bill selection into a zoomed bill drawable, shows it in the given image view
 * through Picasso at the view's width, and keeps that view's bitmap. The constructor only stores
 * its arguments, and each loadBill call overwrites billUrl, billRes and billZoomedBitmap.
 */
package com.garlerel.cyoc.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garlerel.cyoc.activity.BaseActivity;
import com.squareup.picasso.Picasso;

public class CreatorView extends BaseActivity {
    private final Context mContext;
    protected String billUrl;
    protected int billRes;
    protected int[] billImages;
    public Integer billSelected;
    protected ImageView billZoomed;
    protected RelativeLayout preview;
    public Bitmap billZoomedBitmap;

    public CreatorView(Context mContext, String billUrl, int billRes,
                       int[] billImages, Integer billSelected, ImageView billZoomed,
                       RelativeLayout preview) {
        this.mContext = mContext;
        this.billUrl = billUrl;
        this.billRes = billRes;
        this.billImages = billImages;
        this.billSelected = billSelected;
        this.billZoomed = billZoomed;
        this.preview = preview;
    }

    public void loadBill() {
        // load bill img from res drawable
        billUrl = "drawable/bill_" + billImages[billSelected - 1] + "_facehole_zoom";
        // getIdentifier yields 0 when no drawable has that name.
        billRes = mContext.getResources().getIdentifier(billUrl, "drawable", mContext.getPackageName());
        billZoomed.setImageResource(billRes);
        Picasso.with(mContext)
                .load(billRes)
                .resize(billZoomed.getWidth(),0)
                .placeholder(billRes)
                .into(billZoomed);

        // The cast requires the view's current drawable to be a BitmapDrawable.
        billZoomedBitmap = ((BitmapDrawable) billZoomed.getDrawable()).getBitmap();
    }
}
