/*
 * Lists cities grouped by sort letter. A row shows its section header only if it is the first row
 * whose sortKey starts with that upper-case letter. It shows its short name only when that differs
 * from the previous row's short name, and always shows the city name. Taps on the city name go to
 * the listener with the row position.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.CityEntity;
import com.ixdelix.listener.ListViewItemListener;
import com.cynora.framework.XZBaseAdapter;

import java.util.List;

public class CityAdapter extends XZBaseAdapter {
	
	private List<CityEntity> mData;
	private ListViewItemListener mOnItemClickListener;
	public CityAdapter(Context context, List<CityEntity> list, ListViewItemListener listener) {
		super(context);
		mData = list;
		mOnItemClickListener = listener;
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
		ViewHolder holder = null;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.city_item, null);
			holder.mFirstNameTextView = (TextView) convertView.findViewById(R.id.first_name);
			holder.mCityNameTextView = (TextView) convertView.findViewById(R.id.city_name);
			holder.mSortKeyTextView = (TextView) convertView
					.findViewById(R.id.sortKey);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CityEntity mContent = mData.get(position);
		// Section is the upper-cased first char of sortKey, matching the lookup, so keys starting
		// "B" and "b" both find the first row of their letter.
		int section = getSectionForPosition(position);
		// A row with a null or empty sortKey gets section 0, and because the scan skips such rows,
		// this position never matches and the header stays hidden.
		if (position == getPositionForSection(section)) {
			holder.mSortKeyTextView.setVisibility(View.VISIBLE);
			// Even the first row of a group hides its header when sortName is null or empty.
			if (mContent.sortName != null
					&& !mContent.sortName.equals("")) {
				holder.mSortKeyTextView.setText(mContent.sortName);
			} else {
				holder.mSortKeyTextView.setVisibility(View.GONE);
			}
		} else {
			holder.mSortKeyTextView.setVisibility(View.GONE);
		}
		// 与上一项简称相同时隐藏简称
		String firstNamestr = mData.get(position).firstName;
		String lastNamestr;
		// The first row has no predecessor, so comparing it with the empty string shows its short
		// name unless that name is itself empty.
		if (position > 0) {
			lastNamestr = mData.get(position - 1).firstName;
		} else
			lastNamestr = "";
		if (lastNamestr.equals(firstNamestr)) {
			// The text is cleared as well as hidden because recycled rows keep their old contents.
			holder.mFirstNameTextView.setText("");
			holder.mFirstNameTextView.setVisibility(View.GONE);
		} else {
			holder.mFirstNameTextView.setVisibility(View.VISIBLE);
			holder.mFirstNameTextView.setText(firstNamestr);
		}
		holder.mCityNameTextView.setText(mData.get(position).name);
		holder.mCityNameTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnItemClickListener.onItemBtnClick(v, position);

			}
		});
		return convertView;
	}

	/**
	 * 获取该位置分类首字符的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		int sortKey = 0;
		// For a sortKey of "bj" this returns 'B', which is 66; a null row or a null or empty key
		// gives 0.
		if( (mData.get(position) != null) && (mData.get(position).sortKey != null) && !(mData.get(position).sortKey.equals("")) ) {
			sortKey = mData.get(position).sortKey.toUpperCase().charAt(0);
		}
		return sortKey;
	}

	/**
	 * 根据分类的首字符的Char ascii值获取其第一次出现该首字符的位置
	 */
	public int getPositionForSection(int section) {
		// This is a linear scan from the top, so each call takes up to getCount steps, and getView
		// makes one call per bound row.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = mData.get(i).sortKey;
			if (sortStr != null && !sortStr.equals("") && sortStr.toUpperCase() != null &&  
					!sortStr.toUpperCase().equals("")) {
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
		}
		// -1 means no row's key begins with that character.
		return -1;
	}
	class ViewHolder {
		/**排序字母*/
		public TextView mSortKeyTextView;
		/**城市简称*/
		public TextView mFirstNameTextView;
		/**城市名称*/
		public TextView mCityNameTextView;
		@Override
		public int hashCode() {
			return mFirstNameTextView.hashCode() + mSortKeyTextView.hashCode() + mCityNameTextView.hashCode();
		}
	}
}
