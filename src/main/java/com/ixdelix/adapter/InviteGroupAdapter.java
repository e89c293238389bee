/*
 * Lists groups as checkable rows, each with its small logo (or a default) and name, keeping
 * checked state in a map keyed by row position. The map changes only through initDate and clicks
 * and is not resized when the list changes. initDate resets it to one unchecked entry per row of
 * the list it is given. Positions missing from the map show unchecked.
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
import com.ixdelix.entity.Group;

import java.util.HashMap;
import java.util.List;

/**
 * 邀请进群：可勾选的群列表；getIsSelected() 按位置记着是否选中，initDate 把给定列表的每个位置
 * 设为未选中
 */
public class InviteGroupAdapter extends XZBaseAdapter {

	private List<Group> mData;
	private HashMap<Integer, Boolean> mIsSelected = new HashMap<Integer, Boolean>();

	public InviteGroupAdapter(Context context, List<Group> data) {
		super(context);
		mData = data;
	}

	/**
	 * Clears earlier choices and adds one false entry per position of list; a null list leaves the
	 * map empty.
	 */
	public void initDate(List<Group> list) {
		mIsSelected.clear();
		for (int i = 0; list != null && i < list.size(); i++) {
			mIsSelected.put(i, false);
		}
	}

	public HashMap<Integer, Boolean> getIsSelected() {
		return mIsSelected;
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
			// The shared row layout has a letter header this list never uses, so it is hidden once
			// at inflation and stays hidden on reuse.
			holder.mLetterTextView.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Group group = mData.get(position);
		holder.mHeadView.setImageResource(R.drawable.def_group_head);
		if (!TextUtils.isEmpty(group.getGroupLogoSmall())) {
			mImageLoader.loadImage(mContext, holder.mHeadView, group.getGroupLogoSmall());
		}
		holder.mNameTextView.setText(group.getGroupName());
		// A missing entry counts as unchecked.
		Boolean checked = mIsSelected.get(position);
		holder.mCheckBox.setChecked(checked != null && checked);
		holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the box's state after its toggle under this row's position.
				mIsSelected.put(position, ((CheckBox) v).isChecked());
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView mLetterTextView;
		ImageView mHeadView;
		TextView mNameTextView;
		CheckBox mCheckBox;
	}
}
