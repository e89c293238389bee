/*
 * Shows ConvenientStoreGoods in a list: name, price, points text, logo, a closed-shop overlay and
 * a quantity picker. editorValue maps each goods id to the picker of the row that last showed it.
 * setmData uses that map to push a quantity returned from elsewhere into a row, and the count box
 * reads its current number from it. Picker taps go to NumChangeListener and count-box taps go to
 * GoodNumChangedListener, so both must be set before the user taps. setIsOwener and setIsClaim
 * only change fields, and they take effect on the next bind.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.activity.GoodsDetailActivity;
import com.ixdelix.entity.ConvenientStoreGoods;
import com.ixdelix.listener.GoodNumChangedListener;
import com.ixdelix.listener.NumChangeListener;
import com.ixdelix.listener.ShopCarGoodsClickLisener;
import com.ixdelix.widget.NumPickerText;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConvenientStoreGoodsAdapter extends XZBaseAdapter {

	private ArrayList<ConvenientStoreGoods> loveShopChilds;
	private int[] drawableItem = new int[] { R.drawable.give_goods,
			R.drawable.free_shipping, R.drawable.joint_order };
	private GoodNumChangedListener goodsNumChangedListener;
	private ShopCarGoodsClickLisener ShopCarGoodsClickLisener;
	private NumChangeListener numChangeListener;
	/**
	 * When true, the quantity picker is hidden on every row.
	 */
	private boolean mIsLoginOwnerUser;
	/**
	 * Starts as true. When it is false, every row shows the closed overlay, whatever the goods'
	 * is_close value.
	 */
	private boolean mIsClaim = true;
	/**
	 * Filled on every bind and never cleared. A value is the picker last bound to that id, and a
	 * recycled row may since have been rebound to different goods.
	 */
	public Map<String, NumPickerText> editorValue = new HashMap<String, NumPickerText>();

	public ConvenientStoreGoodsAdapter(Context context,
			ArrayList<ConvenientStoreGoods> loveShopChilds) {
		super(context);
		if (loveShopChilds == null) {
			this.loveShopChilds = new ArrayList<ConvenientStoreGoods>();

		} else {
			this.loveShopChilds = loveShopChilds;
		}

	}

	public void setIsOwener(boolean isLoginOwnerUser) {
		this.mIsLoginOwnerUser = isLoginOwnerUser;
	}

	public void setIsClaim(boolean isClaim) {
		this.mIsClaim = isClaim;
	}

	@Override
	public int getCount() {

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

	public void setOnGoodsImageClickListener(
			ShopCarGoodsClickLisener shopCarGoodsClickLisener) {
		this.ShopCarGoodsClickLisener = shopCarGoodsClickLisener;
	}

	/**
	 * The id must already have been bound by getView, or the lookup yields null and the call
	 * throws. returnNum must parse as an int: for example, "3" sets the picker to 3, while "abc"
	 * throws NumberFormatException.
	 */
	public void setmData(String id, String returnNum) {
		editorValue.get(id).setNum(Integer.parseInt(returnNum));
	}

	public void setNumChangeListener(NumChangeListener numChangeListener) {
		this.numChangeListener = numChangeListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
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
		final ConvenientStoreGoods childs = loveShopChilds.get(position);
		// The picker is registered before the click handlers are attached, so the count-box
		// handler can find it by this goods id.
		editorValue.put(childs.id, viewHolder.numPickerText);
		setDataToView(viewHolder, childs, position);
		// childs is final and captured at bind time, so the image click opens the detail screen
		// for the goods shown in this row.
		viewHolder.mGoodImageTextViwe.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("goodsId", childs.id);
				intent.setClass(mContext, GoodsDetailActivity.class);
				mContext.startActivity(intent);
				
			}
		});
		
		return convertView;
	}

	private void setDataToView(final ViewHolder holder,
			final ConvenientStoreGoods childs, final int position) {

		// The overlay shows for closed goods or when claiming is off. For example, is_close 0 with
		// mIsClaim false still shows both views.
		if (childs.is_close == 1 || !mIsClaim) {
			holder.mGryIcon.setVisibility(View.VISIBLE);
			holder.mCloseShopBtn.setVisibility(View.VISIBLE);
		} else {
			holder.mGryIcon.setVisibility(View.GONE);
			holder.mCloseShopBtn.setVisibility(View.GONE);
		}
		if (mIsLoginOwnerUser) {
			holder.numPickerText.setVisibility(View.GONE);
		} else {
			holder.numPickerText.setVisibility(View.VISIBLE);
		}
		holder.mGoodNameTextView.setText(childs.name);
		holder.mGoodsPriceTextView.setText("￥" + childs.saleprice);
		holder.mIntealTextView.setText("返" + childs.integral + "积分");
		// A null or empty logo falls back to the placeholder image instead of starting a load.
		if (!TextUtils.isEmpty(childs.logo)) {
			mImageLoader.loadImage(holder.mGoodImageTextViwe, childs.logo,
					R.drawable.normal);
		} else {
			holder.mGoodImageTextViwe.setImageResource(R.drawable.normal);
		}

		// Forwards a picker tap with group index 0 and this row's position. num must be numeric,
		// or Integer.valueOf throws before the listener runs.
		holder.numPickerText
				.setClickListen(new NumPickerText.OnClickListen() {

					@Override
					public void onClick(View clickView, String num,
							String goodsId) {

						numChangeListener.onNumChange(null, clickView, 0, position,
								Integer.valueOf(num), goodsId);
					}
				});
		// Reads the live count from the picker registered under this goods id, not from the bound
		// data. It passes that count as a string, together with the stock, group 0, the position
		// and true.
		holder.goodsNumEdt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int num = editorValue.get(childs.id).getNum();
				String goodsNum = String.valueOf(num);
				goodsNumChangedListener.onGroupChildNumChanged(v, goodsNum,
						childs.stock, 0, position, true);
			}
		});
		// The reduce button is shown again on each bind, before the count is set below.
		holder.numPickerText.showReduceBtn();

		// A positive cart count goes through setNormalNum; for example, 2 shows 2. Zero or a
		// negative count resets the picker to 0, so a recycled row does not keep the previous
		// goods' count.
		if (childs.cart_count > 0) {

			holder.numPickerText.setNormalNum(childs.cart_count);
		} else {
			holder.numPickerText.setNum(0);
		}

	}

	private void initView(ViewHolder holder, View view) {
		holder.mGoodImageTextViwe = (ImageView) view.findViewById(R.id.header);
		holder.mGoodNameTextView = (TextView) view.findViewById(R.id.name);
		holder.mGoodsPriceTextView = (TextView) view
				.findViewById(R.id.pay_money);
		holder.mIntealTextView = (TextView) view
				.findViewById(R.id.inteal_count);
		holder.numPickerText = (NumPickerText) view
				.findViewById(R.id.num_pickerLayout);
		holder.mShowBoardLayout = (RelativeLayout) view
				.findViewById(R.id.show_numberboard);
		holder.goodsNumEdt = (EditText) view.findViewById(R.id.goods_numEdt);
		// Making the edit box non-focusable stops it from taking focus for typing. A tap then
		// reaches the click listener set in setDataToView.
		holder.goodsNumEdt.setFocusable(false);
		holder.goodsNumEdt.setFocusableInTouchMode(false);
		holder.mGryIcon = (ImageView) view.findViewById(R.id.gray_icon);
		holder.mCloseShopBtn = (TextView) view.findViewById(R.id.close_shop);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		private ImageView mGoodImageTextViwe;
		private TextView mGoodNameTextView;
		private TextView mGoodsPriceTextView;
		private TextView mIntealTextView;
		private RelativeLayout mShowBoardLayout;
		private NumPickerText numPickerText;
		private EditText goodsNumEdt;
		public ImageView mGryIcon;
		public TextView mCloseShopBtn;
	}

}
