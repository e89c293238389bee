/*
 * Lists the user's membership cards, one MemberShop per row. Each row shows the shop logo, name, a
 * formatted distance, discount with total spending, and balance with points. Rows are inflated
 * once and reused through a view holder, with the inflater, context and image loader taken from
 * XZBaseAdapter.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.MemberShop;
import com.ixdelix.global.FeatureFunction;
import com.cynora.framework.XZBaseAdapter;

import java.util.List;

/**
 * @ClassName: MyVipAdapter
 * @Description: 我的vip卡适配器
 */
public class MyVipAdapter extends XZBaseAdapter {
    private List<MemberShop> mData;
    private int size;

    /**
     * The list is stored by reference without a null check, so shopList must not be null for
     * getCount to work.
     */
    public MyVipAdapter(Context context, List<MemberShop> shopList) {
        super(context);
        mData = shopList;
        size = size;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.my_vip_list_item, null);

            viewHolder.mShopHeader = (ImageView) convertView.findViewById(R.id.header);
            viewHolder.mVipNameTV = (TextView) convertView.findViewById(R.id.vip_name);
            viewHolder.mDistanceTV = (TextView) convertView.findViewById(R.id.distane);
            viewHolder.mDescTV = (TextView) convertView.findViewById(R.id.desc);
            viewHolder.mZKTV = (TextView) convertView.findViewById(R.id.zk);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MemberShop shop = mData.get(position);
        // Every row starts with the default drawable before a logo is requested, so a recycled row
        // never shows the previous shop's image while loading or when there is no logo.
        viewHolder.mShopHeader.setImageResource(R.drawable.normal);
        if (shop.logo != null && !shop.logo.equals("")) {
            mImageLoader.loadImage(mContext, viewHolder.mShopHeader, shop.logo);
        }
        viewHolder.mVipNameTV.setText(shop.name);
        // FeatureFunction.convertDistance turns the raw distance into display text.
        viewHolder.mDistanceTV.setText(FeatureFunction.convertDistance(shop.distance));
        // Discount and total spending share one line, separated by two spaces.
        viewHolder.mZKTV.setText("折扣:" + shop.zk + "  " + "总消费：" + shop.sumfee);
        // Balance is prefixed with the currency sign and followed by the points total.
        viewHolder.mDescTV.setText("余额：￥" + shop.balance + "   " + "积分:" + shop.integral);

        return convertView;
    }

    class ViewHolder {
        public ImageView mShopHeader;
        public TextView mVipNameTV;
        public TextView mDistanceTV;
        public TextView mDescTV;
        public TextView mZKTV;

        @Override
        public int hashCode() {
            // Sums the hash codes of the five views; all of them must be set, which happens when
            // the holder is built in getView.
            return mShopHeader.hashCode() + mVipNameTV.hashCode() + mDistanceTV.hashCode() + mDescTV.hashCode() + mZKTV.hashCode();
        }
    }
}
