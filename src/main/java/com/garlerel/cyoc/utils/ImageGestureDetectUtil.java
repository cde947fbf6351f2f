/*
 * Lets the user drag and pinch-zoom the face image inside an ImageView by editing a Matrix shared
 * with the hosting CreatorActivity, whose faceMatrix is taken at construction and written back
 * after each event. A small mode state drives it: the first finger down snapshots the matrix and
 * starts a drag, a second finger far enough away snapshots it again and switches to zoom, and each
 * move rebuilds the transform from the snapshot. Lifting the last finger asks the activity to
 * reset and reuse its flattened image. Every event also applies the matrix to the view and stores
 * it on the Creation model's face.
 */
package com.garlerel.cyoc.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.garlerel.cyoc.activity.BaseActivity;
import com.garlerel.cyoc.activity.CreatorActivity;
import com.garlerel.cyoc.models.Creation;

public class ImageGestureDetectUtil extends BaseActivity implements View.OnTouchListener {

    private static final String TAG = "Touch";
    public Context _context;
    // These matrices will be used to scale points of the image
    private Matrix matrix;
    /**
     * Snapshot taken when a gesture starts; each move restarts from it so one event's translation
     * or scale is never stacked onto the previous one.
     */
    private Matrix savedMatrix = new Matrix();
    // The 3 states (events) which the user is trying to perform
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * NONE, DRAG or ZOOM; only DRAG and ZOOM change the matrix on a move.
     */
    private int mode = NONE;

    // these PointF objects are used to record the point(s) the user is touching
    private PointF start = new PointF();
    private PointF mid = new PointF();
    private ImageView fin;
    private Bitmap bmap;
    /**
     * Finger spacing when the second finger went down; the denominator of the zoom scale.
     */
    private float oldDist = 1f;
    private float previousRotation = 0;
    private float newRot = 0f;
    /**
     * Stays null until the first second-finger press and is never cleared afterwards; it gates the
     * rotation step in ZOOM.
     */
    private float[] lastEvent = null;
    private int scWidth;
    private int scHegiht;
    private CreatorActivity creatorActivity;
    private Creation modelCreation;

    public ImageGestureDetectUtil(Context cc, Creation creationModel, int screenWidth, int screenHeight) {
        _context = cc;
        scWidth = screenWidth;
        scHegiht = screenHeight;
        // The cast throws ClassCastException unless the context is a CreatorActivity.
        creatorActivity = (CreatorActivity) cc;
        // The activity's matrix object itself, so postTranslate and postScale below change the
        // activity's faceMatrix directly.
        matrix = creatorActivity.faceMatrix;
        modelCreation = creationModel;
    }

    /**
     * Drags, scales and rotates the image and stores the resulting matrix.
     **/
    public boolean onTouch(View v, MotionEvent event) {

        // dump touch event to log
        ImageView view = (ImageView) v;
        dumpEvent(event);

        // handle touch events here
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                Log.d(TAG, "mode=DRAG");
                mode = DRAG;
                break;
            case MotionEvent.ACTION_UP:
                // On the last finger lifting, resetToFlatten runs before useFlattenImage.
                creatorActivity.resetToFlatten();
                creatorActivity.useFlattenImage();
                mode = NONE;
                Log.d(TAG, "mode=NONE");
                break;
            // After one of two fingers lifts, moving the remaining finger does nothing until a new
            // press, because mode stays NONE.
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                Log.d(TAG, "mode=NONE");
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // At 10 px or less the second finger is ignored for zooming, leaving the mode as
                // it was (usually DRAG) and the snapshot untouched.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                }

                lastEvent = new float[4];
                lastEvent[0] = event.getX(0);
                lastEvent[1] = event.getX(1);
                lastEvent[2] = event.getY(0);
                lastEvent[3] = event.getY(1);
                previousRotation = rotation(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Example: start (100, 200), finger now at (130, 180) gives a translation of
                    // (30, -20) from the snapshot.
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY()
                            - start.y); // create the transformation in the matrix
                    // of points
                } else if (mode == ZOOM) {
                    int fingers = event.getPointerCount();
                    // Three or more fingers match neither branch, so the matrix is left unchanged
                    // for that move.
                    if (fingers == 2) {
                        float newDist = spacing(event);
                        matrix.set(savedMatrix);
                        if (newDist > 10f) {
                            // Example: fingers 200 px apart at press and 300 px now give scale 1.5
                            // about the midpoint between them.
                            float scale = newDist / oldDist;
                            matrix.postScale(scale, scale, mid.x, mid.y);
                        }
                        if (lastEvent != null) {
                            newRot = rotation(event);
                            // Both readings come from rotation, which yields 0, so r is 0 and
                            // postRotate leaves the image as it is.
                            float r = newRot - previousRotation;
                            // The pivot is the view's measured centre, using integer division.
                            matrix.postRotate(r, view.getMeasuredWidth() / 2,
                                    view.getMeasuredHeight() / 2);
                        }
                    }
                }
                break;
        }

        // display the transformation on screen
        view.setImageMatrix(matrix);
        // Written back to both the activity and the model so the transform survives beyond this
        // listener.
        creatorActivity.faceMatrix = matrix;
        modelCreation.face.mMatrix = matrix;
        // Consuming ACTION_DOWN is what keeps the following MOVE and UP events coming to this
        // listener.
        return true; // indicate event was handled
    }

    /*
     * --------------------------------------------------------------------------
     * Method: spacing Parameters: MotionEvent Returns: float Description:
     * checks the spacing between the two fingers on touch
     * ----------------------------------------------------------------------
     */

    private float spacing(MotionEvent event) {
        // Euclidean distance between pointers 0 and 1; example: dx 30 and dy 40 give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /*
     * --------------------------------------------------------------------------
     * Method: midPoint Parameters: PointF object, MotionEvent Returns: void
     * Description: calculates the midpoint between the two fingers
     * ------------------------------------------------------------------------
     */

    private void midPoint(PointF point, MotionEvent event) {
        // Example: fingers at (100, 200) and (300, 400) give a midpoint of (200, 300).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Angle between the two fingers; rotation is disabled, so this always returns 0.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return 0;
    }

    /**
     * Show an event in the LogCat view, for debugging
     **/

    private void dumpEvent(MotionEvent event) {

        // Indexed by the masked action code, so "DOWN" is code 0 and "POINTER_UP" is code 6.
        String names[] = {"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN",
                "POINTER_UP", "7?", "8?", "9?"};

        StringBuilder sb = new StringBuilder();
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;

        sb.append("event ACTION_").append(names[actionCode]);

        if (actionCode == MotionEvent.ACTION_POINTER_DOWN || actionCode == MotionEvent.ACTION_POINTER_UP) {
            // Shifting out the low action byte leaves the pointer index bits of a pointer up or
            // down event.
            sb.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
            sb.append(")");
        }

        sb.append("[");
        // Example output per pointer: "#0(pid 0)=120,340;#1(pid 1)=400,360", with coordinates
        // truncated to ints.
        for (int currPointer = 0; currPointer < event.getPointerCount(); currPointer++) {
            sb.append("#").append(currPointer);
            sb.append("(pid ").append(event.getPointerId(currPointer));
            sb.append(")=").append((int) event.getX(currPointer));
            sb.append(",").append((int) event.getY(currPointer));
            if (currPointer + 1 < event.getPointerCount())
                sb.append(";");
        }

        sb.append("]");
        Log.d(TAG, sb.toString());
    }

}
