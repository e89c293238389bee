/*
 * Lists members, each with a checkbox, for choosing the recipients of a bulk send. Selection state
 * is kept on each User's isChecked field, not in the views. The checked-change listener, attached
 * once per inflated row, writes into whichever User the checkbox's tag points at. Every bind
 * retags the checkbox and then restores its state from that User. Clicks are also reported to
 * SelectAllCheckedListener with the row position, so the caller can update a select-all control.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.User;
import com.ixdelix.listener.SelectAllCheckedListener;
import com.ixdelix.widget.CircleImageView;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 商户群发的会员是适配器
 *
 */
public class ShopManagerSendGSelectAdapter extends XZBaseAdapter {

	private List<User> mUserVipMemberList;
	private SelectAllCheckedListener selectAllCheckedListener;
	
	public ShopManagerSendGSelectAdapter(Context context,
			List<User> mUserVipMemberList, SelectAllCheckedListener selectAllCheckedListener) {
		super(context);
		// A null list becomes an empty list, so getCount returns 0.
		if (mUserVipMemberList == null) {
			this.mUserVipMemberList = new ArrayList<User>();
		} else {
			this.mUserVipMemberList = mUserVipMemberList;
		}
		this.selectAllCheckedListener = selectAllCheckedListener;
	}

	@Override
	public int getCount() {
		return mUserVipMemberList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return super.getItem(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		User user = mUserVipMemberList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			 convertView=View.inflate(mContext, R.layout.vip_send_select_person_item, null);
			 holder=new ViewHolder();
			 initView(holder, convertView);
			 convertView.setTag(holder);
			 // Registered only at inflation. It reads the User from the checkbox tag when the
			 // event fires, so it follows the row through recycling instead of capturing one
			 // member.
			 holder.selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					User user = (User) buttonView.getTag();
					user.isChecked = isChecked;
				}
			});
			 holder.selectCheckBox.setTag(user);
		
		}else{
			holder = (ViewHolder) convertView.getTag();
			// The tag must point at the new User before setChecked runs below. Otherwise the
			// change listener would write this row's state into the previously shown member.
			holder.selectCheckBox.setTag(user);
		}
		
		// Restores the stored state. This also fires the change listener, which writes the same
		// value back to the same User.
		holder.selectCheckBox.setChecked(user.isChecked);
		
		// Replaced on every bind so the reported position matches the current row. By the time
		// onClick runs, the click has already toggled the box, so isChecked holds the new state.
		holder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				boolean isChecked = ((CompoundButton) v).isChecked();
				selectAllCheckedListener.onCheckBoxChecked(v, isChecked, position);
			}
		});
		

		if(user!=null){
			
			// The default drawable is set when there is no head URL, so a recycled row never keeps
			// another member's avatar.
			if(!TextUtils.isEmpty(user.head)){
				
				mImageLoader.loadImage(mContext, holder.headImage,user.head);
				
			}else{
				// 设置默认头像
				holder.headImage.setImageResource(R.drawable.login_icon);
			}
			holder.personName.setText(user.name);
		}
		
		return convertView;
	}

	private void initView(ViewHolder holder, View convertView) {
		holder.headImage=(CircleImageView) convertView.findViewById(R.id.headImage);
		holder.personName=(TextView) convertView.findViewById(R.id.vip_personName);
		holder.consumnTotalNum=(TextView) convertView.findViewById(R.id.consume_totalNum);
		holder.consumnTv=(TextView) convertView.findViewById(R.id.consumeTv);
		holder.joinTime=(TextView) convertView.findViewById(R.id.join_time);
		holder.selectCheckBox=(CheckBox) convertView.findViewById(R.id.tell_other_checkbox);
		// The consumption views are hidden once at inflation, and this adapter never fills them.
		holder.consumnTotalNum.setVisibility(View.GONE);
		holder.consumnTv.setVisibility(View.GONE);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}
	
	class  ViewHolder{
		/**
		 * 商家vip头像
		 */
		private CircleImageView headImage;
		/**
		 * 商家vip名字
		 */
		private TextView personName;
		/**
		 * 商家vip消费总额
		 */
		private TextView consumnTotalNum;
		/**
		 * 商家vip消费文字
		 */
		private TextView consumnTv;
		/**
		 * 商家vip加入时间
		 */
		private TextView joinTime;
		
		/**
		 * 选择是否赠送 
		 */
		private CheckBox selectCheckBox;
		
	}

}
