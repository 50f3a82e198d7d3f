/*
 * Feeds a horizontal list of promoted apps. Each row shows an app icon that Glide loads from the
 * base URL plus the icon path, and each view is tagged with the app's id string. A tap is passed
 * to the hosting SelectionActivity, which opens the store page named by that tag. The layout used
 * for a row depends on the list size and the row's position.
 */
package com.dalrelio.coloringbynumbersgirls.selection;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.promo.model.ItemModel;
import com.dalrelio.coloringbynumbersgirls.R;

import java.util.ArrayList;

public class PromoAdapter extends RecyclerView.Adapter<PromoAdapter.ViewHolder> {


    private String url;
    ArrayList<ItemModel> dataList;
    Context context;

    public PromoAdapter(ArrayList<ItemModel> dataList, String url, Context cxt) {
        this.url = url;
        this.dataList = dataList;
        this.context = cxt;
    }


    @Override
    public PromoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = null;

        // In a list of exactly 5, position 2 uses promo_item3, and positions 0, 1, 3 and 4 fall
        // through to promo_item_many. A list of exactly 3 uses promo_item for every row. Any other
        // size uses promo_item_many throughout.
        if (viewType == 2 && dataList.size() == 5)
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.promo_item3, parent, false);
        else if (dataList.size() == 3)
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.promo_item, parent, false);
        else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.promo_item_many, parent, false);
        }


        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(PromoAdapter.ViewHolder holder, final int position) {

        final ImageView imageView = holder.imageViewHolder;
        // The tag carries the app id that onPromoClick reads to open the store page.
        imageView.setTag(dataList.get(position).getApp());
        // The icon address is the base URL and the icon string joined directly, with no separator
        // added.
        Glide.with(imageView).load(Uri.parse(url + dataList.get(position).getIcon())).into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing unless the adapter's context is a SelectionActivity.
                if (context instanceof SelectionActivity)
                    ((SelectionActivity) context).onPromoClick(imageView);
            }
        });
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }


    @Override
    public int getItemViewType(int position) {

        // The view type equals the position in every case, so position 2 is type 2, as
        // onCreateViewHolder expects. Because each row has its own type, rows never reuse each
        // other's views.
        if (position == 2) {

            return 2;
        } else {
            return position;
        }

    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageViewHolder;

        public ViewHolder(View view) {

            super(view);
            // Every promo layout must contain an ImageView with the id promo_item.
            imageViewHolder = view.findViewById(R.id.promo_item);
        }
    }
}
