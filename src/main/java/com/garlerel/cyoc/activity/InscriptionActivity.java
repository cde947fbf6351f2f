/*
 * Lets the user type an inscription for the bill being created, then builds a review of the
 * finished bill: the face image, accessories, the inscription text, filters and tints, all
 * flattened into one bitmap that can be shared, saved to the wallet or followed by the security
 * screen. onCreate starts InscriptionScreen, which binds the views and wires every handler; the
 * Next button stores the text and calls setInscriptionImage, which chains posted runnables so each
 * step runs after the previous layout pass. The Creation from Singleton, the static
 * textInscription read by adjustTextSize, and the spinner's visibility, used as a busy flag that
 * gates the buttons, are shared across these steps. In kiosk mode an idle timer, restarted on
 * every interaction, returns to MainActivity and discards the creation.
 */
package com.garlerel.cyoc.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garlerel.cyoc.R;
import com.garlerel.cyoc.extensions.UIImageEx;
import com.garlerel.cyoc.helpers.AppHelper;
import com.garlerel.cyoc.models.Accessory;
import com.garlerel.cyoc.models.CommonData;
import com.garlerel.cyoc.models.Creation;
import com.garlerel.cyoc.models.Singleton;
import com.garlerel.cyoc.utils.ReviewBillUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InscriptionActivity extends BaseActivity {
    static final String TAG = "InscriptionActivity";
    /**
     * Sample string that adjustTextSize measures to get a per-character width; it starts as ten
     * capital Os and is replaced by the typed inscription when Next is tapped, so it is shared
     * across all instances.
     */
    private static String textInscription = "OOOOOOOOOO";
    RelativeLayout inscriptionPhase1, inscriptionPhase2, selectedImageContainer, billImageWrapper, flattenImageWrapper, flattenImageContainer, inscriptionTextWrapper, inscriptMidCont, imageOnlyContainer, billOnlyContainer;
    ImageView selectedImage, flattenImage, billImage;
    ProgressBar spinner;
    Creation modelCreation;
    ImageView mIconBack;
    TextView mBtnNext, inscriptionText;
    EditText mInscriptionName;
    ImageView homeBtn, editBtn, walletbtn, securityBtn, shareBtn;
    /**
     * The default is the EditText's size ceiling in sp; fitToWidthEditText allows sizes down to
     * half of it.
     */
    float defaultEditTextSize, changedEditTextSize;
    float matrixWidth, matrixHeight;
    /**
     * The handler and runnable exist only when kiosk mode was on in onCreate, which is why onPause
     * and onResume check the handler for null.
     */
    Handler handler;
    Runnable kioskRunnable;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inscription);

        AppHelper.logEvent("inscription_view_loaded");
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The kiosk flag is read from default shared preferences under the key "kioskeMode" and
        // copied into CommonData, which the wallet button and onUserInteraction also check later.
        CommonData.setKioskMode(sharedPrefs.getBoolean("kioskeMode", false));
        if (CommonData.getKioskMode()) {
            handler = new Handler();

            kioskRunnable = new Runnable() {
                @Override
                public void run() {
                    goToHomeScreen();
                }
            };
            startHandler();
        }
        getScreenSize();
        checkTablet();
        // Views are bound and all listeners are set in the task's steps; nothing else in onCreate
        // touches those fields.
        new InscriptionScreen().execute();
    }

    /**
     * Each stage is posted to a view's queue so it runs after the layout of the previous stage,
     * when getWidth and getHeight return laid-out sizes rather than zero.
     */
    void setInscriptionImage() {
        selectedImage.post(new Runnable() {
            public void run() {
                AppHelper.logEvent("review_view_loaded");
                // The image-only container takes the measured size of the bill container so the
                // face and the bill share one coordinate space.
                imageOnlyContainer.getLayoutParams().width = billOnlyContainer.getWidth();
                imageOnlyContainer.getLayoutParams().height = billOnlyContainer.getHeight();
                imageOnlyContainer.requestLayout();
                modelCreation.processedImage(selectedImage, billImage);
                // Posted again so the bitmap is taken from selectedImage only after processedImage
                // has updated it.
                selectedImage.post(new Runnable() {
                    public void run() {
                        final Bitmap resizeBmp = convertImageToBitmap(selectedImage);
                        final ReviewBillUtil reviewBillUtil = new ReviewBillUtil(modelCreation, billImage, screenWidth, screenHeight, isTablet);
                        for (final Accessory accessory : modelCreation.accessoryItems) {
                            accessory.isVisible = true;
                            // Accessory size is derived from the resized face bitmap's height
                            // times the per-axis ratio from ReviewBillUtil, so accessories scale
                            // with the face, not with the screen.
                            double baseWidth = accessory.getSize((int) (resizeBmp.getHeight() * reviewBillUtil.accessorySizeRatio.x), accessory.id).x;
                            double baseHeight = accessory.getSize((int) (resizeBmp.getHeight() * reviewBillUtil.accessorySizeRatio.y), accessory.id).y;
                            int accessoryHeight = (int) baseHeight;
                            // getSizeRefactor is called twice: the first call sets the width from
                            // the base width and height, and the second feeds that new width back
                            // in to get a height that matches it.
                            int accessoryWidth = (int) accessory.getSizeRefactor(modelCreation, (int) baseWidth, accessoryHeight).x;
                            int refactoredHeight = (int) accessory.getSizeRefactor(modelCreation, accessoryWidth, accessoryHeight).y;
                            final ImageView accessoryImage = modelCreation.drawAccessoryItem(InscriptionActivity.this, accessory, modelCreation, billImageWrapper, accessoryWidth, refactoredHeight, isTablet);
                            // Processing waits for the accessory's own ImageView to be laid out,
                            // because it turns that view into a bitmap; with several accessories
                            // these runnables are queued one per accessory.
                            accessoryImage.post(new Runnable() {
                                @Override
                                public void run() {
                                    modelCreation.processedAccessory(selectedImage, billImage, resizeBmp, accessoryImage, convertImageToBitmap(accessoryImage), accessory, reviewBillUtil);
                                }
                            });
                        }
                        // The inscription box size and offset are computed from the bill image's
                        // laid-out size, so the text lands on the same spot of the bill at any
                        // screen size.
                        PointF sizePoint = modelCreation.bill.setInscriptionSize(billImage.getWidth(), billImage.getHeight());
                        PointF positionPoint = modelCreation.bill.setInscriptionOffset(billImage.getWidth(), billImage.getHeight());
                        inscriptionTextWrapper.getLayoutParams().width = (int) sizePoint.x;
                        inscriptionTextWrapper.getLayoutParams().height = (int) sizePoint.y;
                        inscriptionTextWrapper.requestLayout();
                        inscriptionTextWrapper.setX(positionPoint.x);
                        inscriptionTextWrapper.setY(positionPoint.y);
                        Paint myPaint = new Paint();
                        // Eighty pixels are taken off the width so the fitted text leaves a margin
                        // inside the box.
                        myPaint = adjustTextSize(myPaint, inscriptionText.length(), ((int) sizePoint.x) - 80, (int) sizePoint.y);
                        // A floor of 5 px keeps the text visible when the fit gives a tiny or zero
                        // size.
                        float fontSize = myPaint.getTextSize() > 5 ? myPaint.getTextSize() : 5;
                        inscriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                        // Runs after billImageWrapper lays out the accessories and the text just
                        // sized, so the flattened screenshot includes them.
                        billImageWrapper.post(new Runnable() {
                            public void run() {
                                // Flattening must come first, because the filters and tints are
                                // applied to flattenImage, which only holds the screenshot after
                                // this call.
                                useFlattenImage();
                                applyFiltersAndTints();
                                inscriptionPhase2.setVisibility(View.VISIBLE);
                                spinner.setVisibility(View.INVISIBLE);
                                // Builds an analytics event name from the bill id, the accessory
                                // list, the filter name and the tint colour, skipping each part
                                // that is null; spaces are turned into underscores before logging.
                                String build = "";
                                if (modelCreation.bill != null) {
                                    build = "bill_" + modelCreation.bill.id;
                                }
                                if (modelCreation.accessoryItems != null) {
                                    build += "_accessory_Items_" + modelCreation.accessoryItems.toString();
                                }
                                if (modelCreation.filter != null) {
                                    build += "_filter_" + modelCreation.filter.name;
                                }
                                if (modelCreation.tint != null) {
                                    build += "_Tint_" + modelCreation.tint.color;
                                }
                                AppHelper.logEventWithParams(build.replace(" ", "_"), "ui_action", "creation_loaded");
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Replaces the live layered bill with a single screenshot of it: the wrapper is hidden, the
     * flat image is shown, and the bitmap is kept on the face model.
     */
    private void useFlattenImage() {
        // The screenshot is taken before the wrapper is hidden; once it is GONE there is nothing
        // drawn to capture.
        Bitmap flatten = ScreenShot(billImageWrapper, this);
        billImageWrapper.setVisibility(View.GONE);
        flattenImageContainer.setVisibility(View.VISIBLE);
        flattenImage.setImageBitmap(flatten);
        modelCreation.face.mFlattenReviewBitmap = flatten;
    }

    /**
     * UIImageEx is pointed at the flattened review image before adjustedImageForCreation runs, so
     * the creation's adjustments land on that view.
     */
    private void applyFiltersAndTints() {
        UIImageEx uiImageEx = new UIImageEx(this);
        uiImageEx.flattenImageReview = flattenImage;
        uiImageEx.adjustedImageForCreation(modelCreation, true, true, true);
    }

    /**
     * Fits text into a box in two width passes and one height check. Example: if the ten-O sample
     * is 80 px wide at size 12, textLength 20 gives textWidth 80*20/10 = 160, and viewWidth 320
     * gives size 320/160*12 = 24. The second pass re-measures at 24 to correct for rounding and
     * for width not growing exactly with size. If descent minus ascent still exceeds viewHeight,
     * the size is scaled down by viewHeight/textHeight.
     */
    public static Paint adjustTextSize(Paint myPaint, int textLength, int viewWidth, int viewHeight) {
        // Short texts are treated as at least 15 characters long, so a two-letter inscription is
        // not blown up to fill the whole width.
        textLength = setMinimumTextSize(textLength);
        float textWidth = myPaint.measureText(textInscription);
        // need to modify the textLength based on the number of characters
        textWidth = textWidth * textLength / textInscription.length();
        int size = (int) (viewWidth / textWidth * myPaint.getTextSize());
        myPaint.setTextSize(size);
        textWidth = myPaint.measureText(textInscription);
        // need to modify the textLength based on the number of characters
        textWidth = textWidth * textLength / textInscription.length();
        // Same formula as the first pass, now based on a paint already near the target size.
        size = (int) (viewWidth / textWidth * myPaint.getTextSize());
        myPaint.setTextSize(size);
        Paint.FontMetricsInt fontMetrics = myPaint.getFontMetricsInt();
        float textHeight = fontMetrics.descent - fontMetrics.ascent;
        // Height check only shrinks; it never enlarges text that fits the width but is short.
        if (textHeight > viewHeight) {
            float scale = viewHeight / textHeight;
            size = (int) (size * scale);
            myPaint.setTextSize(size);
        }
        return myPaint;
    }


    /**
     * Divides by scaledDensity, the factor that includes the user's font scale, so sp values
     * round-trip with spToPixels.
     */
    private float pixelsToSp(float px) {
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    private float spToPixels(float sp) {
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        return sp * scaledDensity;
    }

    /**
     * Steps the EditText's size in whole sp until the text just fits its inner width. Example on a
     * phone: default 20 gives a range of 10 to 20 sp. A short text grows one sp at a time until it
     * reaches the box or passes 20, then steps back one. A long text shrinks until it fits and is
     * at most 20, but is clamped at 10 even if it still overflows.
     */
    private void fitToWidthEditText() {
        // The cast binds before the division, so a default of 30 gives 15 and 20 gives 10.
        final int minTextSize = (int) defaultEditTextSize / 2;
        final int maxTextSize = (int) defaultEditTextSize;
        // Padding is subtracted so the text is measured against the area it can actually use.
        int boxWidthPx = mInscriptionName.getWidth() - mInscriptionName.getPaddingRight() - mInscriptionName.getPaddingLeft();
        //Get text dimensions
        Paint textPaint = new Paint();
        float textSizeSp = pixelsToSp(mInscriptionName.getTextSize());
        textPaint.setTextSize(spToPixels(textSizeSp));
        String text = mInscriptionName.getText().toString();
        float textWidthPx = textPaint.measureText(text); //Measure the width of the text string
        if (textWidthPx < boxWidthPx) {
            while (textWidthPx < boxWidthPx && textSizeSp <= maxTextSize) {
                textSizeSp += 1;
                textPaint.setTextSize(spToPixels(textSizeSp));
                textWidthPx = textPaint.measureText(text);
            }
            // The loop stops one step past the last fitting size (or at max plus one), so one sp
            // is taken back.
            textSizeSp -= 1;
        } else {
            while (textWidthPx > boxWidthPx || textSizeSp > maxTextSize) {
                // The minimum is checked before each decrement, so the size may go one step below
                // it and is then raised back to the minimum.
                if (textSizeSp < minTextSize) {
                    textSizeSp = minTextSize;
                    break;
                } else {
                    textSizeSp -= 1;
                }
                textPaint.setTextSize(spToPixels(textSizeSp));
                textWidthPx = textPaint.measureText(text);
            }
        }
        // setTextSize with a single float uses sp, matching the unit the loops work in.
        mInscriptionName.setTextSize(textSizeSp);
    }

    /**
     * A visible spinner means a render, share or save is running; every bottom button returns
     * early while it shows.
     */
    private boolean returnIfLoaderRunning() {
        return spinner.getVisibility() == View.VISIBLE;
    }

    /**
     * Looks up every view in doInBackground, then sets up the data and all listeners in
     * onPostExecute.
     */
    private class InscriptionScreen extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            inscriptionPhase1 = findViewById(R.id.inscriptionPhase1);
            inscriptionPhase2 = findViewById(R.id.inscriptionPhase2);
            selectedImageContainer = findViewById(R.id.selectedImageContainer);
            billOnlyContainer = findViewById(R.id.billOnlyContainer);
            imageOnlyContainer = findViewById(R.id.imageOnlyContainer);
            billImageWrapper = findViewById(R.id.billImageWrapper);
            flattenImageWrapper = findViewById(R.id.flattenImageWrapper);
            flattenImageContainer = findViewById(R.id.flattenImageContainer);
            inscriptionTextWrapper = findViewById(R.id.inscriptionTextWrapper);
            inscriptMidCont = findViewById(R.id.inscriptMidCont);
            selectedImage = findViewById(R.id.selectedImage);
            flattenImage = findViewById(R.id.flattenImage);
            spinner = findViewById(R.id.spinner);
            billImage = findViewById(R.id.billImage);
            mIconBack = findViewById(R.id.iconBack);
            mBtnNext = findViewById(R.id.btnNext);
            inscriptionText = findViewById(R.id.inscriptionText);
            mInscriptionName = findViewById(R.id.inscriptionName);
            homeBtn = findViewById(R.id.homeBtn);
            editBtn = findViewById(R.id.editBtn);
            walletbtn = findViewById(R.id.walletbtn);
            securityBtn = findViewById(R.id.securityBtn);
            shareBtn = findViewById(R.id.shareBtn);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Takes the creation built on earlier screens; its bill, face and inscription must
            // already be set, because they are read below with no null check.
            modelCreation = Singleton.getInstance().getData();
            billImage.setImageResource(modelCreation.bill.sourceFacehole);
            // The input field is set to half the screen width, and its top padding to half its
            // current height.
            mInscriptionName.getLayoutParams().width = (int) (screenWidth * 0.5);
            mInscriptionName.setPadding(0, (int) (mInscriptionName.getHeight() * 0.5), 0, 0);
            mInscriptionName.requestLayout();
            mInscriptionName.requestFocus();
            InputMethodManager imel = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imel != null) {
                imel.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
            // Starting size in sp for the input field: 30 on tablets, 20 on phones;
            // fitToWidthEditText sizes within this limit and half of it.
            defaultEditTextSize = isTablet ? 30 : 20;
            changedEditTextSize = defaultEditTextSize;
            mInscriptionName.setText(modelCreation.inscription);
            matrixWidth = modelCreation.face.mWidth;
            matrixHeight = modelCreation.face.mHeight;
            selectedImage.setImageBitmap(modelCreation.face.mInscriptionBitmap);
            // The first fit is posted so the EditText has a laid-out width; before layout the box
            // width would be zero.
            mInscriptionName.post(new Runnable() {
                public void run() {
                    fitToWidthEditText();
                }
            });
            mIconBack.setOnClickListener(new OnClickListener() {
                public void onClick(View arg0) {
                    finish();
                }
            });

            // Next switches from entry to review: it saves the typed text into the creation, hides
            // phase one, shows the spinner and starts the layered render.
            mBtnNext.setOnClickListener(new OnClickListener() {
                public void onClick(View arg0) {
                    hideKeyboardFrom(InscriptionActivity.this);
                    spinner.setVisibility(View.VISIBLE);
                    modelCreation.inscription = mInscriptionName.getText().toString();
                    inscriptionPhase1.setVisibility(View.GONE);
                    inscriptionText.setText(modelCreation.inscription);
                    applyLabelCustomFont(inscriptionText, "fonts/hoefler_text.ttf");
                    // Sets the shared sample to the inscription just before setInscriptionImage
                    // calls adjustTextSize, so sizing is based on the real text.
                    textInscription = modelCreation.inscription;
                    setInscriptionImage();
                }
            });

            homeBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Home asks for confirmation, because goToHomeScreen wipes the creation data
                    // and temp files.
                    if (returnIfLoaderRunning())
                        return;

                    new AlertDialog.Builder(InscriptionActivity.this)
                            .setTitle("Discard Creation")
                            .setMessage("By continuing you will lose all progress on this bill.")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    goToHomeScreen();
                                }
                            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
                }
            });

            editBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (returnIfLoaderRunning())
                        return;

                    finish();
                }
            });

            shareBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (returnIfLoaderRunning())
                        return;

                    // Sharing can be turned off in the default preferences under the key
                    // "disableSharing"; when it is, only a notice is shown and no task starts.
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(InscriptionActivity.this);
                    if (sharedPrefs.getBoolean("disableSharing", false)) {
                        new AlertDialog.Builder(InscriptionActivity.this)
                                .setTitle("Sharing Disabled")
                                .setMessage("Sharing is currently disabled, please enable it from app settings to proceed.")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).show();
                    } else {
                        spinner.setVisibility(View.VISIBLE);
                        new ShareBill().execute();
                    }
                }
            });

            walletbtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (returnIfLoaderRunning())
                        return;

                    // In kiosk mode saving is refused before the saved check; otherwise a creation
                    // already marked complete is not saved a second time.
                    if (CommonData.getKioskMode()) {
                        new AlertDialog.Builder(InscriptionActivity.this)
                                .setTitle("Wallet Disabled")
                                .setMessage("Saving to wallet is disabled while in kiosk mode.")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).show();
                    } else {
                        if (modelCreation.isComplete) {
                            new AlertDialog.Builder(InscriptionActivity.this)
                                    .setTitle("Already Saved")
                                    .setMessage("You have already saved a copy of this currency to your wallet. Tap the 'Home' icon to begin a new bill.")
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    }).show();
                        } else {
                            spinner.setVisibility(View.VISIBLE);
                            new SaveToWalletBill().execute();
                        }
                    }
                }
            });

            securityBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (returnIfLoaderRunning())
                        return;

                    AppHelper.logEvent("security_view_loaded");
                    Intent sliderIntent = new Intent(InscriptionActivity.this, SliderActivity.class);
                    // The slider gets the bill's index and "Review" as the screen it came from.
                    sliderIntent.putExtra(SELECTED_BILL, getBillIndex(modelCreation.bill.id));
                    sliderIntent.putExtra(LAST_ACTIVITY, "Review");
                    startActivity(sliderIntent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            });

            // Refits the font after every edit so long names shrink and short ones grow back.
            mInscriptionName.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable arg0) {
                    fitToWidthEditText();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
        }
    }

    public static final String LAST_ACTIVITY = "LAST_ACTIVITY";
    public static final String SELECTED_BILL = "SELECTED_BILL";

    /**
     * Minimum character count used by adjustTextSize: any length below 15 becomes 15, for example
     * 4 becomes 15 and 22 stays 22.
     */
    public static int setMinimumTextSize(int textLength) {
        return (textLength < 15) ? 15 : textLength;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each touch or key removes the pending return-home callback and posts a fresh one, so
        // only a full quiet interval triggers it.
        if (CommonData.getKioskMode()) {
            stopHandler();//stopping handler when user interact with the screen
            startHandler();//again starting timer when user stops interacting with the screen
        }
    }

    // The idle minute waits while another screen is in front, and starts again on return.
    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            stopHandler();
        }
    }

    @Override
    protected void onResume() {
        // Removing before posting keeps a single pending callback even if one is still queued.
        super.onResume();
        if (handler != null) {
            stopHandler();
            startHandler();
        }
    }

    /**
     * Both timer methods use the handler directly; callers only reach them in kiosk mode, where
     * onCreate created it.
     */
    public void stopHandler() {
        handler.removeCallbacks(kioskRunnable);
    }

    public void startHandler() {
        handler.postDelayed(kioskRunnable, INTERVAL); // return to home after one minute without interaction
    }

    /**
     * Clears the shared creation and the temp directory before clearing the back stack to
     * MainActivity, so the next bill starts empty.
     */
    private void goToHomeScreen() {
        destroySingltonData();
        emptyTempDirectory();
        goIntentClearStack(this, MainActivity.class);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    protected class ShareBill extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            // The file name carries a date-and-time stamp to the second, so shares made in
            // separate seconds do not share a name.
            String dynamic = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            shareBitmap(flattenImageWrapper, "CurrencyAppImage_" + dynamic, InscriptionActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            AppHelper.logEvent("share_view_loaded");
            spinner.setVisibility(View.INVISIBLE);
        }
    }

    protected class SaveToWalletBill extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... arg0) {
            String dynamic = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            return saveToWallet(flattenImageWrapper, "MyWalletImage_" + dynamic);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On a false result nothing is marked or shown; the spinner is still hidden below.
            if (result) {
                AppHelper.logEvent("bill_saved_wallet");
                modelCreation.isComplete = true;

                // Item 0 goes home to start over; item 1 only closes the dialog and leaves the
                // user on this screen.
                final CharSequence[] items = {"Create Another", "Continue Editing"};
                AlertDialog.Builder builder = new AlertDialog.Builder(InscriptionActivity.this);
                builder.setTitle("Bill saved to your wallet!");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            goToHomeScreen();
                        }
                    }
                });

                // The dialog is skipped if the activity is already closing, since it could not be
                // shown over it.
                if (!isFinishing()) {
                    builder.show();
                }
            }
            // Hidden on both outcomes so the buttons gated by returnIfLoaderRunning work again.
            spinner.setVisibility(View.INVISIBLE);
        }
    }
}
