/*
 * Shows seven bill images fanned out on the home screen, which the user can drag onto a drop
 * image, along with wallet and settings icons. Both onCreate and onRestart inflate the layout and
 * then run MainScreen. Its background step looks up the views into the fields. Its onPostExecute
 * builds a MainBillView and then sizes, places, reveals and rotates the bills before wiring touch
 * and drag listeners. The helper methods read fields that MainScreen fills, such as allBills,
 * mMainBillUtil and the inherited mainBillWidth, so they work only after it has run.
 */
package com.garlerel.cyoc.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.garlerel.cyoc.R;
import com.garlerel.cyoc.helpers.AppHelper;
import com.garlerel.cyoc.models.CommonData;
import com.garlerel.cyoc.utils.BillDragListenerUtil;
import com.garlerel.cyoc.utils.DragContainerUtil;
import com.garlerel.cyoc.utils.PrefManagerUtil;
import com.garlerel.cyoc.views.MainBillView;

public class MainActivity extends BaseActivity {

    // variables
    protected ImageView img1, img2, img3, img4, img5, img6, img7;
    /**
     * The drop target: it is given to both MainBillView and BillDragListenerUtil, and its width is
     * set by dropSizeForView.
     */
    public ImageView imgDrop;
    protected ImageView iconWallet, iconSettings;
    protected RelativeLayout homeContainer, textViewCYOC, topContainer, bottomContainer;
    protected TextView textCYOC;
    protected ImageView lineBorder;
    /**
     * Filled in the order img1 to img7, and that position is the index used into the MainBillView
     * pivotX, pivotY and angle arrays.
     */
    protected ImageView[] allBills;
    protected double billHeightRatio = 2.3;
    /**
     * Copied from mMainBillUtil once setupBillMainPage has run, and used only as the divisor for
     * the drop image width.
     */
    protected double divideSize;
    public MainBillView mMainBillUtil;
    /**
     * Stays null until MainScreen.onPostExecute builds it, which is why clickedBillTouchDrag
     * checks for null.
     */
    BillDragListenerUtil mBillDragListenerUtil;
    /**
     * Assigned from the view with id root, so the layout's root view must be a DragContainerUtil.
     */
    DragContainerUtil mDragContainerUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // set the view layout
        setContentView(R.layout.activity_main);
        // ask for camera and storage permissions
        askForPermissions();
        // log the screen load
        AppHelper.logEvent("bill_selection_loaded");
        // A fresh task is created on each load because an AsyncTask instance can only be executed
        // once.
        new MainScreen().execute();
    }

    public void dropSizeForView(ImageView img){
        ViewGroup.LayoutParams params = img.getLayoutParams();
        // Only the width changes and the result is truncated to an int. For example, a main bill
        // width of 900 with divideSize 3 gives 300.
        params.width = (int) (mainBillWidth / divideSize);
        img.requestLayout();
    }

    public void setDragContainerSize(){
        // The top drag container is made exactly as wide as the main bill.
        ViewGroup.LayoutParams params1 = topContainer.getLayoutParams();
        params1.width = mainBillWidth;
        topContainer.requestLayout();
    }

    public void setPivot(){
        int i = 0;
        for(ImageView img_elem1 : allBills) {
            // Each bill is placed at the pivot with the same index. The pivot arrays need at least
            // as many entries as allBills.
            img_elem1.setX(mMainBillUtil.pivotX[i]);
            img_elem1.setY(mMainBillUtil.pivotY[i]);
            i++;
        }
    }

    public void fanAnimation(){
        int i = 0;
        for(ImageView img_elem1 : allBills) {
            // The animation starts on its own on the next frame and turns each bill to its fan
            // angle over 1000 ms.
            img_elem1.animate().
                    rotation( mMainBillUtil.angle[i]).
                    setDuration(1000);
            i++;
        }
    }

    private boolean billIsClicked(ImageView img_elem1,int action ){
        // Any action other than press or release is ignored. The false return is discarded by the
        // caller.
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                mMainBillUtil.makeBillsDim(img_elem1);
                break;
            case MotionEvent.ACTION_UP:
                mMainBillUtil.makeBillsBright();
                break;
        }
        return false;
    }


    /**
     * The bill's tag is cast to CharSequence, so it must be text or null. The same tag serves as
     * both the clip label and the dragged text.
     */
    private boolean clickedBillTouchDrag(ImageView clickedImg, int action) {
        // Create a new ClipData.Item from the ImageView object's tag
        ClipData.Item item = new ClipData.Item((CharSequence)clickedImg.getTag());
        // Create a new ClipData using the tag as a label, the plain text MIME type, and
        // the already-created item. This will create a new ClipDescription object within the
        // ClipData, and set its MIME type entry to "text/plain"
        ClipData dragData = new ClipData(
                (CharSequence)clickedImg.getTag(),
                new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN },
                item);
        // Starts the drag
        if(mBillDragListenerUtil!= null){
            // The dragged bill is recorded before the drag starts, so the drag listener can tell
            // which bill is being dropped.
            mBillDragListenerUtil.draggedImage = clickedImg;
        }
        return mDragContainerUtil.startDragChild(clickedImg,dragData, clickedImg, 0);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Inflating again replaces every view, so MainScreen has to look up the fields and attach
        // the listeners anew.
        setContentView(R.layout.activity_main);
        // the newly inflated bills stay hidden until MainScreen has positioned them
        for(int billId : new int[]{R.id.myimage1, R.id.myimage2, R.id.myimage3, R.id.myimage4, R.id.myimage5, R.id.myimage6, R.id.myimage7}) {

            findViewById(billId).setVisibility(View.GONE);
        }
        new MainScreen().execute();
    }

    void askForPermissions(){
        //check if camera permission is granted
        if(PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_DENIED ||
                PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_DENIED){
            // Both permissions are requested if either one is missing, using request code 1. The
            // answer arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE} , 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only the first result, which is CAMERA for the request above, is checked. This method
        // can only set hasPermission to true.
        if(grantResults.length > 0 && grantResults[0]== PermissionChecker.PERMISSION_GRANTED){
            hasPermission = true;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class OpenWallet implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // This runs on every touch event the listener receives, and the wallet opens only when
            // hasPermission is true afterwards.
            checkPermissions(MainActivity.this);
            if (hasPermission){
                Intent i = new Intent(MainActivity.this, MyWalletActivity.class);
                startActivity(i);
                MainActivity.this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }else{
                Toast.makeText(MainActivity.this,"Please grant CAMERA and WRITE_EXTERNAL_STORAGE permissions to this app first.",Toast.LENGTH_LONG).show();
            }
            // Returning false leaves the touch unconsumed, as it does in OpenSettings.
            return false;
        }

    }

    private class OpenSettings implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Intent i = new Intent(MainActivity.this, CurrencyPreferencesActivity.class);
            startActivity(i);
            MainActivity.this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            return false;
        }

    }

    /**
     * The view lookups in doInBackground must finish before onPostExecute uses them. AsyncTask
     * guarantees that order.
     */
    private class MainScreen extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            img1 = findViewById(R.id.myimage1);
            img2 = findViewById(R.id.myimage2);
            img3 = findViewById(R.id.myimage3);
            img4 = findViewById(R.id.myimage4);
            img5 = findViewById(R.id.myimage5);
            img6 = findViewById(R.id.myimage6);
            img7 = findViewById(R.id.myimage7);
            imgDrop = findViewById(R.id.myimageDrop);
            iconWallet = findViewById(R.id.iconWallet);
            textCYOC = findViewById(R.id.textCYOC);
            lineBorder = findViewById(R.id.lineBorder);
            iconSettings = findViewById(R.id.iconSettings);
            allBills = new ImageView[]{img1,img2,img3,img4,img5,img6,img7};
            textViewCYOC = findViewById(R.id.textViewCYOC);
            homeContainer = findViewById(R.id.home_container);
            topContainer = findViewById(R.id.top_container);
            bottomContainer = findViewById(R.id.bottom_container);
            mDragContainerUtil = findViewById(R.id.root);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // This runs on every load, including after each onRestart, so temp files and prefs
            // from an earlier session are cleared before the bills are built. The creation in the
            // Singleton stays, so the note button can resume it on another note; Home and Close
            // clear it themselves.
            emptyTempDirectory();

            // reset prefs
            new PrefManagerUtil(MainActivity.this).resetPrefs();

            applyLabelFont(textCYOC);

            // setupBillMainPage must run before width and divideSize are read from the view. The
            // sizing and pivot steps then depend on those two values.
            mMainBillUtil = new MainBillView(MainActivity.this, allBills, billHeightRatio, imgDrop, isTablet, screenWidth, screenHeight);
            mMainBillUtil.setupBillMainPage();
            mainBillWidth = mMainBillUtil.width;
            divideSize = mMainBillUtil.divideSize;
            dropSizeForView(imgDrop);
            setDragContainerSize();
            setPivot();
            // The bills stay hidden until they have been sized, placed and loaded. Only then are
            // they made visible and fanned.
            mMainBillUtil.loadBills();
            for(ImageView img_elem: allBills) {
                img_elem.setVisibility(View.VISIBLE);
            }
            fanAnimation();
            // listener for bill touch: press dims, release brightens, move starts a drag
            for(final ImageView bill: allBills) {
                bill.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getActionMasked()) {
                                    case MotionEvent.ACTION_DOWN:
                                        billIsClicked(bill, event.getActionMasked());
                                        break;

                                    case MotionEvent.ACTION_UP:
                                        billIsClicked(bill, event.getActionMasked());
                                        break;

                                    case MotionEvent.ACTION_MOVE:
                                        clickedBillTouchDrag(bill, event.getActionMasked());
                                        break;
                                }
                                // Every event is consumed, so each bill keeps receiving the move
                                // and release events of its own gesture.
                                return true;
                            }
                        }
                );

            }

            // A single listener instance handles drags over both the top and the bottom
            // containers.
            mBillDragListenerUtil = new BillDragListenerUtil(MainActivity.this, imgDrop, allBills, mMainBillUtil);
            topContainer.setOnDragListener(mBillDragListenerUtil);
            bottomContainer.setOnDragListener(mBillDragListenerUtil);
            iconWallet.setOnTouchListener(new OpenWallet());
            iconSettings.setOnTouchListener(new OpenSettings());

            // check to see if wallet button should be hidden
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            // The stored key is read exactly as spelled, and it defaults to false. The layout is
            // inflated fresh on each load, so the wallet icon starts visible and is hidden only
            // while kiosk mode is on.
            CommonData.setKioskMode(sharedPrefs.getBoolean("kioskeMode",false));
            if(CommonData.getKioskMode()){
                iconWallet.setVisibility(View.GONE);
            }
        }

    }
}
