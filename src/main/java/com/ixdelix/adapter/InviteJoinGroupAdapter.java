/*
 * Lists users as rows with a letter header on the first row of each initial, a head picture, a
 * name and a check box that only marks the single selected index. Also holds the static section
 * helpers that InviteFriendsAdapter and SearchResultAdapter reuse, built on
 * InviteFriendsAdapter.letterOf.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynora.framework.XZBaseAdapter;
import com.ixdelix.R;
import com.ixdelix.entity.User;

import java.util.List;

/**
 * 邀请一个人入群：按首字母分段的用户列表，单选（setSelectIndex 记住选中的一行，-1 为没选）
 */
public class InviteJoinGroupAdapter extends XZBaseAdapter {

	private List<User> mData;
	/**
	 * -1 matches no row, so nothing is checked until setSelectIndex is called; rows change only on
	 * the next redraw.
	 */
	private int mSelectIndex = -1;

	public InviteJoinGroupAdapter(Context context, List<User> data) {
		super(context);
		mData = data;
	}

	public void setSelectIndex(int index) {
		mSelectIndex = index;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 首字母（大写）为 section 的第一行；没有时为 -1
	 */
	public int getPositionForSection(int section) {
		return positionForSection(mData, section);
	}

	/**
	 * Linear search for the first user whose initial equals section as a character code; a null
	 * list or no match gives -1. Example: initials A, A, B and section 'B' return 2.
	 */
	static int positionForSection(List<User> data, int section) {
		if (data == null) {
			return -1;
		}
		for (int i = 0; i < data.size(); i++) {
			if (InviteFriendsAdapter.letterOf(data.get(i)).charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 一段的第一行显示首字母，其余行不显示
	 */
	static void bindLetter(TextView letterView, List<User> data, int position) {
		String letter = InviteFriendsAdapter.letterOf(data.get(position));
		// A header shows only when this row is the first with its letter: with initials A, A, B,
		// rows 0 and 2 show A and B and row 1 hides its header. The check rescans from the top on
		// each bind.
		if (position == positionForSection(data, letter.charAt(0))) {
			letterView.setVisibility(View.VISIBLE);
			letterView.setText(letter);
		} else {
			letterView.setVisibility(View.GONE);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.invite_select_item, null);
			holder = new ViewHolder();
			holder.mLetterTextView = (TextView) convertView.findViewById(R.id.invite_letter);
			holder.mHeadView = (ImageView) convertView.findViewById(R.id.invite_head);
			holder.mNameTextView = (TextView) convertView.findViewById(R.id.invite_name);
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.invite_check);
			// 行的点击由页面处理，勾选框只显示
			holder.mCheckBox.setClickable(false);
			holder.mCheckBox.setFocusable(false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		User user = mData.get(position);
		bindLetter(holder.mLetterTextView, mData, position);
		holder.mHeadView.setImageResource(R.drawable.contact_default_header);
		if (!TextUtils.isEmpty(user.head)) {
			mImageLoader.loadImage(mContext, holder.mHeadView, user.head);
		}
		holder.mNameTextView.setText(user.name);
		// At most one row, none for -1, shows as checked; every other recycled box is reset to
		// unchecked.
		holder.mCheckBox.setChecked(position == mSelectIndex);
		return convertView;
	}

	class ViewHolder {
		TextView mLetterTextView;
		ImageView mHeadView;
		TextView mNameTextView;
		CheckBox mCheckBox;
	}
}
