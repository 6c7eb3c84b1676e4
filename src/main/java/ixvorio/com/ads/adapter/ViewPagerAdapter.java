/*
 * Pages through campaign banners in a ViewPager. Each page inflates item_slider, loads the entry's
 * image with Glide and opens the entry's link when tapped. instantiateItem returns the page view
 * itself as the key object, so isViewFromObject compares by identity and destroyItem removes that
 * same view.
 */
package ixvorio.com.ads.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import ixvorio.com.ads.R;
import ixvorio.com.ads.funtion.Utils;
import ixvorio.com.ads.model.CampaignAds;

public  class ViewPagerAdapter extends PagerAdapter {
    ArrayList<CampaignAds> listAds=new ArrayList<>();
    private Context context;

    public ViewPagerAdapter(Context context,ArrayList<CampaignAds> listAds) {
        this.context=context;
        this.listAds=listAds;
    }

    @Override
    public int getCount() {
        return listAds.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent, so the root's XML layout params are not resolved
        // against the container before addView below.
        View itemView=inflater.inflate(R.layout.item_slider, null);
        final ImageView mImageView=(ImageView) itemView.findViewById(R.id.mimageview);
        // The defaulview placeholder shows until the chosen image URL loads.
        Glide.with(context).load(listAds.get(position).getsImage()).placeholder(R.drawable.defaulview).diskCacheStrategy(DiskCacheStrategy.ALL).into(mImageView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        // The entry is looked up by the position captured when the page was
                        // created.
                        Utils.OpenBrower(context,listAds.get(position).getsLink());
            }
        });
        container.addView(itemView);
        return itemView;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view returned by instantiateItem, so this cast requires item_slider's root
        // to be a LinearLayout.
        container.removeView((LinearLayout)object); // remove from container
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }
}
