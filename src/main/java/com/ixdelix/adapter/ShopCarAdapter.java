/*
 * Shows a fixed three-row shopping cart list in which each row has a quantity display with
 * decrease and increase buttons. getView inflates a row only when no recycled view is given.
 * initView then caches the row's widgets in a ViewHolder and wires the buttons. A click reads the
 * shown quantity through getNum and writes back one more or one less. The quantity exists only in
 * each row's text, not in any data list, and the decrease button is disabled once the quantity
 * reaches 1.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;

public class ShopCarAdapter extends BaseAdapter {
	private Context mContext;

	public ShopCarAdapter(Context context) {
		super();
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// The row count is fixed at 3 and does not depend on any data; getItem returns the
		// position itself.
		return 3;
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
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.shop_car_item, null);
			initView(viewHolder, convertView, position);
			// This runs after initView, so the holder replaces the Integer position tag that
			// initView put on the same view. A later getTag call returns the holder.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		return convertView;
	}

	private void initView(final ViewHolder viewHolder, View view, int position) {
		viewHolder.titleLayout = (LinearLayout) view
				.findViewById(R.id.goods_title_layout);
		viewHolder.titleCheckBox = (CheckBox) view
				.findViewById(R.id.goods_title_checkbox);
		viewHolder.titleTextView = (TextView) view
				.findViewById(R.id.goods_title_name);

		viewHolder.goodsImageView = (ImageView) view
				.findViewById(R.id.shop_car_goodsImage);
		viewHolder.goodsNameTextView = (TextView) view
				.findViewById(R.id.goods_name);
		viewHolder.decreassButton = (Button) view
				.findViewById(R.id.decreass_btn);
		viewHolder.increaseButton = (Button) view
				.findViewById(R.id.increass_btn);
		viewHolder.goodsNumEdt = (TextView) view.findViewById(R.id.goods_numEdt);

		viewHolder.vipPriceCheckBox = (CheckBox) view
				.findViewById(R.id.vip_price_checkbox);
		viewHolder.normalPriceCheckBox = (CheckBox) view
				.findViewById(R.id.normal_price_checkbox);
		viewHolder.vipPriceTextView = (TextView) view
				.findViewById(R.id.vip_price);
		viewHolder.normalPriceTextView = (TextView) view
				.findViewById(R.id.normal_price);

		// Both listeners capture the final holder, so each click acts on the buttons and quantity
		// text of the row it was wired in.
		viewHolder.decreassButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				dealDecrease(viewHolder.decreassButton, viewHolder.goodsNumEdt);
			}
		});

		viewHolder.increaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				dealIncrease(viewHolder.decreassButton, viewHolder.goodsNumEdt);
			}
		});
		view.setTag(Integer.valueOf(position));
	}

	/**
	 * 方法描述：购物车增加按钮点击事件方法
	 */
	private void dealIncrease(Button button, TextView goodsNumEdt) {
		// The method receives the decrease button, not the increase button, and re-enables it.
		// After a decrease has disabled it at 1, any increase makes it usable again. Example: text
		// 1 becomes 2 and the minus button is live.
		button.setEnabled(true);
		button.setClickable(true);
		int goodsnum = getNum(goodsNumEdt);
		goodsNumEdt.setText("" + (++goodsnum));
	}

	/**
	 * 方法描述：购物车减小按钮点击事件方法
	 * 
	 * @param goodsNumEdt
	 */
	private void dealDecrease(Button button, TextView goodsNumEdt) {
		int goodsnum = getNum(goodsNumEdt);
		// At 1, only the button is disabled and the count stays. Above 1, the count drops by one,
		// and if it lands on 1 the button is disabled at once. Example: 2 becomes 1 and the minus
		// button turns off.
		if (goodsnum == 1) {
			button.setEnabled(false);
			button.setClickable(false);
		} else {
			goodsNumEdt.setText("" + (--goodsnum));
			if (goodsnum == 1) {
				button.setEnabled(false);
				button.setClickable(false);
			}
		}
	}

	/**
	 * 方法描述：得到购物车中商品数量值
	 * 
	 * @return 数量值
	 */
	private int getNum(TextView goodsNumEdt) {
		String s = goodsNumEdt.getText().toString().trim();
		// Throws NumberFormatException if the trimmed text is empty or is not a whole number. The
		// exception passes out of the click handlers.
		int num = Integer.parseInt(s);
		return num;
	}

	class ViewHolder {
		private LinearLayout titleLayout;
		private CheckBox titleCheckBox;
		private TextView titleTextView;

		private ImageView goodsImageView;
		private TextView goodsNameTextView;
		private Button decreassButton;
		private Button increaseButton;
		private TextView goodsNumEdt;

		private CheckBox vipPriceCheckBox;
		private CheckBox normalPriceCheckBox;
		private TextView vipPriceTextView;
		private TextView normalPriceTextView;
	}

}
