/*
 * Binds a list of VipGroup items to rows showing a round logo, the group name, a fixed group label
 * and the member count out of the maximum. Rows reuse their child views through a ViewHolder kept
 * in the view tag, and each bind rewrites every shown field from the item at that position.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.VipGroup;
import com.ixdelix.widget.CircleImageView;
import com.cynora.framework.XZBaseAdapter;

import java.util.List;

/**
 * 会员群列表适配器
 */
public class VipGropListAdapter extends XZBaseAdapter {

    private List<VipGroup> mData;

    public VipGropListAdapter(Context context, List<VipGroup> dataList) {
        super(context);
        this.mData = dataList;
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
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.vip_group_item, null);
            holder.mHeaderIcon = (CircleImageView) convertView.findViewById(R.id.header);
            holder.mNameTextView = (TextView) convertView.findViewById(R.id.name);
            holder.mGroupChildTextView = (TextView) convertView.findViewById(R.id.child_name);
            holder.mGroupCountTextView = (TextView) convertView.findViewById(R.id.person_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        VipGroup data = mData.get(position);
        holder.mNameTextView.setText(data.name);
        // The label is the same text on every row and does not come from the item.
        holder.mGroupChildTextView.setText("会员群");
        // Shown as current over maximum, so a usercount of 12 and a maxcount of 50 read as 12/50.
        holder.mGroupCountTextView.setText(data.usercount + "/" +data.maxcount);

        // A non-empty logosmall is treated as a path and prefixed with a fixed host before
        // loading; otherwise the default goods drawable is shown.
        if (!TextUtils.isEmpty(data.logosmall)) {
            mImageLoader.loadImage(mContext, holder.mHeaderIcon, "http://static.example" + data.logosmall);
        } else {
            holder.mHeaderIcon.setImageResource(R.drawable.goods_noraml);
        }
        return convertView;
    }

    class ViewHolder {
        public CircleImageView mHeaderIcon;
        public TextView mNameTextView;
        public TextView mGroupChildTextView;
        public TextView mGroupCountTextView;

        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }
}
