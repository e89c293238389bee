/*
 * Lists member benefit entries, each row showing a name, a checked state, an add rule link and a
 * nested list of rule lines inflated for that item. getView rebuilds the nested rules on every
 * bind, first clearing the children left by a recycled row. Deleting a rule reports the row and
 * rule index to the VipBenefitsListener. Tapping add rule opens the activity named in the
 * class_name_benefits array for that row, passing the entity, its position and the shop id set
 * through setShopid.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.VipBenfis;
import com.ixdelix.listener.VipBenefitsListener;
import com.cynora.framework.XZBaseAdapter;

import java.io.Serializable;
import java.util.List;

/**
 * 基本权益
 */
public class VipBenefitsListAdapter extends XZBaseAdapter {
	
	private List<VipBenfis> mData;
	private VipBenefitsListener mListener;
	private Class<?> mClassName = null;
	/**
	 * Activity class names read from the class_name_benefits resource array; row n uses entry n-1.
	 */
	private String[] className;
	/**
	 * Stays 0 until setShopid is called; it is read at tap time, so a later call still applies.
	 */
	private int mShopId;

	public VipBenefitsListAdapter(Context context, List<VipBenfis> dataList,VipBenefitsListener listener) {
		super(context);
		this.mData = dataList;
		this.mListener = listener;
		className = mContext.getResources().getStringArray(R.array.class_name_benefits);
	}

	public void setShopid(int shopid) {
	    mShopId = shopid ;
    }
	@Override
	public int getCount() {
		return mData.size() ;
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
		ViewHolder holder ;
		if(null == convertView) {
			holder = new ViewHolder() ;
			convertView = mInflater.inflate(R.layout.vip_benefis_list_item, null);

			holder.mTagTitleTextView = (TextView) convertView.findViewById(R.id.tag_title);
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.check_btn);
			holder.mCheckBox.setVisibility(View.VISIBLE);
			holder.mAddRuleTextView = (TextView) convertView.findViewById(R.id.add_rule);
			holder.mAddRuleTextView.setVisibility(View.VISIBLE);
			holder.mItemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
			
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		VipBenfis entity = mData.get(position);
		holder.mTagTitleTextView.setText(entity.name);
		// A check of 1 ticks the box; every other value clears it, which also resets a recycled
		// row.
		if (entity.check == 1) {
			holder.mCheckBox.setChecked(true);
		}else {
			holder.mCheckBox.setChecked(false);
		}
		// An is_must of 1 hides the add rule link; in the rule loop, only an is_must of 0 shows
		// the delete buttons.
		if (entity.is_must == 1) {
			holder.mAddRuleTextView.setVisibility(View.GONE);
		} else {
			holder.mAddRuleTextView.setVisibility(View.VISIBLE);
		}
		// Recycled rows still hold the previous item's rule views, so they are removed before new
		// ones are added.
		if (holder.mItemLayout != null && holder.mItemLayout.getChildCount()>0) {
			holder.mItemLayout.removeAllViews();
		}
		if (entity.rule != null && entity.rule.size() > 0) {
			holder.mItemLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < entity.rule.size(); i++) {
				View view = LayoutInflater.from(mContext).inflate(R.layout.vip_benfits_item, null);
				Button del = (Button) view.findViewById(R.id.del);
				del.setVisibility(View.GONE);
				TextView title = (TextView) view.findViewById(R.id.title);
				if (entity.is_must == 0) {
					del.setVisibility(View.VISIBLE);
					// Copied to a final local so that each delete listener reports its own rule
					// index.
					final int childIndex = i ;
					del.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mListener.onItemBtnClick(v, position, childIndex);
						}
					});
				}
				// Row 4 puts each rule's member day in front of its text: week 1 gives a weekly
				// day, so member_day 3 reads as weekday 3 of each week, and any other week value
				// gives that day of each month.
				if (position == 4) {
					String week = entity.rule.get(i).week==1?"每周星期"+entity.rule.get(i).member_day:"每月"+entity.rule.get(i).member_day+"号";
					title.setText(week+entity.rule.get(i).desc);
				} else {
					title.setText(entity.rule.get(i).desc);
				}
				holder.mItemLayout.addView(view);
			}
		} else {
			holder.mItemLayout.setVisibility(View.GONE);
		}
		holder.mAddRuleTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, tapping add rule on row 2 looks up className[1].
				String name = className[position-1];
				if (name != null && !name.equals("")) {
					// A class that can't be found, accessed or instantiated is only logged, and no
					// activity starts.
					try {
						mClassName = Class.forName(name);
						try {
							// The created instance is not kept; only the class object is used to
							// build the Intent.
							mClassName.newInstance();
							Intent intent = new Intent(mContext,mClassName);
							intent.putExtra("entity", (Serializable) mData.get(position));
							intent.putExtra("pos", position);
							intent.putExtra("shopid", mShopId);
							mContext.startActivity(intent);
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InstantiationException e) {
							e.printStackTrace();
						}
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}

				}
			}
		});
		
		return convertView;
	}
	class ViewHolder {
		public TextView mTagTitleTextView;
		public CheckBox mCheckBox;
		public TextView mAddRuleTextView;
		public LinearLayout mItemLayout;
		@Override
		public int hashCode() {
			return super.hashCode();
		}
	}

}
