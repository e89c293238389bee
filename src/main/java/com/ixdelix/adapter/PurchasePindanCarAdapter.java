/*
 * Shows cart goods as checkable rows, each with an editable quantity kept between 1 and the item's
 * stock count and with plus and minus buttons. Quantities are stored in mData, one map per row
 * keyed by etValue, and initData creates those maps once from the list size at construction.
 * editorValue maps each bound position to the quantity view showing it. The plus button reads
 * mData, the minus button reads the view text, and both write new text back, so the row's text
 * watcher applies the bounds, updates mData and reports to the number-changed listener. Checkbox
 * state is written onto the entity, and taps are sent to the select-all listener.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.PurchaseShopDetailGoodsListEntity;
import com.ixdelix.entity.PurchaseShopDetailPromotionInfo;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.listener.GoodNumChangedListener;
import com.ixdelix.listener.SelectAllCheckedListener;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchasePindanCarAdapter extends XZBaseAdapter {
	private List<PurchaseShopDetailGoodsListEntity> mergeCarGoodsList;
	private GoodNumChangedListener goodsNumChangedListener;
	private SelectAllCheckedListener selectAllCheckedListener;
	private List<Map<String, String>> mData = new ArrayList<Map<String, String>>(); // 数据源
	public Map<Integer, TextView> editorValue = new HashMap<Integer, TextView>();// 记录每行的数量控件
	private String etValue = "value";// 数量在mData中的键
	/**
	 * Scratch value shared by every row's plus and minus handlers, holding the last quantity they
	 * read.
	 */
	public String strNum;

	public PurchasePindanCarAdapter(Context context, List<PurchaseShopDetailGoodsListEntity> mergeCarGoodsList,
			GoodNumChangedListener goodsNumChangedListener, SelectAllCheckedListener selectAllCheckedListener) {
		super(context);
		if (mergeCarGoodsList == null) {
			this.mergeCarGoodsList = new ArrayList<PurchaseShopDetailGoodsListEntity>();
		} else {
			this.mergeCarGoodsList = mergeCarGoodsList;
		}
		this.goodsNumChangedListener = goodsNumChangedListener;
		this.selectAllCheckedListener = selectAllCheckedListener;
		initData();
	}
	
 /**
  * Writes a quantity into both mData and the bound view; setting the text fires that row's
  * watcher, which re-applies the bounds. The row must already have been bound by getView, or
  * editorValue has no view for that position.
  */
 public void setmData(int position, String value) {
        mData.get(position).put(etValue, value);
        editorValue.get(position).setText(value);
    }
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// One empty map per goods entry, so mData.get(position) is valid for every row that exists
		// at construction.
		for (int i = 0; i < mergeCarGoodsList.size(); i++) {
			mData.add(new HashMap<String, String>());
		}
	}

	@Override
	public int getCount() {
		return mergeCarGoodsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row index itself rather than the goods entity.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PurchaseShopDetailGoodsListEntity shopCarGoods = mergeCarGoodsList.get(position);
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.purchase_merge_car_childs_item, null);
			viewHolder = new ViewHolder();
			initView(convertView, viewHolder);

			// Declared inside the inflate branch, so each new row view gets exactly one watcher;
			// it keeps the holder, not a position, because the view can later show another row.
			final class MyTextWatcher implements TextWatcher {

				private ViewHolder mHolder;

				public MyTextWatcher(ViewHolder holder) {
					mHolder = holder;
				}

				@Override
				public void afterTextChanged(Editable s) {
					// 注意s就是编辑框中最终的内容
					if (!TextUtils.isEmpty(s.toString())) {
						// The position comes from the goodsCount tag, which is refreshed on each
						// bind, so it names the row the view currently shows rather than the one
						// it was inflated for.
						final int position = (Integer) mHolder.goodsCount.getTag();
						String strNum = s.toString();
						if (shopCarGoods != null) {
							if ("1".equals(strNum)) {
								mHolder.decreaseBtn.setEnabled(false);
								mData.get(position).put(etValue, "1");
							}
							// Traced with stock count 10: 0 is rewritten to 1 and minus is
							// disabled; 5 is stored as typed with both buttons on; 12 is rewritten
							// to 10 with plus disabled; 10 is stored with plus disabled. Rewriting
							// the text calls this watcher again with the bounded value.
							if (!TextUtils.isEmpty(strNum) && strNum.length() != 0) {
								int iPosition = Integer.parseInt(strNum);
								if (iPosition < Integer.parseInt("1")) {
									mHolder.decreaseBtn.setEnabled(false);
									mHolder.increaseBtn.setEnabled(true);
									mHolder.goodsCount.setText("1");
									mData.get(position).put(etValue, "1");
								} else if (iPosition > Integer.parseInt("1") && iPosition < shopCarGoods.count) {
									mHolder.decreaseBtn.setEnabled(true);
									mHolder.increaseBtn.setEnabled(true);
									mData.get(position).put(etValue, s.toString().trim());
								} else if (iPosition > shopCarGoods.count) {
									mHolder.decreaseBtn.setEnabled(true);
									mHolder.increaseBtn.setEnabled(false);
									mHolder.goodsCount.setText(String.valueOf(shopCarGoods.count));
									mData.get(position).put(etValue, String.valueOf(shopCarGoods.count));
								} else if (iPosition == shopCarGoods.count) {
									mHolder.decreaseBtn.setEnabled(true);
									mHolder.increaseBtn.setEnabled(false);
									mData.get(position).put(etValue, s.toString().trim());
								}
							} else if (TextUtils.isEmpty(strNum) || strNum.length() == 0) {
								mHolder.decreaseBtn.setEnabled(false);
								mHolder.increaseBtn.setEnabled(true);
								mData.get(position).put(etValue, "1");
							}
						}
					}
					// Also runs for empty text, and reads the view's text after any rewrite above,
					// so the listener is told of every change.
					String currentCount = mHolder.goodsCount.getText().toString().trim();
					goodsNumChangedListener.onNumberChanged(mHolder.goodsCount, currentCount, shopCarGoods.count, position, false);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

			}

			viewHolder.goodsCount.addTextChangedListener(new MyTextWatcher(viewHolder));
			convertView.setTag(viewHolder);
			viewHolder.goodsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The entity comes from the checkbox tag, which each bind points at the row's
					// current item, so isCheck lands on the item shown.
					PurchaseShopDetailGoodsListEntity listEntity = (PurchaseShopDetailGoodsListEntity) buttonView.getTag();
					listEntity.isCheck = isChecked;
				}
			});
			viewHolder.goodsCheckBox.setTag(shopCarGoods);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.goodsCheckBox.setTag(shopCarGoods);
		}
		
		// Tag and editorValue are refreshed on every bind so the watcher and button handlers find
		// this position's view.
		viewHolder.goodsCount.setTag(position);
		editorValue.put(position, viewHolder.goodsCount);
		if (shopCarGoods != null) {
			if (shopCarGoods.getGallery() != null && shopCarGoods.getGallery().size() > 0) {
				if (!TextUtils.isEmpty(shopCarGoods.getGallery().get(0).smallUrl)) {
					mImageLoader.loadImage(mContext, viewHolder.goodsImageView, shopCarGoods.getGallery().get(0).smallUrl);
				} else {
					viewHolder.goodsImageView.setImageResource(R.drawable.normal);
				}
			}
			viewHolder.goodsName.setText(shopCarGoods.name.trim());
			viewHolder.goodsPrice.setText(FeatureFunction.formatPrice(shopCarGoods.price));
			// Setting the text fires the watcher during binding, so the stored quantity is bounded
			// and reported right away.
			viewHolder.goodsCount.setText(shopCarGoods.currentCount);
			viewHolder.goodsSize.setText(shopCarGoods.size.trim());
			viewHolder.goodsTotalCountTv.setText("库" + shopCarGoods.count + "件");
			// The tag already points at this item, so the change listener writes isCheck back onto
			// the same entity.
			viewHolder.goodsCheckBox.setChecked(shopCarGoods.isCheck);
			PurchaseShopDetailPromotionInfo promotionInfo = shopCarGoods.promotion;
			if (promotionInfo != null && !TextUtils.isEmpty(promotionInfo.id)) {
				// startime is multiplied by 1000 in long arithmetic; e.g. 1,600,000,000 becomes
				// 1,600,000,000,000, which would overflow an int. The mark shows once the current
				// time reaches that value.
				long promotionTime = promotionInfo.startime * 1000L;
				long currentTime = FeatureFunction.getBirthdayTimeStamp(FeatureFunction.getCurrentYearTimeString());
				if (currentTime >= promotionTime) {
					viewHolder.promotionMrakTv.setVisibility(View.VISIBLE);
				} else {
					viewHolder.promotionMrakTv.setVisibility(View.GONE);
				}
			} else {
				viewHolder.promotionMrakTv.setVisibility(View.GONE);
			}
		}
		// A click listener is used rather than a check-change one, so setChecked during binding
		// does not reach the select-all listener; only user taps do.
		viewHolder.goodsCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean isChecked = ((CompoundButton)view).isChecked();
				selectAllCheckedListener.onCheckBoxChecked(view, isChecked, position);
			}
		});
		viewHolder.increaseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plus reads the value stored in mData, not the view text; 4 becomes 5, and the
				// watcher then caps the result at the stock count.
				editorValue.get(position).requestFocus();
				strNum = mData.get(position).get(etValue);
				if (FeatureFunction.isPositiveNum(strNum)) {
					int iN = Integer.parseInt(strNum) + 1;
					editorValue.get(position).setText(iN + "");
				}
			}
		});
		viewHolder.decreaseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Minus reads the view text and writes only when the result still passes
				// isPositiveNum, e.g. 3 becomes 2.
				strNum = editorValue.get(position).getText().toString();
				if (FeatureFunction.isPositiveNum(strNum)) {
					int iN = Integer.parseInt(strNum) - 1;
					if (FeatureFunction.isPositiveNum(iN + "")) {
						editorValue.get(position).setText(iN + "");
					}
				}
			}
		});
		viewHolder.goodsCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String currentCount = editorValue.get(position).getText().toString().trim();
				// Passes true as the last argument, while the watcher passes false, so the
				// listener can tell a tap on the field from a text change.
				goodsNumChangedListener.onNumberChanged(view, currentCount, shopCarGoods.count, position, true);
			}
		});
		return convertView;
	}
	/**
	 * Holder of the row bound most recently; one field shared by every getView call and reassigned
	 * in each branch.
	 */
	private ViewHolder viewHolder = null;
	class ViewHolder {
		public CheckBox goodsCheckBox;
		public ImageView goodsImageView;    //商品图片
		public TextView goodsName;			//商品名称
		public TextView goodsPrice;			//商品价格
		public TextView goodsSize;			//商品规格
		public TextView goodsCount;			//商品数量
		public Button increaseBtn;			//加号
		public Button decreaseBtn;			//减号
		private TextView goodsTotalCountTv;
		private TextView promotionMrakTv;
	}
	
	/**
	 * Looks up each child of a cart row into the holder; it runs once per inflated view.
	 */
	private void initView(View convertView, ViewHolder viewHolder) {
		viewHolder.goodsCheckBox = (CheckBox)convertView.findViewById(R.id.childs_goods_checkbox);
		viewHolder.goodsImageView = (ImageView)convertView.findViewById(R.id.shop_car_goodsImage);
		viewHolder.goodsName = (TextView)convertView.findViewById(R.id.goods_name);
		viewHolder.goodsPrice = (TextView)convertView.findViewById(R.id.goods_price);
		viewHolder.goodsSize = (TextView)convertView.findViewById(R.id.goods_stands);
		viewHolder.goodsCount = (TextView)convertView.findViewById(R.id.goods_numCountTv);
		viewHolder.increaseBtn = (Button)convertView.findViewById(R.id.increass_btn);
		viewHolder.decreaseBtn = (Button)convertView.findViewById(R.id.decreass_btn);
		viewHolder.goodsTotalCountTv = (TextView)convertView.findViewById(R.id.goods_total_count);
		viewHolder.promotionMrakTv = (TextView)convertView.findViewById(R.id.promotion_mark);
	}
}
