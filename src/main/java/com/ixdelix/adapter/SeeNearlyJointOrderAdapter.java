/*
 * Shows nearby group-buy orders, one row per MergeOrderEntity, with the goods name, counts, rebate
 * per item, address, end time and distance. When the adapter is built in join mode, each row also
 * shows a button. An order that is not yet full gets a click handler that reports the row position
 * to the ListViewItemListener, while a full one shows a full label and no handler. Rows are
 * recycled through a ViewHolder stored in the view's tag, and initView must run before
 * initeViewData on a new row.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.MergeOrderEntity;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.listener.ListViewItemListener;

import java.util.ArrayList;
import java.util.List;

public class SeeNearlyJointOrderAdapter extends BaseAdapter {

	private List<MergeOrderEntity> mergeOrderLists;
	private Context mContext;
	private ListViewItemListener mListener;
	/**
	 * Fixed at construction: true shows the join button on every row, false hides it.
	 */
	private boolean isJoinMerge;

	public SeeNearlyJointOrderAdapter(Context context, ListViewItemListener listener, List<MergeOrderEntity> list, boolean join){
		this.mContext = context;
		this.mListener = listener;
		this.isJoinMerge = join;
		if(list == null){
			this.mergeOrderLists = new ArrayList<MergeOrderEntity>();
		}else{
			this.mergeOrderLists = list;
		}
	}

	@Override
	public int getCount() {
		return mergeOrderLists.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the MergeOrderEntity at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.joint_order_item, null);
			initView(holder, convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		MergeOrderEntity entity = mergeOrderLists.get(position);
		if(entity != null){
			initeViewData(holder, entity);
		}
		if(isJoinMerge){
			holder.jointOrderBtn.setVisibility(View.VISIBLE);
			// An order counts as full once hascount reaches totalcount: 5 of 5 shows the full
			// label, 3 of 5 shows the join label.
			if(entity.hascount >= entity.totalcount){
				holder.jointOrderBtn.setText("已拼满");
				// a recycled row may still carry the join listener of another order
				holder.jointOrderBtn.setOnClickListener(null);
			}else {
				holder.jointOrderBtn.setText("加入拼单");
				// A new listener is set on each bind, so the captured position matches the row
				// this recycled view currently shows.
				holder.jointOrderBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mListener.onItemBtnClick(v, position);
					}
				});
			}

		}else{
			holder.jointOrderBtn.setVisibility(View.GONE);
		}

		return convertView;
	}

	private void initeViewData(ViewHolder holder, MergeOrderEntity entity) {
		if(entity != null){
			holder.goodsName.setText(entity.goodsName);
			// Each count is wrapped in its own label text; with totalcount 10 and hascount 3 the
			// two fields read 每单10件/ and 已拼3件.
			holder.jointTotalNum.setText("每单"+entity.totalcount+"件/");
			holder.hasJoinNum.setText("已拼"+entity.hascount+"件");
			holder.jointLimitNum.setText("/限购"+entity.limitcount+"件/");
			holder.joinGiveMoney.setText("每件返"+entity.returnfee+"元");
			if(entity.address != null){
				holder.jointAddress.setText(entity.address.detail);
			}
			// endtime is formatted by FeatureFunction and followed by an ends label; distance is
			// turned into a string before FeatureFunction converts it for display.
			holder.surplusTime.setText(FeatureFunction.formatLongTimeToString(entity.endtime)+"结束");
			holder.jointDistance.setText(FeatureFunction.convertDistance(String.valueOf(entity.distance)));
		}
	}

	private void initView(ViewHolder holder, View view) {
		holder.goodsName = (TextView) view.findViewById(R.id.goods_name);
		holder.surplusTime = (TextView) view.findViewById(R.id.goods_surplus_time);
		holder.jointTotalNum = (TextView) view.findViewById(R.id.goods_joint_total_num);
		holder.hasJoinNum = (TextView) view.findViewById(R.id.goods_has_join_num);
		holder.jointLimitNum = (TextView) view.findViewById(R.id.goods_joint_limit_num);
		holder.joinGiveMoney = (TextView) view.findViewById(R.id.goods_joint_give_money);
		holder.jointAddress = (TextView) view.findViewById(R.id.goods_joint_address);
		holder.jointDistance = (TextView) view.findViewById(R.id.goods_surplus_distance);
		holder.jointOrderBtn = (Button) view.findViewById(R.id.joint_order_btn);
	}

	class ViewHolder{
		private TextView goodsName;
		private TextView surplusTime;
		private TextView jointTotalNum;
		private TextView hasJoinNum;
		private TextView  jointLimitNum;
		private TextView joinGiveMoney;
		private TextView jointAddress;
		private TextView jointDistance;
		private Button jointOrderBtn;
	}
}
