package com.garlerel.cyoc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlerel.cyoc.R;
import com.garlerel.cyoc.models.WalletItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class WalletAdapter extends RecyclerView.Adapter<WalletAdapter.ViewHolder> {

    private ArrayList<WalletItem> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;
    private WalletAdapter.ItemClickListener mClickListener;
    private int screenWidth;
    private int screenHeight;

    // data is passed into the constructor
    public WalletAdapter(Context context, ArrayList<WalletItem> data, int screenWidth, int screenHeight) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        // The caller's list is kept by reference, so later changes to it show up here once the
        // adapter is notified.
        this.mData = data;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    // inflates the row layout from xml when needed
    @Override
    public WalletAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.wallet_item_layout, parent, false);
        // the listener gets carried over to the viewholder from view.setOnClickListener(this)
        return new WalletAdapter.ViewHolder(view);
    }

    // binds the data to the view in each row
    @Override
    public void onBindViewHolder(WalletAdapter.ViewHolder holder, int position) {
        ViewGroup.LayoutParams params = holder.image.getLayoutParams();
        // Each cell is sized from the screen size, not from the parent: a 1080x1920 screen gives
        // 1080 / 3.3 = 327 by 1920 / 3.3 = 581 pixels, truncated.
        params.width=(int) (screenWidth / 3.3);
        params.height=(int) (screenHeight / 3.3);
        holder.image.requestLayout();
        WalletItem item = mData.get(position);
        // The item's title is used as a file path. A missing file loads nothing, and a reused row
        // is cleared of the photo it showed before.
        File photo = new File(item.getTitle());
        if (photo.exists()) {
            Picasso.with(mContext)
                    .load(photo)
                    .fit()
                    .centerInside()
                    .into(holder.image);
        } else {
            Picasso.with(mContext).cancelRequest(holder.image);
            holder.image.setImageDrawable(null);
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // Null data gives zero rows instead of failing.
        return mData == null ? 0 : mData.size();
    }

    // connects the viewholder to the view(layout)
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            // The whole row is clickable, not only the image.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Clicks are dropped until a listener is set. The position is read at click time, so
            // it reflects later inserts and removals.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    public WalletItem getItem(int id) {
        // id is a list index, so a value outside 0..size-1 throws.
        return mData.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(WalletAdapter.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // It will be called when a wallet item is clicked
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
