/*
 * Serves a fixed ten rows of the merchant shop goods layout, caching each row's views in a
 * ViewHolder but writing no data into them.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelix.R;

/**
 * 商家店铺商品adapter
 *
 */
public class MerchantShopGoodsAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	
	public MerchantShopGoodsAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// The count is always 10 and does not depend on any data source.
		return 10;
	}

	@Override
	public Object getItem(int position) {
		// The item is just its position, so getItem(3) returns the Integer 3.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a new row inflates the layout and looks up its views; a recycled row gets its
		// holder back from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_merchant_shop_goods, null);
			initView(holder, convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		return convertView;
	}

	/**
	 * Looks up the image, name, price, sales count and sale area views in the row and stores them
	 * in the holder.
	 */
	private void initView(ViewHolder holder, View convertView) {
		holder.goodsImageView = (ImageView)convertView.findViewById(R.id.good_image);
		holder.goodsName = (TextView)convertView.findViewById(R.id.goods_name);
		holder.goodsPrice = (TextView)convertView.findViewById(R.id.goods_price);
		holder.goodsSaleNum = (TextView)convertView.findViewById(R.id.goods_sale_num);
		holder.goodsSaleArea = (TextView)convertView.findViewById(R.id.goods_sale_area);
	}
	
	class ViewHolder{
		private ImageView goodsImageView;
		private TextView goodsName;
		private TextView goodsPrice;
		private TextView goodsSaleNum;
		private TextView goodsSaleArea;
	}

}
