/*
 * Shows friends as checkable rows with a letter header on the first row of each initial, and
 * tracks which positions are checked in a map keyed by position. The map is resized to the list
 * whenever the count or the map is asked for, so in-place changes to the list are followed. The
 * header helpers are shared with InviteJoinGroupAdapter. Selection follows positions, not users,
 * so reordering the list keeps checks on the same rows.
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

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 邀请好友：按首字母分段的好友列表，每行可勾选；getIsSelected() 按位置记着是否选中
 * （每个位置都有一项，列表变了也跟着变）
 */
public class InviteFriendsAdapter extends XZBaseAdapter {

	private List<User> mData;
	private HashMap<Integer, Boolean> mIsSelected = new HashMap<Integer, Boolean>();

	public InviteFriendsAdapter(Context context, List<User> data) {
		super(context);
		mData = data;
		syncSelection();
	}

	/**
	 * 让选中表正好有 0..size-1 各一项，新位置为未选中
	 */
	private void syncSelection() {
		int size = mData == null ? 0 : mData.size();
		for (int i = 0; i < size; i++) {
			if (!mIsSelected.containsKey(i)) {
				mIsSelected.put(i, false);
			}
		}
		// Removal starts at the map's size minus one, which is its highest key while keys run from
		// 0 without gaps. Example: keys 0..4 and a list of 3 remove 4 and then 3.
		for (int i = mIsSelected.size() - 1; i >= size; i--) {
			mIsSelected.remove(i);
		}
	}

	/**
	 * Syncs first, so the returned map has one entry per current row; it is the adapter's own map,
	 * so changes the caller makes show in the rows.
	 */
	public HashMap<Integer, Boolean> getIsSelected() {
		syncSelection();
		return mIsSelected;
	}

	@Override
	public int getCount() {
		// Resyncing here keeps the map sized to the list whenever the list view asks for the
		// count.
		syncSelection();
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
		return InviteJoinGroupAdapter.positionForSection(mData, section);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.invite_select_item, null);
			holder = new ViewHolder();
			holder.mLetterTextView = (TextView) convertView.findViewById(R.id.invite_letter);
			holder.mHeadView = (ImageView) convertView.findViewById(R.id.invite_head);
			holder.mNameTextView = (TextView) convertView.findViewById(R.id.invite_name);
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.invite_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		User user = mData.get(position);
		InviteJoinGroupAdapter.bindLetter(holder.mLetterTextView, mData, position);
		holder.mHeadView.setImageResource(R.drawable.contact_default_header);
		if (!TextUtils.isEmpty(user.head)) {
			mImageLoader.loadImage(mContext, holder.mHeadView, user.head);
		}
		// A non-empty remark is shown in place of the name.
		holder.mNameTextView.setText(TextUtils.isEmpty(user.remark) ? user.name : user.remark);
		// Any checked-change listener left on a recycled box is cleared so that restoring its
		// state below does not fire it.
		holder.mCheckBox.setOnCheckedChangeListener(null);
		Boolean checked = mIsSelected.get(position);
		holder.mCheckBox.setChecked(checked != null && checked);
		holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onClick runs after the box has toggled, so isChecked is the new state to store
				// for this position.
				mIsSelected.put(position, ((CheckBox) v).isChecked());
			}
		});
		return convertView;
	}

	/**
	 * Returns the upper-cased first character of the user's sort key, or # when the user or key is
	 * null or empty; this one letter drives both section lookup and header display.
	 */
	static String letterOf(User user) {
		String sort = user == null ? null : user.sort;
		if (TextUtils.isEmpty(sort)) {
			return "#";
		}
		return sort.substring(0, 1).toUpperCase(Locale.US);
	}

	class ViewHolder {
		TextView mLetterTextView;
		ImageView mHeadView;
		TextView mNameTextView;
		CheckBox mCheckBox;
	}
}
