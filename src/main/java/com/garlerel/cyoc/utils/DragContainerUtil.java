package com.garlerel.cyoc.utils;

import android.content.ClipData;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Root layout of the screens that drag views around; it starts the platform drag of a child.
 */
public class DragContainerUtil extends RelativeLayout {

    public DragContainerUtil(Context context) {
        super(context);
    }

    public DragContainerUtil(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // start dragging the child, with a shadow that looks like the child itself
    public boolean startDragChild(View child, ClipData data, Object localState, int flags) {
        return child.startDragAndDrop(data, new View.DragShadowBuilder(child), localState, flags);
    }
}
