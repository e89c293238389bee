/*
 * Binds a list of User entries to member rows showing an avatar, a name, a gender icon and a role
 * label. getView reuses each recycled row through its ViewHolder, so every field is set on each
 * bind and no earlier row's content leaks into the next. The inflater, image loader and context
 * come from the base adapter. getPositionForSection supports jumping to a letter by finding the
 * first user whose sort key starts with that upper-case character.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.User;
import com.cynora.framework.XZBaseAdapter;

import java.util.List;

public class PartnerAdapter extends XZBaseAdapter {
	private List<User> mData;

	public PartnerAdapter(Context context, List<User> data) {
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

	/**
	 * 根据分类的首字母的Char ASCII值获取其第一次出现该首字母的位置
	 * 
	 */
	public int getPositionForSection(int section) {
		// A linear scan from the top returns the first match. For example, section 66 ('B')
		// matches a user whose sort is "bob", because its upper-cased first char is 'B'. If
		// nothing matches, the result is -1.
		for (int i = 0; i < getCount(); i++) {

			String sortStr = mData.get(i).sort;
			// Null or empty sort keys are skipped, so charAt(0) is only called on a non-empty
			// string.
			if (sortStr != null && !sortStr.equals("")
					&& sortStr.toUpperCase() != null
					&& !sortStr.toUpperCase().equals("")) {

				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = mInflater.inflate(R.layout.partner_list_item, null);
			viewHolder.mIcon = (ImageView) view.findViewById(R.id.header);
			viewHolder.mUserNameTextView = (TextView) view
					.findViewById(R.id.user_name);
			viewHolder.mGenderIcon = (ImageView) view
					.findViewById(R.id.gender_icon);
			viewHolder.mFromInfoTextView = (TextView) view
					.findViewById(R.id.from_info);
			viewHolder.mFromIdTextView = (TextView) view
					.findViewById(R.id.from_id);
			viewHolder.mFromInfoLayout = (RelativeLayout) view
					.findViewById(R.id.from_info_layout);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		final User user = mData.get(position);
		// Clearing the drawable when there is no avatar stops a recycled row from showing the
		// previous user's picture.
		if (!TextUtils.isEmpty(user.head)) {
			mImageLoader.loadImage(mContext, viewHolder.mIcon, user.head);
		} else {
			viewHolder.mIcon.setImageDrawable(null);
		}
		// A nameless user with role 1 gets a fixed administrator label; any other nameless user
		// gets blank text.
		if (TextUtils.isEmpty(user.name)) {
			if(user.role==1)
			viewHolder.mUserNameTextView.setText("管理员");
			else
			viewHolder.mUserNameTextView.setText("");
		} else {
			viewHolder.mUserNameTextView.setText(user.name);
		}
		// Any gender value other than the two checked strings falls back to the male icon.
		if (user.gender.equals("男")) {
			viewHolder.mGenderIcon.setImageResource(R.drawable.male);
		} else if (user.gender.equals("女")) {
			viewHolder.mGenderIcon.setImageResource(R.drawable.female);
		} else {
			viewHolder.mGenderIcon.setImageResource(R.drawable.male);
		}
		viewHolder.mFromInfoTextView.setText("商");
		// Role codes 0 to 5 each map to a label; any other code leaves the role text empty.
		String role = "";
		if(user.role==0){
			role = "成员";
		}else if(user.role==1){
			role = "群主";
		}else if(user.role==2){
			role = "物管";
		}else if(user.role==3){
			role = "服务站";
		}else if(user.role==4){
			role = "管理员";
		}else if(user.role==5){
			role = "商家";
		}
		viewHolder.mFromIdTextView.setText(role);

		// The from-info block shows only on the first row, and visibility is set both ways because
		// rows are recycled.
		if (position == 0) {
			viewHolder.mFromInfoLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mFromInfoLayout.setVisibility(View.GONE);
		}
		return view;
	}

	class ViewHolder {
		private ImageView mIcon;
		private TextView mUserNameTextView;
		private ImageView mGenderIcon;
		private TextView mFromInfoTextView;
		private TextView mFromIdTextView;
		private RelativeLayout mFromInfoLayout;

		/**
		 * Sums the six child views' hashes, so all six must be set, which happens when the row is
		 * inflated.
		 */
		@Override
		public int hashCode() {
			return mIcon.hashCode() + mUserNameTextView.hashCode()
					+ mGenderIcon.hashCode() + mFromInfoTextView.hashCode()
					+ mFromIdTextView.hashCode() + mFromInfoLayout.hashCode();
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
