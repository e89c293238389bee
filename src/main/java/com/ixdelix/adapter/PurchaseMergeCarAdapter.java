/*
 * Shows the goods in a merged cart, each with a checkbox, image, name, price, unit, stock count
 * and a quantity field with plus and minus buttons. mData keeps one map per row holding the
 * quantity under etValue, and editorValue maps each position to the quantity TextView last bound
 * there. A TextWatcher on each quantity view keeps the value between 1 and the goods' stock count,
 * enables or disables the buttons, stores the result in mData and reports it to the
 * GoodNumChangedListener. Checkbox state is written into the goods entity, and checkbox clicks are
 * reported to the SelectAllCheckedListener.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.PurchaseShopDetailGoodsListEntity;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.listener.GoodNumChangedListener;
import com.ixdelix.listener.SelectAllCheckedListener;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseMergeCarAdapter extends XZBaseAdapter {
	/**
	 * One map per goods, created in initData with the list size at construction time. A position
	 * beyond that size has no map, and get throws.
	 */
	private List<Map<String, String>> mData = new ArrayList<Map<String, String>>();
	private GoodNumChangedListener goodsNumChangedListener;

	/**
	 * Position to quantity TextView. The entry is overwritten on every getView for that position;
	 * the plus and minus buttons and setmData write through it.
	 */
	public Map<Integer, TextView> editorValue = new HashMap<Integer, TextView>();
	/**
	 * The single key under which each row's quantity is stored in its mData map.
	 */
	private String etValue = "value";
	public String strNum;
	private List<PurchaseShopDetailGoodsListEntity> mergeCarGoodsList;
	/**
	 * Reassigned on every getView to the holder of the row being bound.
	 */
	private ViewHolder viewHolder = null;
	/**
	 * 全选接口
	 */
	private SelectAllCheckedListener selectAllCheckedListener;

	public PurchaseMergeCarAdapter(Context mContext,
			List<PurchaseShopDetailGoodsListEntity> list,
			GoodNumChangedListener goodsNumChangedListener,
			SelectAllCheckedListener selectAllCheckedListener) {
		super(mContext);
		if (list == null) {
			mergeCarGoodsList = new ArrayList<PurchaseShopDetailGoodsListEntity>();
		} else {
			mergeCarGoodsList = list;
		}
		this.goodsNumChangedListener = goodsNumChangedListener;
		this.selectAllCheckedListener = selectAllCheckedListener;
		initData();
	}

	private void initData() {
		for (int i = 0; i < mergeCarGoodsList.size(); i++) {
			mData.add(new HashMap<String, String>());
		}
	}

	/**
	 * Stores the value and also sets it on that row's TextView. The text change runs the watcher,
	 * which clamps the value and notifies the listener. The row must have been bound already, so
	 * that editorValue holds a view for it.
	 */
	public void setmData(int position, String data) {
		mData.get(position).put(etValue, data);
		editorValue.get(position).setText(data);
	}

	@Override
	public int getCount() {
		return mergeCarGoodsList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PurchaseShopDetailGoodsListEntity goodsInfo = mergeCarGoodsList
				.get(position);
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.purchase_merge_car_childs_item, null);
			viewHolder = new ViewHolder();
			initView(convertView, viewHolder);
			// Attached once per inflated row. It finds the row index through the goodsCount tag,
			// which getView refreshes on every bind.
			class MyTextWatcher implements TextWatcher {
				private ViewHolder mHolder;

				public MyTextWatcher(ViewHolder mHolder) {
					this.mHolder = mHolder;
				}

				public void afterTextChanged(Editable s) {
					if (!TextUtils.isEmpty(s.toString())) {
						int selectId = (Integer) mHolder.goodsCount.getTag();
						String temp = s.toString();
						if (goodsInfo != null) {
							if ("1".equals(temp)) {
								mHolder.decreaseBtn.setEnabled(false);
								mData.get(selectId).put(etValue, "1");
							}
							if (!TextUtils.isEmpty(temp) && temp.length() != 0) {
								// With a stock count of 10: 0 becomes 1 with minus disabled, and 5
								// is stored as typed. 12 is rewritten to 10 with plus disabled;
								// that setText runs the watcher again and lands in the equal
								// branch. 10 is stored with plus disabled.
								if (Integer.parseInt(temp) < Integer
										.parseInt("1")) {
									mHolder.decreaseBtn.setEnabled(false);
									mHolder.increaseBtn.setEnabled(true);
									mHolder.goodsCount.setText("1");
									mData.get(selectId).put(etValue, "1");
								} else if (Integer.parseInt(temp) > Integer
										.parseInt("1")
										&& Integer.parseInt(temp) < goodsInfo.count) {
									mHolder.decreaseBtn.setEnabled(true);
									mHolder.increaseBtn.setEnabled(true);
									mData.get(selectId).put(etValue,
											s.toString().trim());
								} else if (Integer.parseInt(temp) > goodsInfo.count) {
									mHolder.decreaseBtn.setEnabled(true);
									mHolder.increaseBtn.setEnabled(false);
									mHolder.goodsCount.setText(String.valueOf(goodsInfo.count));
									mData.get(selectId).put(etValue,
											String.valueOf(goodsInfo.count));
								} else if (Integer.parseInt(temp) == goodsInfo.count) {
									mHolder.decreaseBtn.setEnabled(true);
									mHolder.increaseBtn.setEnabled(false);
									mData.get(selectId).put(etValue,
											s.toString().trim());
								}
							} else {
								mHolder.decreaseBtn.setEnabled(false);
								mHolder.increaseBtn.setEnabled(true);
								mData.get(selectId).put(etValue, "1");
							}
						}
					}
					String number = mHolder.goodsCount.getText().toString()
							.trim();
					// Called after every text change, even for empty text, with the displayed
					// number, the stock count and false. The tap handler below passes true
					// instead.
					goodsNumChangedListener.onNumberChanged(mHolder.goodsCount,
							number, goodsInfo.count, position, false);
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}
			}
			viewHolder.goodsCount.addTextChangedListener(new MyTextWatcher(
					viewHolder));
			convertView.setTag(viewHolder);
			viewHolder.goodsCheckBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton button,
								boolean isChecked) {
							// Like the watcher, this reads the entity from the tag set at bind
							// time rather than capturing one.
							PurchaseShopDetailGoodsListEntity entity = (PurchaseShopDetailGoodsListEntity) button
									.getTag();
							entity.isCheck = isChecked;
						}
					});
			viewHolder.goodsCheckBox.setTag(goodsInfo);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.goodsCheckBox.setTag(goodsInfo);
		}
		// This must come before the setText of the count below. That setText fires the watcher,
		// which reads this tag to choose the mData entry, so binding seeds mData from
		// currentCount.
		viewHolder.goodsCount.setTag(position);

		editorValue.put(position, viewHolder.goodsCount);
		if (goodsInfo != null) {
			if (goodsInfo.getGallery() != null
					&& goodsInfo.getGallery().size() > 0) {
				// Only the first gallery image is shown; a blank smallUrl falls back to the normal
				// placeholder.
				if (!TextUtils
						.isEmpty(goodsInfo.getGallery().get(0).smallUrl)) {
					mImageLoader.loadImage(mContext,
							viewHolder.goodsImageView, goodsInfo.getGallery()
									.get(0).smallUrl);
				} else {
					viewHolder.goodsImageView.setImageResource(R.drawable.normal);
				}
			}
			viewHolder.goodsName.setText(goodsInfo.name.trim());
			viewHolder.goodsPrice.setText(FeatureFunction
					.formatPrice(goodsInfo.price));
			viewHolder.goodsCount.setText(goodsInfo.currentCount);
			viewHolder.goodsSize.setText(goodsInfo.unit);
			// For a stock of 20 this reads 库20件.
			viewHolder.goodsTotalCountTv.setText("库"+goodsInfo.count+"件");
			// setChecked fires the change listener, which writes into the entity just tagged, so
			// this only restores the stored isCheck.
			viewHolder.goodsCheckBox.setChecked(goodsInfo.isCheck);
		}
		viewHolder.goodsCheckBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChecked = ((CompoundButton) v).isChecked();
				selectAllCheckedListener.onCheckBoxChecked(v, isChecked,
						position);
			}
		});
		viewHolder.increaseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editorValue.get(position).requestFocus();
				// Reads the stored quantity, not the displayed text, and adds one. The watcher
				// then caps the result: with a stock of 10 and 10 stored, the text becomes 11 and
				// is reset to 10.
				strNum = mData.get(position).get(etValue);
				if (FeatureFunction.isPositiveNum(strNum)) {
					int num = Integer.parseInt(strNum) + 1;
					editorValue.get(position).setText(num + "");
				}
			}
		});

		viewHolder.decreaseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the displayed text and subtracts one. The new value is written only if it
				// still passes isPositiveNum.
				strNum = editorValue.get(position).getText().toString();
				if (FeatureFunction.isPositiveNum(strNum)) {
					int num = Integer.parseInt(strNum) - 1;
					if (FeatureFunction.isPositiveNum(num + "")) {
						editorValue.get(position).setText(num + "");
					}
				}
			}
		});
		viewHolder.goodsCount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String number = editorValue.get(position).getText().toString()
						.trim();
				// Tapping the quantity field reports the current text with true as the last
				// argument.
				goodsNumChangedListener.onNumberChanged(v, number,
						goodsInfo.count, position, true);
			}
		});
		return convertView;
	}

	private void initView(View convertView, ViewHolder holder) {
		holder.goodsCheckBox = (CheckBox) convertView
				.findViewById(R.id.childs_goods_checkbox);
		holder.goodsImageView = (ImageView) convertView
				.findViewById(R.id.shop_car_goodsImage);
		holder.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
		holder.goodsPrice = (TextView) convertView
				.findViewById(R.id.goods_price);
		holder.goodsSize = (TextView) convertView
				.findViewById(R.id.goods_stands);
		holder.goodsCount = (TextView) convertView
				.findViewById(R.id.goods_numCountTv);
		holder.increaseBtn = (Button) convertView
				.findViewById(R.id.increass_btn);
		holder.decreaseBtn = (Button) convertView
				.findViewById(R.id.decreass_btn);
		holder.goodsTotalCountTv = (TextView) convertView.findViewById(R.id.goods_total_count);
		holder.promotionMrakTv = (TextView) convertView.findViewById(R.id.promotion_mark);
	}

	/**
	 * Views for one recycled row, filled once by initView.
	 */
	class ViewHolder {
		public CheckBox goodsCheckBox;
		public ImageView goodsImageView;
		public TextView goodsName;
		public TextView goodsPrice;
		public TextView goodsSize;
		public TextView goodsCount;
		public Button increaseBtn;
		public Button decreaseBtn;
		private TextView goodsTotalCountTv;
		private TextView promotionMrakTv;
	}

}
