/*
 * Binds SupplyEntity items to feed rows showing the poster's avatar and name, a relative release
 * time, the title, the address and a distance label. Rows reuse their views through the ViewHolder
 * kept in each row's tag. Only entities with a nonzero id are filled in.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.SupplyEntity;
import com.ixdelix.global.FeatureFunction;
import com.cynora.framework.XZBaseAdapter;

import java.util.Date;
import java.util.List;

public class SupplyAdapter extends XZBaseAdapter {
    private List<SupplyEntity> mData;

    /**
     * Stored as given. It must be non-null, because getCount calls size on it.
     */
    public SupplyAdapter(Context context, List<SupplyEntity> data) {
        super(context);
        mData = data;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.supply_list_view, null);
            holder.mIcon = (ImageView) convertView.findViewById(R.id.header);
            holder.mUserNameTextView = (TextView) convertView.findViewById(R.id.user_name);
            holder.mTimeTextView = (TextView) convertView.findViewById(R.id.time);
            holder.mContentTextView = (TextView) convertView.findViewById(R.id.content);
            holder.mAddrTextView = (TextView) convertView.findViewById(R.id.addr);
            holder.mDistanceTextView = (TextView) convertView.findViewById(R.id.distance);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SupplyEntity entity = mData.get(position);

        // Entities whose id is 0 are not bound, so such a row keeps the text the layout or its
        // recycled view already held.
        if (entity.id != 0) {
            // entity.user must be non-null for any bound entity.
            holder.mUserNameTextView.setText(entity.user.name);
            // createtime is treated as seconds. Multiplying by 1000L keeps the math in long, so
            // 1,500,000,000 s becomes 1,500,000,000,000 ms without int overflow.
            holder.mTimeTextView.setText(FeatureFunction.calculaterReleasedTime(mContext, new Date(entity.createtime * 1000L)));
            holder.mContentTextView.setText(entity.title);
            holder.mAddrTextView.setText(entity.address);

            // TODO: 计算距离
            holder.mDistanceTextView.setText("80m");

            // An empty head URL falls back to the default header drawable, so a recycled row never
            // keeps another user's avatar.
            if (!TextUtils.isEmpty(entity.user.head)) {
                String avatar = entity.user.head;
                mImageLoader.loadImage(mContext, holder.mIcon, avatar);
            } else {
                holder.mIcon.setImageResource(R.drawable.contact_default_header);
            }

        }


        return convertView;
    }

    class ViewHolder {
        public ImageView mIcon;
        public TextView mUserNameTextView;
        public TextView mTimeTextView;
        public TextView mContentTextView;
        public TextView mAddrTextView;
        public TextView mDistanceTextView;

        /**
         * Sums the hash codes of the six views, so every view must have been found. A missing id
         * in the layout would make this throw.
         */
        @Override
        public int hashCode() {
            return mIcon.hashCode()
                    + mUserNameTextView.hashCode()
                    + mTimeTextView.hashCode()
                    + mContentTextView.hashCode()
                    + mAddrTextView.hashCode()
                    + mDistanceTextView.hashCode();
        }
    }
}
