/*
 * Binds NearlyShopConpusEntity entries to same_city_conpus_item rows. Rows are reused through a
 * ViewHolder tag, and setViewData fills them in. Each row shows the image, the first shop's name,
 * address and distance, the price with its type suffix, the used and remaining counts and the end
 * time; the grab button is hidden. The type, usenumber and totalnumber fields are strings and are
 * parsed with Integer.parseInt, which throws NumberFormatException on non-numeric text.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.NearlyShopConpusEntity;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.ScreenUtils;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;

public class ShopManagerConpusAdapter extends XZBaseAdapter {
    private ArrayList<NearlyShopConpusEntity> shopConpusLists;
    private int imageWidth;
    private int imageHeight;


    public ShopManagerConpusAdapter(Context context,  ArrayList<NearlyShopConpusEntity> shopConpusLists) {
        super(context);
        if (shopConpusLists == null) {
            this.shopConpusLists = new ArrayList<>();
        } else {
            this.shopConpusLists = shopConpusLists;
        }
        imageWidth = ScreenUtils.getScreenWidth(context);
        // Height keeps a 3:2 ratio to the screen width using integer math; for example, 1080 px
        // gives 720 px.
        imageHeight = 2 * imageWidth / 3;
    }

    @Override
    public int getCount() {
        return shopConpusLists.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            // mInflater, mContext and mImageLoader are not declared here, so they come from
            // XZBaseAdapter.
            convertView = mInflater.inflate(R.layout.same_city_conpus_item, null);
            initView(mViewHolder, convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        NearlyShopConpusEntity conpus = shopConpusLists.get(position);
        setViewData(conpus, mViewHolder);
        return convertView;
    }

    private void setViewData(NearlyShopConpusEntity conpus, ViewHolder mViewHolder) {
        // A null entry leaves the recycled row's views untouched.
        if (conpus != null) {
            if (!TextUtils.isEmpty(conpus.imagelarge)) {
                mImageLoader.loadImage(mContext, mViewHolder.conpusImageView, conpus.imagelarge);
            } else {
                mViewHolder.conpusImageView.setImageDrawable(null);
            }
            
            // shop must hold at least one entry; only index 0 is read for the name, address and
            // distance.
            mViewHolder.conpusNameTextView.setText(conpus.shop.get(0).name);
            // Type 0 suffixes the price with 元 and type 1 with 折. Any other value leaves the
            // previous row's text in place.
            if (Integer.parseInt(conpus.type) == 0) {
                mViewHolder.conpusTypeAndPriceTextView.setText(conpus.title + conpus.price + "元");
            } else if (Integer.parseInt(conpus.type) == 1) {
                mViewHolder.conpusTypeAndPriceTextView.setText(conpus.title + conpus.price + "折");
            }
            
            mViewHolder.conpusAddressTextView.setText(conpus.shop.get(0).address);
            // An empty distance leaves whatever text the recycled row already had.
            if (!TextUtils.isEmpty(conpus.shop.get(0).distance)) {
                mViewHolder.conpusDistanceTextView.setText(FeatureFunction.convertDistance(conpus.shop.get(0).distance));
            }
            
          
            // Remaining is totalnumber minus usenumber. For example, 100 and 30 give
            // "已抢30张/还剩70张可抢".
            mViewHolder.conpusStatusTextView.setText("已抢" + conpus.usenumber + "张/还剩" + (Integer.parseInt(conpus.totalnumber) - Integer.parseInt(conpus.usenumber)) + "张可抢");
            mViewHolder.conpusEndTimeTextView.setText(FeatureFunction.formatLongTimeToString(conpus.endtime) + "结束");
        }
    }

    private void initView(ViewHolder mViewHolder, View rowView) {
        mViewHolder.conpusImageView = (ImageView) rowView.findViewById(R.id.conpus_image);
        mViewHolder.conpusNameTextView = (TextView) rowView.findViewById(R.id.conpus_name);
        mViewHolder.conpusTypeAndPriceTextView = (TextView) rowView.findViewById(R.id.conpus_type_and_price);
        mViewHolder.conpusStatusTextView = (TextView) rowView.findViewById(R.id.conpus_status);
        mViewHolder.conpusEndTimeTextView = (TextView) rowView.findViewById(R.id.conpus_end_time);
        mViewHolder.conpusAddressTextView = (TextView) rowView.findViewById(R.id.conpus_address);
        mViewHolder.conpusDistanceTextView = (TextView) rowView.findViewById(R.id.conpus_distance);
        mViewHolder.conpusGrobButton = (Button) rowView.findViewById(R.id.conpus_grob_btn);
        // Hidden once when the row is inflated, so recycled rows keep it hidden without any change
        // in setViewData.
        mViewHolder.conpusGrobButton.setVisibility(View.GONE);

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);

    }

    /**
     * Caches one row's views so that rebinding a recycled row needs no lookups.
     */
    class ViewHolder {
        private ImageView conpusImageView;

        private TextView conpusNameTextView;
        private TextView conpusTypeAndPriceTextView;
        private TextView conpusStatusTextView;
        private TextView conpusEndTimeTextView;
        private TextView conpusAddressTextView;
        private TextView conpusDistanceTextView;

        private Button conpusGrobButton;
    }
}
