/*
 * Feeds a RecyclerView with ads, each shown as a name and an image, that scroll as if the list
 * never ends. getItemCount reports Integer.MAX_VALUE, and bindHolder maps each position back into
 * the ads list by modulo. setAds replaces the list and refreshes the view. createHolder inflates
 * item_ads, and each holder passes clicks on to the static listener when one is set.
 */
package com.pelvavex.photosuit.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.AddData;
import com.proappstu.idwallet.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AdsAdapter extends RecyclerView.Adapter {

    private String tag = getClass().getSimpleName();
    ArrayList<AddData>ads = new ArrayList<>();
    ImageLoader imageLoader;
    private Context context;

    public AdsAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // This cast works because createHolder is the only place holders are made, and it always
        // returns an AdViewHolder.
        bindHolder((AdViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Reports the largest int count so scrolling seems endless; bindHolder wraps positions, so
        // the ads list must hold at least one entry before any row is bound.
        return Integer.MAX_VALUE;
    }



    /**
     * Copies the apps into this adapter's own list, like CardListAdapter.setCards.
     */
    public void setAds(ArrayList<AddData> ads) {
        this.ads.clear();
        this.ads.addAll(ads);
        this.notifyDataSetChanged();
    }

    /** * View Holder */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;

        public AdViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_moreapps);
            title = itemView.findViewById(R.id.txt_moreapps);
            itemView.setOnClickListener(clickListener);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the raw adapter position, not the wrapped index: with 3 ads, a click on
                // row 7 reports 7, not 1.
                int itemPos = getAdapterPosition();
                if (listener != null) {
                    listener.onItemClick(itemPos, v);
                }
            }
        };
    }

    public AdViewHolder createHolder(ViewGroup parent, int viewType) {

        // The view is inflated with a null parent, so any layout params set on the root of
        // item_ads are not applied.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ads, null);
        AdViewHolder holder = new AdViewHolder(v);
        return holder;

    }

    public void bindHolder(final AdViewHolder holder, int position) {

        // the list repeats endlessly, so wrap the position around
        position %= ads.size();
        // After wrapping, with 3 ads, position 7 becomes 7 % 3 = 1, so this row shows the second
        // ad.
        holder.title.setText(ads.get(position).name);
        // Universal Image Loader loads the image from the ad's image URI and puts it into the
        // row's ImageView.
        imageLoader.displayImage(ads.get(position).image,holder.image);


    } /**

     * Item Click Callback
     */
    private static OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

}
