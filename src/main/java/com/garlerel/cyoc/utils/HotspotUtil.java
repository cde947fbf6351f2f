/*
 * Positions the tappable hotspots on one bill's slider page and attaches a tooltip to each. The
 * constructor only wires touch listeners onto the hotspot images; setHotspotMargins must be called
 * separately to make the hotspot containers visible, place them by margins worked out as fractions
 * of the screen width, and then start their ripple animations. The stored position picks one of
 * seven layouts (0 to 6), and only 6 uses a fourth hotspot in every step. A touch builds a tooltip
 * whose text and gravity come from HotspotTooltipUtil for that bill and hotspot, and stores it on
 * the hosting SliderActivity.
 */
package com.garlerel.cyoc.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garlerel.cyoc.R;
import com.garlerel.cyoc.activity.SliderActivity;
import com.skyfishjy.library.RippleBackground;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

// setting hotspots on the slider view passed in

public class HotspotUtil {

    /**
     * Screen width in pixels; every margin, horizontal or vertical, is scaled from this one value.
     */
    private int width;
    private int height;
    /**
     * Bill number; selects the margin layout and whether the fourth hotspot is used.
     */
    private int position;
    private View view;
    private Context context;
    private ImageView imageViewH1;
    private ImageView imageViewH2;
    private ImageView imageViewH3;
    private ImageView imageViewH4;
    /**
     * The same object as context after the cast; the current tooltip is stored on its
     * simpleTooltip field.
     */
    private SliderActivity sliderActivity;
    private RelativeLayout contentH1;
    private RelativeLayout contentH2;
    private RelativeLayout contentH3;
    private RelativeLayout contentH4;
    private RelativeLayout rootView;
    /**
     * Chooses between the tablet and phone fractions in the layouts for positions 3 and 5.
     */
    private boolean isTablet;

    public HotspotUtil(int billNumber, int width, int height, View sliderView, Context context, RelativeLayout rootView, boolean isTablet) {
        position = billNumber;
        this.width = width;
        this.height = height;
        view = sliderView;
        this.context = context;
        this.rootView = rootView;
        // The cast throws ClassCastException unless the context is a SliderActivity.
        sliderActivity = (SliderActivity) context;
        this.isTablet = isTablet;

        // Only the listeners are attached here; margins and ripples wait for setHotspotMargins.
        setHotspot();
    }

    /**
     * Set the hotspots onto the slider view using the screen width and
     * a fixed percentage per bill.
     **/

    public void setHotspotMargins() {

        /** Reference to all of the hotspots **/
        contentH1 = view.findViewById(R.id.contentH1);
        contentH2 = view.findViewById(R.id.contentH2);
        contentH3 = view.findViewById(R.id.contentH3);
        // Shown here whatever the position; a position outside 0 to 6 matches no branch below, so
        // these keep their layout-defined placement but are still shown and rippled.
        contentH1.setVisibility(View.VISIBLE);
        contentH2.setVisibility(View.VISIBLE);
        contentH3.setVisibility(View.VISIBLE);

        /** Setting the margin positions on the hotspots based on the billNumber passed in **/

        if (position == 0) {
            applyMargins(contentH1, 0.19 * width, 0.50 * width, 0.06 * width, 0.03 * width, width);
            applyMargins(contentH2, 0.02 * width, 0.64 * width, 0 * width, 0.21 * width, width);
            applyMargins(contentH3, 0.58 * width, 0 * width, 0.02 * width, 0.06 * width, width);
        }

        if (position == 1) {
            applyMargins(contentH1, 0.23 * width, 0.50 * width, 0.10 * width, 0 * width, width);
            applyMargins(contentH2, 0.38 * width, 0 * width, 0.20 * width, 0 * width, width);
            applyMargins(contentH3, 0.60 * width, 0 * width, 0.02 * width, 0.26 * width, width);
        }

        if (position == 2) {
            applyMargins(contentH1, 0.01 * width, 0.70 * width, 0.10 * width, 0.10 * width, width);
            applyMargins(contentH2, 0.11 * width, 0 * width, 0.20 * width, 0 * width, width);
            applyMargins(contentH3, 0.23 * width, 0 * width, 0.02 * width, 0 * width, width);
        }

        if (position == 3) {
            // Right margin is 0.80 of the width on a tablet, 0.77 otherwise; at width 1000 that is
            // 800 or 770.
            applyMargins(contentH1, 0.00 * width, (isTablet ? .80 : .77) * width, 0.10 * width, 0.1 * width, width);
            applyMargins(contentH2, 0.00 * width, 0.45 * width, 0.20 * width, 0.25 * width, width);
            applyMargins(contentH3, 0.55 * width, 0.00 * width, 0.02 * width, 0.00 * width, width);
        }

        if (position == 4) {
            applyMargins(contentH1, 0 * width, 0.70 * width, 0.10 * width, 0.10 * width, width);
            applyMargins(contentH2, 0 * width, 0.44 * width, 0.20 * width, 0 * width, width);
            applyMargins(contentH3, 0.62 * width, 0 * width, 0.02 * width, 0.20 * width, width);
        }

        if (position == 5) {
            applyMargins(contentH1, 0 * width, 0.40 * width, 0.10 * width, 0.12 * width, width);
            applyMargins(contentH2, 0 * width, 0.10 * width, 0.00 * width, 0.30 * width, width);
            applyMargins(contentH3, (isTablet? 0.80 : 0.77) * width, 0 * width, 0 * width, 0.00 * width, width);
        }

        if (position == 6) {
            // The fourth container is looked up, shown and placed only for bill 6.
            RelativeLayout hotspotFour = view.findViewById(R.id.contentH4);
            hotspotFour.setVisibility(View.VISIBLE);
            applyMargins(contentH1, 0 * width, 0.6 * width, 0.30 * width, 0.01 * width, width);
            applyMargins(contentH2, 0.16 * width, 0.1 * width, 0.22 * width, 0 * width, width);
            applyMargins(contentH3, 0.3 * width, 0.1 * width, 0 * width, 0 * width, width);
            applyMargins(hotspotFour, 0.35 * width, 0.1 * width, 0 * width, 0.2 * width, width);
        }

        // Runs after placement so the ripples play on the positioned containers.
        startRippleAnimation();
    }

