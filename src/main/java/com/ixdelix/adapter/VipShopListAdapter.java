/*
 * Feeds a list of shop entries into rows inflated from vip_shop_item_layout. The first time a row
 * is built, initView looks up its icon, three mark images and four text fields into a ViewHolder.
 * That holder is stored as the row's tag, so a recycled row reads it back instead of repeating the
 * lookups. mInflater is not declared here, so it comes from XZBaseAdapter.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.NearlyOpenShopEntity;
import com.ixdelix.entity.VipWelfare;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class VipShopListAdapter extends XZBaseAdapter {
	
	private List<NearlyOpenShopEntity> vipShopList = null;

	/**
	 * A null list is replaced by an empty ArrayList, so getCount returns 0 rows instead of failing
	 * on the null.
	 */
	public VipShopListAdapter(Context context, List<NearlyOpenShopEntity> vipShopList) {
		super(context);
		
		if(null != vipShopList){
			this.vipShopList = vipShopList;
		}else{
			this.vipShopList = new ArrayList<NearlyOpenShopEntity>();
		}
	}

	@Override
	public int getCount() {
		// For example, three shops give three rows, and an empty list gives 0.
		if(null != vipShopList && vipShopList.size() > 0)
			return vipShopList.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		
		// Only a new row is inflated and has its children looked up; a recycled convertView
		// already carries its holder.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.vip_shop_item_layout, null);
			initView(viewHolder, convertView);
			// The tag set here is what the else branch casts back, so every inflated row must get
			// it before it can be recycled.
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// The positions passed in run from 0 to getCount() - 1, which are the valid indices of
		// vipShopList.
		NearlyOpenShopEntity entity = vipShopList.get(position);
		
		return convertView;
	}

	private void initView(ViewHolder viewHolder, View convertView) {
		
		viewHolder.vipShopImageView = (ImageView)convertView.findViewById(R.id.vip_shop_icon);
		// Each markImageView slot is filled from the id at the same index of markId, so the two
		// arrays must keep the same length, which is three.
		for(int j = 0; j < viewHolder.markImageView.length; j++){
			viewHolder.markImageView[j] = (ImageView)convertView.findViewById(viewHolder.markId[j]);
		}
		
		viewHolder.vipShopName = (TextView)convertView.findViewById(R.id.vip_shop_name);
		viewHolder.vipShopTypeTextView = (TextView)convertView.findViewById(R.id.vip_shop_type_name);
		viewHolder.vipShopGoodsTextView = (TextView)convertView.findViewById(R.id.vip_shop_goodsName);
		viewHolder.vipShopDistansTextView = (TextView)convertView.findViewById(R.id.vip_shop_distance);
		
	}

	private void setData(ViewHolder viewHolder, NearlyOpenShopEntity entity, int position, List<VipWelfare> welfareList) {
	}
	
	class ViewHolder{
		
		private ImageView vipShopImageView;
		
		private ImageView[] markImageView = new ImageView[3];
		private int[] markId = new int[]{R.id.vip_shop_discount_mark, R.id.vip_shop_G_mark, R.id.shop_score_mark};
		
		private TextView vipShopName;
		
		private TextView vipShopTypeTextView;
		
		private TextView vipShopGoodsTextView;
		
		private TextView vipShopDistansTextView;
		
	}

}
