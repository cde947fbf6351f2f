package com.garlerel.cyoc.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlerel.cyoc.R;
import com.garlerel.cyoc.adapters.WalletAdapter;
import com.garlerel.cyoc.helpers.AppHelper;
import com.garlerel.cyoc.models.CommonData;
import com.garlerel.cyoc.models.WalletItem;

import java.util.ArrayList;

public class MyWalletActivity extends BaseActivity implements WalletAdapter.ItemClickListener {

    private WalletAdapter gridAdapter;
    private ImageView iconClose;
    private TextView textCYOC, noDataInWalletText;
    private RecyclerView gridView;
    ProgressBar spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        AppHelper.logEvent("wallet_view_loaded");

        setSpinner();
        new WalletScreen().execute();
    }

    // Load the wallet bills for the grid, showing the empty-wallet text when there are none
    private ArrayList<WalletItem> getData() {
        // A null list is returned unchanged. The empty-wallet text appears only for a non-null
        // list with no items, and it needs noDataInWalletText to be looked up first.
        // Reads the saved notes back from storage, so notes saved before a restart show too.
        setupWallet();
        ArrayList<WalletItem> imageItems = CommonData.getWalletBills();
        if(imageItems != null){
            if(imageItems.size() <= 0){
                noDataInWalletText.setVisibility(View.VISIBLE);
            }
        }

        return imageItems;
    }

    void setSpinner(){
    /* initiate the spinner and set visibility*/
        spinner= this.findViewById(R.id.spinner);
        spinner.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(View view, int position) {
        if(gridAdapter != null && gridView != null){
            // put image in single item, to load it on the detail page
            final WalletItem i = gridAdapter.getItem(position);
            // The item's title is stored as the bitmap path that the detail screen opens.
            CommonData.setWalletBitmapPath(i.getTitle());

            Intent myIntent = new Intent(this, WalletDetailsActivity.class);

            startActivity(myIntent);
            MyWalletActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The layout is inflated again, so the spinner and every view reference must be set up
        // anew.
        setContentView(R.layout.activity_my_wallet);
        setSpinner();
        new WalletScreen().execute();
    }

    private class CloseWalletActivity implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Closing is ignored while the spinner shows, which lasts until onPostExecute hides it
            // once the grid is ready.
            if(spinner.getVisibility()!=View.VISIBLE) {
                finish();
                MyWalletActivity.this.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
            }
            return false;
        }

    }

    protected class WalletScreen extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            // doing UI stuff, so we need to run it on the UI thread which we can do by calling runOnUiThread:

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Just initializing
                    getScreenSize();
                    textCYOC = findViewById(R.id.textCYOC);
                    noDataInWalletText = findViewById(R.id.noDataInWalletText);
                    iconClose = findViewById(R.id.iconClose);
                    // Set font
                    applyLabelFont(textCYOC);

                    gridView = findViewById(R.id.gridView);
                    // The wallet grid shows three bills per row.
                    gridView.setLayoutManager(new GridLayoutManager(MyWalletActivity.this, 3));

                    gridAdapter = new WalletAdapter(MyWalletActivity.this, getData(), screenWidth, screenHeight);
                    gridAdapter.setClickListener(MyWalletActivity.this);
                    gridView.setAdapter(gridAdapter);
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Set click listeners
            iconClose.setOnTouchListener(new CloseWalletActivity());
            // The spinner is hidden only when both the adapter and the grid exist, which also
            // keeps the close icon inactive otherwise.
            if(gridAdapter != null && gridView != null){
                gridView.setAdapter(gridAdapter);
                spinner.setVisibility(View.INVISIBLE);
            }
        }

    }

}
