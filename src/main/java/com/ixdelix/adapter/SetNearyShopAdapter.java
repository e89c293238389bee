/*
 * Fills a list of menu rows from a list of TabIndicator entries. Each row shows the entry's icon
 * and title, plus a subtitle and background that depend only on the row's position. getView
 * inflates a row once, keeps its child views in a ViewHolder stored as the view's tag, and reuses
 * that holder when a recycled row comes back.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.TabIndicator;
import com.cynora.framework.XZBaseAdapter;

import java.util.List;

public class SetNearyShopAdapter extends XZBaseAdapter {

    /**
     * The constructor keeps this reference as given, and its size sets the row count.
     */
    private List<TabIndicator> mData;

    public SetNearyShopAdapter(Context context, List<TabIndicator> data) {
        super(context);
        this.mData = data;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.set_neary_shop_item, null);
            holder.mIcon = (ImageView) view.findViewById(R.id.menu_icon);
            holder.mActivityNameTextView = (TextView) view.findViewById(R.id.menu_title);
            holder.mChildNameTextView = (TextView) view.findViewById(R.id.child_menu_title);
            holder.mItemLayout = (LinearLayout) view.findViewById(R.id.item_layout);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Positions 12 to 14 clear the background with resource 0, and all other rows get the menu
        // background. One branch runs on every call, so a recycled row never keeps the background
        // of its previous position.
        if (position == 12 || position == 13 || position == 14) {
            holder.mItemLayout.setBackgroundResource(0);
        } else {
            holder.mItemLayout.setBackgroundResource(R.drawable.home_child_menu_bg);
        }

        // The subtitle is chosen by position alone: 5, 12–13 and 14 get fixed labels, and every
        // other row gets a single space, which also overwrites a label left on a recycled row.
        if (position == 5) {
            holder.mChildNameTextView.setText("(熊猫币)");
        } else if (position == 12 || position == 13) {
            holder.mChildNameTextView.setText("(收费)");
        } else if (position == 14) {
            holder.mChildNameTextView.setText("(用户福利)");
        } else {
            holder.mChildNameTextView.setText(" ");
        }

        TabIndicator indicator = mData.get(position);
        holder.mIcon.setImageResource(indicator.getIcon());
        holder.mActivityNameTextView.setText(indicator.getTitle());
        return view;
    }

    class ViewHolder {
        private ImageView mIcon;
        private TextView mActivityNameTextView;
        private TextView mChildNameTextView;
        private LinearLayout mItemLayout;

        @Override
        public int hashCode() {
            // Adds the four cached views' hash codes with int addition, which wraps on overflow.
            // All four fields must be set, as getView does, or this throws NullPointerException.
            int hash =mIcon.hashCode();
            hash+=mActivityNameTextView.hashCode();
            hash+=mChildNameTextView.hashCode();
            hash+=mItemLayout.hashCode();
            return hash;
        }
    }
}
