/*
 * Shows campaign entries as RecyclerView rows. Each row has a title and an icon loaded with Glide,
 * and tapping a row opens the entry's link through Utils.OpenBrower. The constructor keeps the
 * caller's list reference rather than a copy, so the caller and the adapter share the same list.
 */
package ixvorio.com.ads.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import ixvorio.com.ads.R;
import ixvorio.com.ads.funtion.Utils;
import ixvorio.com.ads.model.CampaignAds;

public class AdsAdpter extends RecyclerView.Adapter {
    /**
     * The constructor replaces this empty list; it only matters if the field is read before
     * construction finishes.
     */
    ArrayList<CampaignAds> listAds=new ArrayList<>();
    /**
     * Finds the icon and name views of more_app_item once per holder, so binding a recycled row
     * does not look them up again.
     */
    public static class ProductHolder extends RecyclerView.ViewHolder {

        private ImageView ivProduct;
        private TextView tvName;


        public ProductHolder(View itemView) {
            super(itemView);

            ivProduct = (ImageView) itemView.findViewById(R.id.ma_app_icon);
            tvName = (TextView) itemView.findViewById(R.id.ma_app_name);

        }
    }

    private Context mContext;

    public AdsAdpter(Context mContext, ArrayList<CampaignAds> listAds) {
        this.mContext = mContext;
        this.listAds=listAds;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The cast requires mContext to be an Activity; any other Context throws
        // ClassCastException here.
        LayoutInflater layoutInflater = ((Activity) mContext).getLayoutInflater();
        // attachToRoot is false because RecyclerView adds the row itself; parent only supplies the
        // layout params.
        View view = layoutInflater.inflate(R.layout.more_app_item, parent, false);
        return new ProductHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ProductHolder productHolder = (ProductHolder) holder;
        CampaignAds mCampaignApps=listAds.get(position);
        productHolder.tvName.setText(mCampaignApps.getsTitle());
        // The placeholder stays until the icon URL loads. DiskCacheStrategy.ALL keeps both the
        // downloaded and the resized image on disk for reuse.
        Glide.with(mContext).load(mCampaignApps.getsIcon()).placeholder(R.drawable.ic_defaul_icon).diskCacheStrategy(DiskCacheStrategy.ALL).into(productHolder.ivProduct);
        // The listener reads listAds again at the position captured at bind time, not the
        // mCampaignApps bound above.
        productHolder.itemView.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                    Utils.OpenBrower(mContext,listAds.get(position).getsLink());
            }
        });
    }

    @Override
    public int getItemCount() {
        return listAds.size();
    }
}
