/*
 * Shows imported VIP member records as plain text rows of phone, name, gender, money and integral.
 * getView inflates a row layout once, stores its five text views in a ViewHolder tag, and rebinds
 * them for each position from the list passed to the constructor.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.VipMember;
import com.cynora.framework.XZBaseAdapter;

import java.util.List;

public class AddExcelVipMemberAdpater extends XZBaseAdapter{

	/**
	 * Held by reference, not copied; must be non-null because getCount reads its size.
	 */
	private List<VipMember> mExcelList;
	
	public AddExcelVipMemberAdpater(Context context, List<VipMember> excelList) {
		super(context);
		mExcelList = excelList;
	}

	@Override
	public int getCount() {
		return mExcelList.size();
	}

	@Override
	public Object getItem(int position) {
		return mExcelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.add_excel_list_item, null);
			holder.mPhoneTextView = (TextView) convertView.findViewById(R.id.phone);
			holder.mNameTextView = (TextView) convertView.findViewById(R.id.name);
			holder.mSexTextView = (TextView) convertView.findViewById(R.id.sex);
			holder.mMoneyTextViwe = (TextView) convertView.findViewById(R.id.money);
			holder.mIntealTextView = (TextView) convertView.findViewById(R.id.intenal);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is overwritten on each bind, so recycled rows never show a previous member's
		// values.
		VipMember member = mExcelList.get(position);
		holder.mPhoneTextView.setText(member.phone);
		holder.mNameTextView.setText(member.name);
		holder.mSexTextView.setText(member.gender);
		holder.mMoneyTextViwe.setText(member.money);
		holder.mIntealTextView.setText(member.integral);
		return convertView;
	}
	
	/**
	 * Caches the five text views of one row.
	 */
	class ViewHolder {
		private TextView mPhoneTextView;
		private TextView mNameTextView;
		private TextView mSexTextView;
		private TextView mMoneyTextViwe;
		private TextView mIntealTextView;
	}
}
