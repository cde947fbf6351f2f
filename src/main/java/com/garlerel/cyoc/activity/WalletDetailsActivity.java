package com.garlerel.cyoc.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garlerel.cyoc.R;
import com.garlerel.cyoc.models.CommonData;

/**
 * Shows one saved wallet bill in full; the path is set by MyWalletActivity before it starts this.
 */
public class WalletDetailsActivity extends BaseActivity {

    private ImageView walletImage;
    private ImageView iconClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_details);

        walletImage = findViewById(R.id.walletImage);
        iconClose = findViewById(R.id.iconClose);

        walletImage.setImageBitmap(BitmapFactory.decodeFile(CommonData.getWalletBitmapPath()));

        // back to the wallet grid
        iconClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }
}
