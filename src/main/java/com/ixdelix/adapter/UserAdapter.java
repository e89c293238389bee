/*
 * Binds a list of users to rows showing avatar, name and signature, reusing inflated rows through
 * a holder stored in the view tag. The flag passed at construction decides for every row whether
 * the trailing arrow is shown. The inflater, image loader and context come from the base adapter.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.User;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserAdapter extends XZBaseAdapter {
    private List<User> mData;
    private boolean isMyFriendsList = false;

    public UserAdapter(Context context, List<User> data, boolean isFriends) {
        super(context);

        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        if (data == null) {
            this.mData = new ArrayList<User>();
        } else {
            this.mData = data;
        }

        isMyFriendsList = isFriends;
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
    public View getView(int position, View convertView, ViewGroup group) {

        ViewHolder holder;
        // The holder is built once per inflated row and kept in the view tag, so later binds skip
        // the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.user_list_item, null);

            holder.mHeaderIcon = (ImageView) convertView.findViewById(R.id.header);
            holder.arrowImage = (ImageView) convertView.findViewById(R.id.arrow_icon);
            holder.mUserNameTextView = (TextView) convertView.findViewById(R.id.user_name);
            holder.mUserSignNameTextView = (TextView) convertView.findViewById(R.id.user_sign);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Visibility is set on each bind, not only on inflation, so a recycled row always reflects
        // the current flag.
        if (isMyFriendsList) {
            holder.arrowImage.setVisibility(View.GONE);
        } else {
            holder.arrowImage.setVisibility(View.VISIBLE);
        }

        User user = mData.get(position);
        // A user with no head URL gets the default avatar set explicitly, which also replaces any
        // image left from a recycled row.
        if (!TextUtils.isEmpty(user.head)) {
            mImageLoader.loadImage(mContext, holder.mHeaderIcon, user.head);
        } else {
            holder.mHeaderIcon.setImageResource(R.drawable.contact_default_header);
        }

        holder.mUserNameTextView.setText(user.name);
        holder.mUserSignNameTextView.setText(user.sign);

        return convertView;
    }

    class ViewHolder {
        public ImageView mHeaderIcon;
        public TextView mUserNameTextView;
        public TextView mUserSignNameTextView;
        public ImageView arrowImage;

        /**
         * Sums the hash codes of three of the holder's views; the arrow is not included.
         */
        @Override
        public int hashCode() {
            return mHeaderIcon.hashCode() + mUserNameTextView.hashCode() + mUserSignNameTextView.hashCode();
        }

    }

}
