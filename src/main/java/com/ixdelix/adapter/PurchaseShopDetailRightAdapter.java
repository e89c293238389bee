/*
 * Drives a list of goods rows. Each row has an image pager with dot indicator, product text, a
 * promotion badge, a quantity field with plus and minus buttons, and an add-to-cart button.
 * Per-position state lives in shared maps: `mData` holds the quantity string under `etValue`,
 * `editorValue` holds the quantity view last bound to each position, and `circleMap` holds the
 * pager index. `initData` sizes these from the list given to the constructor. `getView` creates or
 * reuses a holder, restores the quantity, then calls `initViewData`. Quantity edits pass through a
 * `TextWatcher` that clamps them to 1..stock, and clicks go to the listeners passed into the
 * constructor.
 */
package com.ixdelix.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.Picture;
import com.ixdelix.entity.PurchaseShopDetailGoodsListEntity;
import com.ixdelix.entity.PurchaseShopDetailPromotionInfo;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.listener.GoodNumChangedListener;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.listener.MyPagerChangeListener;
import com.ixdelix.listener.PurchaseAddShopCarListener;
import com.ixdelix.widget.IndicatorView;
import com.ixdelix.widget.MyViewPager;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class PurchaseShopDetailRightAdapter extends XZBaseAdapter {

	/**
	 * Never null after construction, and its size at construction fixes how many entries `mData`
	 * and `circleMap` start with.
	 */
	private List<PurchaseShopDetailGoodsListEntity> goodsLists;
	private PurchaseAddShopCarListener purchaseAddShopCarListener;
	private GoodNumChangedListener goodsNumChangedListener;
	/**
	 * Holder of the row currently being bound; `initViewData` writes through this field rather
	 * than its holder parameter, so `getView` must set it before calling it.
	 */
	private ViewHolder viewHolder;
	/**
	 * When non-zero, every quantity text change is also reported to `goodsNumChangedListener`.
	 */
	private int currentType;
	private ListViewItemListener mListViewItemListener;
	
	/**
	 * One map per position with the quantity string under `etValue`; an empty map makes `getView`
	 * show "0".
	 */
	private List<Map<String, String>> mData = new ArrayList<Map<String, String>>();
	@SuppressLint("UseSparseArrays")
	public Map<Integer, TextView> editorValue = new HashMap<Integer, TextView>();
	private String etValue = "value";
	String strNum = "1";
	
	@SuppressLint("UseSparseArrays")
	public Map<Integer, TextView> nameMapValue = new HashMap<Integer, TextView>();
	@SuppressLint("UseSparseArrays")
	public Map<Integer, TextView> desMapValue = new HashMap<Integer, TextView>();
	// 保存格子位置
	@SuppressLint("UseSparseArrays")
	public Map<Integer, Integer> circleMap = new HashMap<Integer, Integer>();
	
	
	/**
	 * A null list is replaced by an empty one before `initData` runs, so sizing always sees a
	 * list.
	 */
	public PurchaseShopDetailRightAdapter(Context context, ArrayList<PurchaseShopDetailGoodsListEntity> goodsLists, 
			PurchaseAddShopCarListener listener, GoodNumChangedListener goodsNumChangedListener,ListViewItemListener mListViewItemListener,
			int currentType) {
		super(context);
		if(goodsLists == null) {
			this.goodsLists = new ArrayList<PurchaseShopDetailGoodsListEntity>();
		} else {
			this.goodsLists = goodsLists;
		}
		this.currentType = currentType;
		this.purchaseAddShopCarListener = listener;
		this.goodsNumChangedListener = goodsNumChangedListener;
		this.mListViewItemListener=mListViewItemListener;
		initData();
	}

	
	/**
	 * 初始化小圆点位置数据
	 */
	private void initData() {
		// With 3 goods this yields `mData` [{}, {}, {}] and `circleMap` {0:0, 1:0, 2:0}; `getView`
		// calls `mData.get(position)`, so every shown position needs an entry here or from
		// `setmNewData`.
		for (int i = 0; i < goodsLists.size(); i++) {
			mData.add(new HashMap<String,String>());
			circleMap.put(i, 0);
		}
	}
	
	public Map<Integer, Integer> getCircleMap() {
		return circleMap;
	}
	public void setCircleMap(Map<Integer, Integer> circleMap) {
		this.circleMap = circleMap;
	}
	public List<Map<String, String>> getmData() {
		return mData;
	}
	public void setmData(int pos, String value) {
		// Stores the value first, then sets the text; `setText` fires the row's watcher, which may
		// clamp the value and overwrite what was stored.
		this.mData.get(pos).put(etValue, value);
		editorValue.get(pos).setText(value);
	}
	public void setmNewData(List<Map<String, String>> mData) {
		// Replaces the whole list; it needs one map per displayed position.
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return goodsLists.size();
	}

	@Override
	public Object getItem(int position) {
		// Delegates to the base class, not to `goodsLists`.
		return super.getItem(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewHolder = null;
		final PurchaseShopDetailGoodsListEntity goodsInfo = goodsLists.get(position);
		if (convertView == null) {
			// Only a freshly inflated row gets a watcher, so a reused row keeps its single
			// watcher. That watcher reads the position from the quantity view's tag, which is
			// refreshed on every bind.
			convertView = View.inflate(mContext, R.layout.purchase_shop_detail_goods_item, null);
			// 初始化控件
			viewHolder = new ViewHolder();
			initView(viewHolder, convertView, position,goodsInfo);
			class MyTextWatcher implements TextWatcher {
				private ViewHolder mHolder;
				public MyTextWatcher(ViewHolder holder) {
					mHolder = holder;
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				}
				@Override
				public void afterTextChanged(Editable editable) {
					if (!TextUtils.isEmpty(editable.toString())) {
						// The tag is read rather than the `getView` argument because the same
						// holder serves different positions over time.
						int position = (Integer) mHolder.goodsNumTv.getTag();
						String changedMsgs = editable.toString();
						if(goodsInfo != null) {
							// With no stock, both buttons are disabled and "0" is stored.
							if(goodsInfo.count == 0) {
								mHolder.increaseShopCarBtn.setEnabled(false);
								mHolder.decreaseShopCarBtn.setEnabled(false);
								mData.get(position).put(etValue, "0");
							} else {
								// Worked example with stock 5: "1" disables minus and stores 1;
								// "3" enables both and stores "3"; "7" resets the text to "5" and
								// disables plus; "0" resets the text to "1".
								if ("1".equals(changedMsgs)) {
									mHolder.decreaseShopCarBtn.setEnabled(false);
									mData.get(position).put(etValue, "1");
								} 
								if(TextUtils.isEmpty(changedMsgs)
										|| changedMsgs.length() == 0) {
									mHolder.decreaseShopCarBtn.setEnabled(false);
									mHolder.increaseShopCarBtn.setEnabled(true);
									mData.get(position).put(etValue, "1");
								} else {
									if (Integer.parseInt(changedMsgs) < Integer.parseInt("1")) {
										mHolder.decreaseShopCarBtn.setEnabled(false);
										mHolder.increaseShopCarBtn.setEnabled(true);
										mHolder.goodsNumTv.setText("1");
										mData.get(position).put(etValue, "1");
									} 
									else if (Integer.parseInt(changedMsgs) > Integer.parseInt("1")
											&& Integer.parseInt(changedMsgs) < goodsInfo.count) {
										mHolder.decreaseShopCarBtn.setEnabled(true);
										mHolder.increaseShopCarBtn.setEnabled(true);
										mData.get(position).put(etValue, editable.toString().trim());
									}
									// 如果大于库存数量，设置为库存数量
									else if(Integer.parseInt(changedMsgs) > goodsInfo.count) {
										mHolder.decreaseShopCarBtn.setEnabled(true);
										mHolder.increaseShopCarBtn.setEnabled(false);
										// This `setText` re-enters `afterTextChanged` with the
										// stock value, which then takes the equal-to-stock branch.
										mHolder.goodsNumTv.setText(String.valueOf(goodsInfo.count));
										mData.get(position).put(etValue, String.valueOf(goodsInfo.count));
									}
									else if (Integer.parseInt(changedMsgs) == goodsInfo.count) {
										if(goodsInfo.count != 1) {
											mHolder.decreaseShopCarBtn.setEnabled(true);
										} else {
											mHolder.decreaseShopCarBtn.setEnabled(false);
										}
										mHolder.increaseShopCarBtn.setEnabled(false);
										mData.get(position).put(etValue, editable.toString().trim());
									} 
								}
							}
						}
					}
					
					// Runs even for empty text. It passes `false` as the last argument, whereas a
					// tap on the field passes `true`.
					if(currentType != 0) {
						String goodsNum = mHolder.goodsNumTv.getText().toString().trim();
						goodsNumChangedListener.onNumberChanged(mHolder.goodsNumTv, goodsNum, goodsInfo.count, position,false);
					}
				}
			}
			viewHolder.goodsNumTv.addTextChangedListener(new MyTextWatcher(viewHolder));
			convertView.setTag(viewHolder);
		} else {
			// A reused row is re-tagged with the position it now shows.
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.goodsImageViewPager.setTag(position);
			viewHolder.indicatorView.setTag(position);
		}
		// 初始化小圆点位置和当前viewPager
		if (circleMap.size() > 0) {
			// 初始化小圆点位置
			viewHolder.indicatorView.setSelectIndex(0);
			// 初始化viewpager中图片位置
			viewHolder.goodsImageViewPager.setCurrentItem(0);
		}
		
		// The tag is set before the `setText` calls below so that the watcher they trigger writes
		// into this position's `mData` entry.
		viewHolder.goodsNumTv.setTag(position);
		// A stored value is shown as is. An empty value shows "1" when stock is positive and "0"
		// otherwise, and an empty map shows "0".
		Map<String, String> map = mData.get(position);
		if(map != null && map.size() > 0) {
			String goodsNum = mData.get(position).get(etValue);
			if(!TextUtils.isEmpty(goodsNum)) {
				viewHolder.goodsNumTv.setText(goodsNum);
			} else {
				if(goodsInfo.count <= 0) {
					viewHolder.goodsNumTv.setText("0");
				} else {
					viewHolder.goodsNumTv.setText("1");
				}
			}
		} else {
			viewHolder.goodsNumTv.setText("0");
		}
		editorValue.put(position, viewHolder.goodsNumTv);
		// Records the index the indicator shows at this point; `initViewData` reads it back to
		// position the indicator and pager.
		circleMap.put(position, viewHolder.indicatorView.getSelectIndex());
		nameMapValue.put(position, viewHolder.goodsNameTv);
		desMapValue.put(position, viewHolder.goodsDesTv);
		
		initViewData(viewHolder, goodsInfo,position);
		
		viewHolder.increaseShopCarBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Plus reads the stored quantity rather than the displayed text. The new text
				// passes through the watcher, which caps it at stock, e.g. stored 5 with stock 5
				// becomes 6 and is reset to 5.
				editorValue.get(position).requestFocus();
				
				strNum=mData.get(position).get(etValue);
				hideKeyboard();
				if (FeatureFunction.isPositiveNum(strNum)) {
					int num = Integer.parseInt(strNum) + 1;
					editorValue.get(position).setText(num + "");
				}
			}
		});
		
		viewHolder.decreaseShopCarBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Minus reads the displayed text, and the decremented value is applied only when
				// it also passes `isPositiveNum`.
				strNum=editorValue.get(position).getText().toString();
				hideKeyboard();		
				if (FeatureFunction.isPositiveNum(strNum)) {
					int num = Integer.parseInt(strNum) - 1;
					if (FeatureFunction.isPositiveNum(num + "")) {
						editorValue.get(position).setText(num + "");
					}
				}
			}
		});
		
		viewHolder.addShopCarBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The displayed text is handed on unparsed together with the position.
				String goodsCountStr = editorValue.get(position).getText().toString().trim();
				purchaseAddShopCarListener.onAddCartBtnClick(v, goodsCountStr,position);
			}
		});
		
		viewHolder.goodsNumTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String goodsCountStr = editorValue.get(position).getText().toString().trim();
				// Parses the displayed text, and the listener is called only for a count above
				// zero.
				int goodsCount = Integer.parseInt(goodsCountStr);
				if(goodsCount > 0) {
					goodsNumChangedListener.onNumberChanged(v, goodsCountStr, goodsInfo.count, position, true);
				}
			}
		});
		
		viewHolder.promotionMarkTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListViewItemListener.onItemBtnClick(v, position);
			}
		});
		return convertView;
	}
	
	/**
	 * 显示数据
	 * @param holder
	 * @param entity
	 * @param position
	 */
	private void initViewData(ViewHolder holder, PurchaseShopDetailGoodsListEntity entity,int position) {
		// Fills the row through the `viewHolder` field; the `holder` parameter is not used.
		if(entity != null) {
			// 设置商品名称和商品主要详情介绍
			viewHolder.goodsNameTv.setText(entity.brand.trim()+entity.name.trim());
			if(!TextUtils.isEmpty(entity.description)) {
				viewHolder.goodsDesTv.setText(entity.description.trim());
			}
			// 设置商品货号
			viewHolder.goodsNoTv.setText("货号" + entity.goods_no.trim());
			// 设置商品每件价格
			viewHolder.goodsSinglePriceTv.setText(FeatureFunction.formatPrice(entity.price) + "/" + entity.unit.trim());
			
			// 设置商品总库存数量
			viewHolder.goodsTotalCountTv.setText("库存" + entity.count + "件");
			
			// 显示促销活动标识
			PurchaseShopDetailPromotionInfo promotionInfo = entity.promotion;
			if(promotionInfo != null && !TextUtils.isEmpty(promotionInfo.id)) {
				viewHolder.promotionMarkTv.setVisibility(View.VISIBLE);
				// Promotion times are in seconds and are scaled to milliseconds, e.g. `startime`
				// 100 becomes 100000. Before the start the badge uses the red not-started style.
				// After the start it uses the yellow started style unless `endtime` is non-zero
				// and already passed, in which case the badge is hidden.
				long startTime = promotionInfo.startime * 1000L;
				long endTime = promotionInfo.endtime * 1000L;
				long  currentTime = FeatureFunction.getBirthdayTimeStamp(FeatureFunction.getCurrentYearTimeString());
				if(currentTime >= startTime) {
					if(promotionInfo.endtime != 0 && currentTime > endTime) {
						viewHolder.promotionMarkTv.setVisibility(View.GONE);
					} else {
						viewHolder.promotionMarkTv.setTextColor(mContext.getResources().getColor(R.color.light_yellow_color));
						viewHolder.promotionMarkTv.setBackgroundResource(R.drawable.purchase_promotion_start);
					}
				} else {
					viewHolder.promotionMarkTv.setTextColor(mContext.getResources().getColor(R.color.red));
					viewHolder.promotionMarkTv.setBackgroundResource(R.drawable.purchase_promotion_nostart);
				}
			} else {
				viewHolder.promotionMarkTv.setVisibility(View.GONE);
			}
			
			// 显示商品图片
			if (entity != null) {
				ArrayList<Picture> goodsImageList = entity.getGallery();
				// A new pager adapter is built on every bind, and the indicator gets one dot per
				// gallery picture; `size()` is called on the gallery, so it must not be null.
				PurchaseShopViewPagerAdapter mPurchaseShopViewPagerAdapter = new PurchaseShopViewPagerAdapter(mContext, goodsImageList);
				viewHolder.indicatorView.setUpView(goodsImageList.size());
				// 获取小圆点位置
				if (circleMap.size() > 0) {
					// 初始化小圆点位置
					viewHolder.indicatorView.setSelectIndex(circleMap.get(position));
					// 初始化viewpager中图片位置
					viewHolder.goodsImageViewPager.setCurrentItem(circleMap.get(position));
				} else {
					// 初始化小圆点位置
					viewHolder.indicatorView.setSelectIndex(0);
					// 初始化viewpager中图片位置
					viewHolder.goodsImageViewPager.setCurrentItem(0);
				}
				viewHolder.goodsImageViewPager.setAdapter(mPurchaseShopViewPagerAdapter);
				// Keeps the indicator dots in step with the pager's page.
				viewHolder.goodsImageViewPager.setOnPageChangeListener(new MyPagerChangeListener(viewHolder.indicatorView));
			}
		}
	}


	// 隐藏软键盘
	protected void hideKeyboard() {
		// Casts `mContext` to `Activity`, so the adapter must be built with an activity context;
		// it does nothing when there is no focused view or window token.
		if (((Activity) mContext).getCurrentFocus() != null&& ((Activity) mContext).getCurrentFocus().getWindowToken() != null) {
			((InputMethodManager) ((Activity) mContext).getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) mContext).getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	class ViewHolder {
		private MyViewPager goodsImageViewPager;
		private IndicatorView indicatorView;
		private TextView goodsNameTv;
		private TextView goodsDesTv;
		private TextView goodsNoTv;
		private TextView goodsSinglePriceTv;
		private Button increaseShopCarBtn;
		private Button decreaseShopCarBtn;
		private Button addShopCarBtn;
		private TextView goodsNumTv;
		private TextView goodsTotalCountTv;
		private TextView promotionMarkTv;

		@Override
		public int hashCode() {
			// Sums every child view's hash, so all fields must already be filled by `initView`.
			return goodsImageViewPager.hashCode() + indicatorView.hashCode()
					+ goodsNameTv.hashCode() + goodsDesTv.hashCode()
					+ goodsNoTv.hashCode() + goodsSinglePriceTv.hashCode()
					+ addShopCarBtn.hashCode() + goodsNumTv.hashCode()
					+ increaseShopCarBtn.hashCode() + decreaseShopCarBtn.hashCode() + promotionMarkTv.hashCode() + goodsTotalCountTv.hashCode();
		}
	}

	/**
	 * 初始化陈列ListView下属ViewPager和其控件
	 * @param viewHolder
	 * @param view
	 * @param position ViewPager位置
	 * @param entity
	 */
	private void initView(ViewHolder viewHolder, View view, int position, PurchaseShopDetailGoodsListEntity entity) {
		// Binds the row's views, tags the pager and indicator with the position, and records the
		// indicator's starting index in `circleMap`.
		viewHolder.goodsImageViewPager = (MyViewPager) view.findViewById(R.id.fragment_view_pager);
		viewHolder.indicatorView = (IndicatorView) view.findViewById(R.id.indicator);
		viewHolder.goodsNameTv = (TextView) view.findViewById(R.id.goods_name);
		viewHolder.goodsDesTv = (TextView) view.findViewById(R.id.goods_des);
		viewHolder.goodsNoTv = (TextView) view.findViewById(R.id.goods_no);
		viewHolder.goodsSinglePriceTv = (TextView) view.findViewById(R.id.goods_single_priceTv);
		viewHolder.addShopCarBtn = (Button) view.findViewById(R.id.add_shop_car_btn);
		
		viewHolder.goodsNumTv = (TextView) view.findViewById(R.id.goods_numEdt);
		viewHolder.increaseShopCarBtn = (Button) view.findViewById(R.id.increass_btn);
		viewHolder.decreaseShopCarBtn = (Button) view.findViewById(R.id.decreass_btn);
		viewHolder.promotionMarkTv = (TextView)view.findViewById(R.id.promotion_mark);
		viewHolder.goodsTotalCountTv = (TextView) view.findViewById(R.id.goods_total_count);

		viewHolder.goodsImageViewPager.setTag(position);
		viewHolder.indicatorView.setTag(position);
		circleMap.put(position, viewHolder.indicatorView.getSelectIndex());
	}
}
