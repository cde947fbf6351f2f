package com.garlerel.cyoc.utils;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.garlerel.cyoc.activity.CreatorActivity;
import com.garlerel.cyoc.models.Accessory;
import com.garlerel.cyoc.models.Creation;

/**
 * Moves an accessory view with the finger and keeps its new place on the accessory.
 */
public class AccessoryDragListenerUtil implements View.OnTouchListener {

    private CreatorActivity activity;
    private Accessory accessory;
    // distance from the finger to the view's top-left corner, taken on ACTION_DOWN
    private float dX;
    private float dY;

    public AccessoryDragListenerUtil(CreatorActivity activity, Creation creation, Accessory accessory, DragContainerUtil container, int screenWidth, int screenHeight) {
        this.activity = activity;
        this.accessory = accessory;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // show the separate images while the accessory moves
                activity.resetToSplitImages();
                // raw coordinates stay steady while the view itself moves
                dX = v.getX() - event.getRawX();
                dY = v.getY() - event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                v.setX(event.getRawX() + dX);
                v.setY(event.getRawY() + dY);
                break;
            case MotionEvent.ACTION_UP:
                // keep the place: initialOffset is reused when the creation is resumed, and
                // leftTopMargin (the move from initialPosition) is read by the review screen
                accessory.initialOffset = new Point((int) v.getX(), (int) v.getY());
                accessory.leftTopMargin = new PointF(v.getX() - accessory.initialPosition.x, v.getY() - accessory.initialPosition.y);
                activity.useFlattenImageWithAccessories();
                break;
        }
        return true;
    }
}
