/*
 * Provides a shared activity base that measures the screen once in onCreate, decides whether the
 * device counts as a tablet, and picks a label font size from that, so subclasses can read
 * screenWidth, screenHeight, isTablet and fontSize. The other helpers capture a RelativeLayout as
 * a JPEG to share it or to store it as a wallet bill, rebuild the wallet list from the files
 * stored on disk, and clear temporary images. Wallet state is kept in the static CommonData and
 * Singleton holders, so every activity built on this class sees the same bills and bitmap.
 */
package com.garlerel.cyoc.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.garlerel.cyoc.R;
import com.garlerel.cyoc.models.CommonData;
import com.garlerel.cyoc.models.Singleton;
import com.garlerel.cyoc.models.WalletItem;

import github.nisrulz.screenshott.ScreenShott;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BaseActivity extends AppCompatActivity {
    protected static final int INTERVAL = 60000;
    /**
     * Public fraction for subclasses to use when sizing a bill; nothing here reads it.
     */
    public double billSizePercentage = 0.64D;
    protected int fontSize;
    protected boolean isTablet = false;
    protected int mainBillWidth;
    protected String tempDirectory = "CYOC/myCYOC";
    protected String walletDirectory = "CYOC/myWallet";
    protected int screenWidth;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    protected int screenHeight;
    /**
     * Static, so one permission result is shared by every activity instance.
     */
    public static boolean hasPermission;
    public static final int CREATOR_RESULT_OK = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: baseLabelFontSize reads isTablet, which checkTablet sets just before
        // it.
        getScreenSize();
        checkTablet();
        baseLabelFontSize();
    }

    protected void getScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        this.screenWidth = size.x;
        this.screenHeight = size.y;
    }

    protected void checkTablet() {
        // The masked size bucket counts as a tablet when it is LARGE or bigger, so XLARGE screens
        // qualify too.
        if ((getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            Log.d("BASE_ACTIVITY", ":::::::::::::IT'S A TABLET:::::::::::");
            this.isTablet = true;
            return;
        }
        Log.d("BASE_ACTIVITY", ":::::::::::::IT'S A PHONE:::::::::::");
    }

    protected void baseLabelFontSize() {
        // The size is applied in sp by applyLabelFont: 19 sp on phones and 36 sp on tablets.
        this.fontSize = 19;
        if (this.isTablet) {
            Log.d("BASE_ACTIVITY", ":::::::::::::IT'S A TABLET:::::::::::");
            this.fontSize = 36;
        }
    }

    protected void applyLabelCustomFont(TextView customFontTextView, String customFontName) {
        // The font name is an asset path, such as "fonts/x.ttf", and a new Typeface is loaded on
        // every call.
        Typeface customFont = Typeface.createFromAsset(getAssets(), customFontName);
        customFontTextView.setTypeface(customFont);
    }

    protected void applyLabelFont(TextView customFontTextView) {
        Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/superclarendon_regular.ttf");
        customFontTextView.setTypeface(customFont);
        customFontTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.fontSize);
    }

    public Bitmap convertImageToBitmap(ImageView imageView) {
        // The view's drawable must be a BitmapDrawable; any other drawable type makes the cast
        // throw ClassCastException.
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    /**
     * Creates the public Pictures/CYOC folder when needed and names the file
     * CYOC_IMG_<yyyyMMdd_HHmmss>.jpg. The method gives null when the folder can't be made or when
     * type isn't MEDIA_TYPE_IMAGE.
     */
    protected static File getOutputMediaFile(int type) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CYOC");
        if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            if (type == MEDIA_TYPE_IMAGE) {
                return new File(mediaStorageDir.getPath() + File.separator + "CYOC_IMG_" + timeStamp + ".jpg");
            }
            return null;
        }
        Log.d("CreatorActivity", "failed to create directory");
        return null;
    }

    void deleteRecursive(File fileOrDirectory) {
        // Nothing happens for a plain file or when listing fails. Otherwise the direct entries are
        // deleted first, then the directory itself.
        if (fileOrDirectory.isDirectory() && fileOrDirectory.listFiles() != null) {
            File[] children = fileOrDirectory.listFiles();
            for (File file : children) {
                file.delete();
            }
            fileOrDirectory.delete();
        }
    }

    void emptyTempDirectory() {
        File tempDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), this.tempDirectory);
        if (tempDir.exists()) {
            deleteRecursive(tempDir);
        }
    }

    void imageActive(ImageView image) {
        // SRC_ATOP paints the colour only over the image's opaque pixels, so the icon's shape is
        // kept.
        image.setColorFilter(image.getContext().getResources().getColor(R.color.active_color), PorterDuff.Mode.SRC_ATOP);
    }

    void imageInactive(ImageView image) {
        image.setColorFilter(image.getContext().getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * The context argument isn't used; the capture comes from the ScreenShott library alone.
     */
    public Bitmap ScreenShot(RelativeLayout view, Context context) {
        return ScreenShott.getInstance().takeScreenShotOfView(view);
    }

    /**
     * Clears the shared bill data and wallet bitmap held in static holders, which other activities
     * also read.
     */
    public void destroySingltonData() {
        Singleton.getInstance().setData(null);
        CommonData.setWalletBitmap(null);
        CommonData.setWalletBitmapPath(null);
    }

    public void goIntentClearStack(Context packageContext, Class<?> cls) {
        Intent intent = new Intent(packageContext, cls);
        // the target comes up with the activities above it removed; this activity then finishes
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Gives the screen height measured in onCreate for phones and tablets alike.
     */
    int creatorImageSize() {
        if (this.isTablet) {
        }
        return this.screenHeight;
    }

    protected void dispatchClickEvent(RelativeLayout view) {
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis() + 100;
        // down and up at the view's top-left corner, 100 ms after the down time
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, 0.0f, 0.0f, 0));
    }

    // Maps the display rotation to an ActivityInfo screen orientation, taking the device's natural orientation into account.
    protected int getScreenOrientation() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Example: a phone held sideways reports ROTATION_90 with width > height, so it takes the
        // portrait-natural branch and gets LANDSCAPE. A tablet that is landscape by nature reports
        // ROTATION_90 with height > width, so it falls through below and gets PORTRAIT.
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)) {
            // natural orientation is portrait
            if (rotation == Surface.ROTATION_0) {
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            if (rotation == Surface.ROTATION_90) {
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
            if (rotation == Surface.ROTATION_180) {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
            if (rotation == Surface.ROTATION_270) {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
            Log.e("BaseActivity", "Unknown screen orientation. Defaulting to portrait.");
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        // natural orientation is landscape
        if (rotation == Surface.ROTATION_0) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        if (rotation == Surface.ROTATION_90) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        if (rotation == Surface.ROTATION_180) {
            return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }
        if (rotation == Surface.ROTATION_270) {
            return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        }
        Log.e("BaseActivity", "Unknown screen orientation. Defaulting to landscape.");
        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    public static boolean isEmulator() {
        // The result is true when any single build field matches a common emulator marker; a real
        // device that matches none of them gives false.
        if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for x86") || Build.MANUFACTURER.contains("Genymotion") || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) || "google_sdk".equals(Build.PRODUCT)) {
            return true;
        }
        return false;
    }

    public static void hideKeyboardFrom(Activity activity) {
        // Nothing happens when no view has focus.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    protected void shareBitmap(RelativeLayout myView, String pathImage, Context context) {
        try {
            // The JPEG is written to the app's external cache, under the name pathImage plus
            // ".jpg", and overwrites any earlier share with the same name.
            File file = new File(getApplicationContext().getExternalCacheDir(), pathImage + ".jpg");
            Bitmap bitmap = ScreenShott.getInstance().takeScreenShotOfView(myView);
            try {
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    // Quality 80 of 100. The stream is closed by try-with-resources before the
                    // intent is built.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                    fos.flush();
                }
                file.setReadable(true, false);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_TEXT, "From the \"Create Your Own Currency\" App \nhttps://link.example/app");
                // The URI is served by the FileProvider with the authority "com.myfileprovider".
                // If that provider's paths don't cover the cache file, this call throws, and the
                // outer catch swallows the error.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.myfileprovider", file));
                intent.setType("image/jpeg");
                startActivity(intent);
                // Recycling is safe at this point because the receiving app reads the saved file,
                // not the bitmap.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    protected boolean saveToWallet(RelativeLayout myView, String uniqueId) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), this.walletDirectory);
        // mkdirs also returns false when the folder already exists, so this message can appear on
        // a normal save.
        if (!mediaStorageDir.mkdirs()) {
            Log.d("BaseActivity", "failed to create directory");
        }
        File file = new File(mediaStorageDir.getPath() + File.separator + uniqueId + ".jpg");
        myView.setDrawingCacheEnabled(true);
        // The view is copied out of its drawing cache, so the view must already be laid out. The
        // copy lets the cache be turned off right away.
        Bitmap bitmap = Bitmap.createBitmap(myView.getDrawingCache());
        myView.setDrawingCacheEnabled(false);
        try {
            try (FileOutputStream fos = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.flush();
            }
            file.setReadable(true, false);
            // uniqueId must contain "MyWalletImage". For "MyWalletImage42" the file is
            // "MyWalletImage42.jpg", the split gives ["", "42.jpg"], and "42.jpg" becomes the
            // item's first value. Without the marker, index 1 throws an exception that this method
            // doesn't catch.
            CommonData.getWalletBills().add(new WalletItem(file.getName().split("MyWalletImage")[1], file.getPath()));
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (IOException e) {
            // a failed write is not a saved bill
            e.printStackTrace();
            return false;
        }
        return true;
    }

    protected String getBillIndex(String billDenomination) {
        char c;
        // The outer switch narrows by String.hashCode and then confirms with equals. For example
        // "10" hashes to 1567, matches, and sets c = 3.
        switch (billDenomination.hashCode()) {
            case 49:
                if (billDenomination.equals("1")) {
                    c = 0;
                    break;
                }
                c = 65535;
                break;
            case 50:
                if (billDenomination.equals("2")) {
                    c = 1;
                    break;
                }
                c = 65535;
                break;
            case 53:
                if (billDenomination.equals("5")) {
                    c = 2;
                    break;
                }
                c = 65535;
                break;
            case 1567:
                if (billDenomination.equals("10")) {
                    c = 3;
                    break;
                }
                c = 65535;
                break;
            case 1598:
                if (billDenomination.equals("20")) {
                    c = 4;
                    break;
                }
                c = 65535;
                break;
            case 1691:
                if (billDenomination.equals("50")) {
                    c = 5;
                    break;
                }
                c = 65535;
                break;
            case 48625:
                if (billDenomination.equals("100")) {
                    c = 6;
                    break;
                }
                c = 65535;
                break;
            default:
                c = 65535;
                break;
        }
        // Maps the match index to a string: "2" gives "1", "10" gives "3" and "100" gives "6". "1"
        // (c = 0) and any unlisted value (65535) both fall to the default and give "0".
        switch (c) {
            case 1:
                return "1";
            case 2:
                return "2";
            case 3:
                return "3";
            case 4:
                return "4";
            case 5:
                return "5";
            case 6:
                return "6";
            default:
                return "0";
        }
    }

    protected void checkPermissions(Context context) {
        PackageManager pm = context.getPackageManager();
        // Both storage write and camera must be granted before the shared flag turns on.
        int hasPerm = pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName());
        int hasPerm1 = pm.checkPermission(Manifest.permission.CAMERA, context.getPackageName());
        // hasPermission is only ever set to true here, never cleared.
        if (hasPerm == PackageManager.PERMISSION_GRANTED && hasPerm1 == PackageManager.PERMISSION_GRANTED) {
            hasPermission = true;
        }
    }

    protected void setupWallet() {
        // The list is reset first, then replaced by a fresh scan of the wallet folder, so bills
        // deleted from disk drop out of memory.
        CommonData.setWalletBills(null);
        CommonData.setWalletBills(getDataWallet());
    }

    protected ArrayList<WalletItem> getDataWallet() {
        ArrayList<WalletItem> walletBills = new ArrayList<>();
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), this.walletDirectory);
        if (mediaStorageDir.exists()) {
            File[] bills = mediaStorageDir.listFiles();
            if (bills != null) {
                for (File item : bills) {
                    // Integer division means a file needs at least 11 KiB (11264 bytes) to count;
                    // a 11000-byte file gives 10 and is skipped. The name check also makes sure
                    // the split below has a part after the marker.
                    if (item.isFile() && item.getName().contains("MyWalletImage") && item.length() / 1024 > 10) {
                        String path = item.getPath();
                        // The label is the text after the first "MyWalletImage", file extension
                        // included, which matches what saveToWallet stores.
                        walletBills.add(new WalletItem(item.getName().split("MyWalletImage")[1], path));
                    }
                }
            }
        }
        // An empty list, never null, when the folder is missing or can't be listed.
        return walletBills;
    }
}
