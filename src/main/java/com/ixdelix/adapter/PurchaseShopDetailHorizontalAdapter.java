/*
 * Supplies the category tabs of a horizontal scroller, each sized to a fraction of the screen
 * width. The two-argument constructor fixes the tab width from the item count, and getView
 * inflates each tab with that width. The one-argument constructor sets neither the data nor the
 * inflater, so getCount and getView rely on the two-argument form.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.PurchaseShopHorizontalCategoryItem;
import com.ixdelix.global.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class PurchaseShopDetailHorizontalAdapter  extends HorizontalScrollViewAdapter{

    private LayoutInflater mInflater;
    private List<PurchaseShopHorizontalCategoryItem> mDatas;
    private int mItemWidth = 0;

    public PurchaseShopDetailHorizontalAdapter(Context context) {
        super(context);
    }

    public PurchaseShopDetailHorizontalAdapter(Context context, List<PurchaseShopHorizontalCategoryItem> mDatas) {
        super(context);
        mInflater = LayoutInflater.from(context);
        this.mDatas = (mDatas !=null ) ? mDatas: new ArrayList<PurchaseShopHorizontalCategoryItem>();
        //需要判断数据集合是否为空，不然会报错么有数据时可做处理
        if(this.mDatas.size() > 0 && this.mDatas.size() <= 4) {
            mItemWidth = ScreenUtils.getScreenWidth(mContext) / this.mDatas.size();
        } else if(this.mDatas.size() > 4) {
            mItemWidth = ScreenUtils.getScreenWidth(mContext) / 4;
        }
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.shop_detail_item, parent, false);
            viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.shop_bg_lv);
            viewHolder.itemName = (TextView) convertView.findViewById(R.id.item_name_tv);
            // The width is applied only when a view is inflated; recycled views keep their params.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            convertView.setLayoutParams(params);
            convertView.setTag(viewHolder);
            // Only a freshly inflated view at position 0 gets the selected background and green
            // text as the initial highlight.
            if(position == 0) {
                viewHolder.itemLayout.setBackgroundResource(R.drawable.artical_selected_bg);
                viewHolder.itemName.setTextColor(Color.parseColor("#1e902b"));
            }
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if(mDatas != null && mDatas.size() > 0) {
            viewHolder.itemName.setText(mDatas.get(position).name);
        }
        return convertView;
    }
    private class ViewHolder
    {
        public LinearLayout itemLayout;
        public TextView itemName;
    }
}
