package com.garlerel.cyoc.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garlerel.cyoc.R;
import com.garlerel.cyoc.utils.HotspotUtil;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

/**
 * Security features of the seven bills, one page per bill, with ripple hotspots whose tooltips
 * explain each feature.
 */
public class SliderActivity extends BaseActivity {

    // the tooltip currently shown, set by HotspotUtil
    public SimpleTooltip simpleTooltip;
    // page order, same as the bill index from getBillIndex
    protected int[] billImages = {1, 2, 5, 10, 20, 50, 100};
    protected RelativeLayout sliderRoot;
    protected ViewPager sliderPager;
    protected ImageView iconBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider);

        sliderRoot = findViewById(R.id.sliderRoot);
        sliderPager = findViewById(R.id.sliderPager);
        iconBack = findViewById(R.id.iconBack);

        // The hotspot margins are fractions of the screen width, so each page is exactly one bill:
        // screen wide and as high as the bill image's proportions give.
        Drawable bill = getResources().getDrawable(billResource(0));
        sliderPager.getLayoutParams().height = screenWidth * bill.getIntrinsicHeight() / bill.getIntrinsicWidth();
        sliderPager.requestLayout();

        sliderPager.setAdapter(new SliderAdapter());
        // SELECTED_BILL is the 0-based bill index
        sliderPager.setCurrentItem(Integer.valueOf(getIntent().getStringExtra(InscriptionActivity.SELECTED_BILL)));

        // back to the review screen
        iconBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }

    int billResource(int position) {
        return getResources().getIdentifier("drawable/bill_" + billImages[position] + "_noface", "drawable", getPackageName());
    }

    private class SliderAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return billImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = LayoutInflater.from(SliderActivity.this).inflate(R.layout.slider_item, container, false);
            ((ImageView) page.findViewById(R.id.sliderImage)).setImageResource(billResource(position));
            container.addView(page);

            HotspotUtil hotspotUtil = new HotspotUtil(position, screenWidth, screenHeight, page, SliderActivity.this, sliderRoot, isTablet);
            hotspotUtil.setHotspotMargins();

            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
