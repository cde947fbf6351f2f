// Stand-in for the Android Simple Tooltip library (io.github.douglasjunior.androidSimpleTooltip),
// which is not served here: show() puts the text in a popup next to the anchor view, on the side
// the gravity names (Gravity.TOP, BOTTOM, START or END).
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {

    private final Context context;
    private final View anchorView;
    private final CharSequence text;
    private final int gravity;
    private final boolean animated;

    private SimpleTooltip(Builder builder) {
        context = builder.context;
        anchorView = builder.anchorView;
        text = builder.text;
        gravity = builder.gravity;
        animated = builder.animated;
    }

    public void show() {
        TextView content = new TextView(context);
        content.setText(text);
        content.setTextColor(Color.WHITE);
        content.setBackgroundColor(Color.DKGRAY);
        content.setPadding(16, 16, 16, 16);
        // Long texts wrap at half the window's width.
        content.measure(View.MeasureSpec.makeMeasureSpec(anchorView.getRootView().getWidth() / 2, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();

        PopupWindow popup = new PopupWindow(content, width, height);
        if (!animated) {
            popup.setAnimationStyle(0);
        }

        int[] anchor = new int[2];
        anchorView.getLocationInWindow(anchor);
        int x = anchor[0] + (anchorView.getWidth() - width) / 2;
        int y = anchor[1] + (anchorView.getHeight() - height) / 2;
        switch (Gravity.getAbsoluteGravity(gravity, anchorView.getLayoutDirection())) {
            case Gravity.TOP:
                y = anchor[1] - height;
                break;
            case Gravity.LEFT:
                x = anchor[0] - width;
                break;
            case Gravity.RIGHT:
                x = anchor[0] + anchorView.getWidth();
                break;
            default:
                y = anchor[1] + anchorView.getHeight();
                break;
        }
        popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
    }

    public static class Builder {

        private final Context context;
        private View anchorView;
        private CharSequence text;
        private int gravity = Gravity.BOTTOM;
        private boolean animated;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        /**
         * Unlike the library, whose build() throws IllegalArgumentException when no context or
         * anchor view was given, this stub builds without any check, so a missing anchor only
         * fails later when show() uses it.
         */
        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
