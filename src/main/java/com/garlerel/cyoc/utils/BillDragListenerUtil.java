package com.garlerel.cyoc.utils;

import android.content.Intent;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;

import com.garlerel.cyoc.R;
import com.garlerel.cyoc.activity.CreatorActivity;
import com.garlerel.cyoc.activity.MainActivity;
import com.garlerel.cyoc.views.MainBillView;

/**
 * Drag listener shared by the top (drop area) and bottom (bill fan) containers of the main screen.
 * A bill dropped on the top container opens the creator for that bill.
 */
public class BillDragListenerUtil implements View.OnDragListener {

    private MainActivity activity;
    private ImageView[] allBills;
    private MainBillView mainBillView;
    // set by MainActivity before each drag starts
    public ImageView draggedImage;

    public BillDragListenerUtil(MainActivity activity, ImageView imgDrop, ImageView[] allBills, MainBillView mainBillView) {
        this.activity = activity;
        this.allBills = allBills;
        this.mainBillView = mainBillView;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // hide the bill while its shadow moves
                draggedImage.setVisibility(View.INVISIBLE);
                // true so this container receives the drop
                return true;
            case DragEvent.ACTION_DROP:
                if (v.getId() == R.id.top_container) {
                    openCreator();
                } else {
                    putBillBack();
                }
                return true;
            case DragEvent.ACTION_DRAG_ENDED:
                // no drop at all: the bill goes back into the fan
                if (!event.getResult()) {
                    putBillBack();
                }
                return true;
        }
        return true;
    }

    // open the creator with the 1-based number of the dragged bill
    private void openCreator() {
        int billNumber = 0;
        for (int i = 0; i < allBills.length; i++) {
            if (allBills[i] == draggedImage) {
                billNumber = i + 1;
            }
        }
        Intent i = new Intent(activity, CreatorActivity.class);
        i.putExtra("SELECTED_BILL", String.valueOf(billNumber));
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void putBillBack() {
        draggedImage.setVisibility(View.VISIBLE);
        mainBillView.makeBillsBright();
    }
}
