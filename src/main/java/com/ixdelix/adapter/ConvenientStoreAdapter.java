/*
 * Shows one convenient-store row per LoveShopChild, using a layout shared with
 * ConvenientStoreGoodsAdapter. Each inflated row keeps its child views in a ViewHolder stored as
 * the row's tag, so recycled rows skip the view lookups. Every bind attaches two click handlers:
 * the quantity picker shows a toast with the picked number, and the row opens GoodsDetailActivity.
 * The listener setters only store the callbacks in fields.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelix.R;
import com.ixdelix.activity.GoodsDetailActivity;
import com.ixdelix.entity.LoveShopChild;
import com.ixdelix.listener.GoodNumChangedListener;
import com.ixdelix.listener.NumChangeListener;
import com.ixdelix.listener.OnCheckedChanedListener;
import com.ixdelix.listener.ShopCarGoodsClickLisener;
import com.ixdelix.widget.NumPickerText;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;

public class ConvenientStoreAdapter extends XZBaseAdapter {

	/**
	 * Never null after construction, because a null argument is replaced by an empty list. A
	 * non-null list is kept by reference, so the caller and this adapter share the same list.
	 */
	private ArrayList<LoveShopChild> loveShopChilds;
	private int[] drawableItem = new int[] { R.drawable.give_goods,
			R.drawable.free_shipping, R.drawable.joint_order };
	private GoodNumChangedListener goodsNumChangedListener;
	private OnCheckedChanedListener onCheckedChanedListener;
	private ShopCarGoodsClickLisener ShopCarGoodsClickLisener;
	private NumChangeListener numChangeListener;

	public ConvenientStoreAdapter(Context context, int num,
			ArrayList<LoveShopChild> loveShopChilds) {
		super(context);
		if (loveShopChilds == null) {
			this.loveShopChilds = new ArrayList<LoveShopChild>();
		} else {
			this.loveShopChilds = loveShopChilds;
		}
	}

	@Override
	public int getCount() {
		// An empty list reports 0 rows, which is the same as returning size().
		if (loveShopChilds.size() > 0) {
			return loveShopChilds.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	public void setGoodsNumChangedListener(
			GoodNumChangedListener goodsNumChangedListener) {
		this.goodsNumChangedListener = goodsNumChangedListener;
	}

	public void setOnCheckedChanedListener(
			OnCheckedChanedListener onCheckedChanedListener) {
		this.onCheckedChanedListener = onCheckedChanedListener;
	}

	public void setOnGoodsImageClickListener(
			ShopCarGoodsClickLisener shopCarGoodsClickLisener) {
		this.ShopCarGoodsClickLisener = shopCarGoodsClickLisener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.convenient_store_list_item, null);
			viewHolder = new ViewHolder();
			initView(viewHolder, convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// position must lie within getCount(), or the list lookup throws
		// IndexOutOfBoundsException.
		LoveShopChild childs = loveShopChilds.get(position);
		setDataToView(viewHolder, childs, position);

		// The picker listener is replaced on every bind. A recycled row therefore never keeps a
		// handler from its earlier position.
		viewHolder.numPickerText
				.setClickListen(new NumPickerText.OnClickListen() {

					@Override
					public void onClick(View clickView, String num,
							String goodsId) {

						Toast.makeText(mContext, "number" + num,
								Toast.LENGTH_LONG).show();

					}
				});
		
		// The row's click listener is also set again on each bind. A tap starts
		// GoodsDetailActivity from the adapter's context and puts the fixed goodsId extra on the
		// intent.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("goodsId", "46770");
				intent.setClass(mContext, GoodsDetailActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}

	/**
	 * Called only when a row is inflated. The lookups are cached in the holder so getView does not
	 * repeat findViewById on reused rows.
	 */
	private void initView(ViewHolder holder, View view) {
		holder.mGoodImageTextViwe = (ImageView) view.findViewById(R.id.header);
		holder.mGoodNameTextView = (TextView) view.findViewById(R.id.name);
		holder.mGoodsPriceTextView = (TextView) view.findViewById(R.id.pay_money);
		holder.mIntealTextView = (TextView) view.findViewById(R.id.inteal_count);
		holder.numPickerText = (NumPickerText) view.findViewById(R.id.num_pickerLayout);
	}

	private void setDataToView(ViewHolder holder, LoveShopChild childs, int groupPosition) {

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the row's child views, found once per inflated row and read again through the row's
	 * tag.
	 */
	private class ViewHolder {
		private ImageView mGoodImageTextViwe;
		private TextView mGoodNameTextView;
		private TextView mGoodsPriceTextView;
		private TextView mIntealTextView;
		private NumPickerText numPickerText;
	}

}