    /**
     * Setting the margins of a hotspot invisible button onto the view per WIDTH of screen.
     **/

    private void applyMargins(RelativeLayout toProcess, double leftMargin, double rightMargin, double bottomMargin, double topMargin, int width) {
        // Each container fills its parent minus its margins, so the four margins alone define its
        // rectangle.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Arguments arrive as left, right, bottom, top but setMargins takes left, top, right,
        // bottom, hence the reordering; the int casts truncate, so 0.19 × 1079 = 205.01 becomes
        // 205.
        params.setMargins((int) leftMargin, (int) topMargin, (int) rightMargin, (int) bottomMargin);
        toProcess.setLayoutParams(params);
    }

    /**
     * Attaching a touch listener to each hotspot image.
     **/

    private void setHotspot() {
        imageViewH1 = view.findViewById(R.id.centerImage1);
        imageViewH2 = view.findViewById(R.id.centerImage2);
        imageViewH3 = view.findViewById(R.id.centerImage3);

        // The third argument is the zero-based hotspot index handed to HotspotTooltipUtil.
        imageViewH1.setOnTouchListener(new TooltipListener(R.id.centerImage1, position, 0));
        imageViewH2.setOnTouchListener(new TooltipListener(R.id.centerImage2, position, 1));
        imageViewH3.setOnTouchListener(new TooltipListener(R.id.centerImage3, position, 2));

        // Mirrors the fourth-hotspot rule in setHotspotMargins and startRippleAnimation.
        if (position == 6) {
            imageViewH4 = view.findViewById(R.id.centerImage4);
            imageViewH4.setOnTouchListener(new TooltipListener(R.id.centerImage4, position, 3));
        }
    }

    /**
     * Tooltip popup when hotspot is pressed.
     **/

    public class TooltipListener implements View.OnTouchListener {

        private int mId;
        private int billNumber;
        private int hotspotNumber;

        TooltipListener(int id, int position, int hotspot) {
            mId = id;
            billNumber = position;
            hotspotNumber = hotspot;
        }

        @Override
        public boolean onTouch(View v, MotionEvent m) {
            // v is the touched image itself, so looking up its own id returns that view as the
            // anchor.
            ImageView hpPressed = v.findViewById(mId);
            HotspotTooltipUtil tooltipUtil = new HotspotTooltipUtil();

            // show a tooltip
            sliderActivity.simpleTooltip = new SimpleTooltip.Builder(context).anchorView(hpPressed)
                    .text(tooltipUtil.tooltipText(billNumber, hotspotNumber))
                    .gravity(tooltipUtil.tooltipPosition(billNumber, hotspotNumber)).animated(false).build();
            // A new tooltip is built, stored on the activity and shown for every touch event
            // delivered, not only the initial press.
            sliderActivity.simpleTooltip.show();
            // Returning false leaves the event unconsumed.
            return false;
        }
    }

    /**
     * Kick off the ripple animation.
     **/

    private void startRippleAnimation() {
        // The same containers positioned in setHotspotMargins are looked up here as
        // RippleBackground views.
        RippleBackground rippleOne = view.findViewById(R.id.contentH1);
        RippleBackground rippleTwo = view.findViewById(R.id.contentH2);
        RippleBackground rippleThree = view.findViewById(R.id.contentH3);

        rippleOne.startRippleAnimation();
        rippleTwo.startRippleAnimation();
        rippleThree.startRippleAnimation();

        // The fourth ripple starts only on bill 6, where that container was made visible.
        if (position == 6) {
            RippleBackground rippleFour = view.findViewById(R.id.contentH4);
            rippleFour.startRippleAnimation();
        }
    }
}
