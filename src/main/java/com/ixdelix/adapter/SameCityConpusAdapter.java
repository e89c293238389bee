/*
 * Lists coupons in one of two modes fixed at construction. In the user's own coupons, the button
 * offers use or shows that the coupon is used. In the grab list, the button offers grabbing and
 * the status line shows remaining stock. getView sets the button's clickability and listener for
 * the mode and tags it with the position, and setViewData then fills in image, shop details,
 * value, end time and the mode-specific status. Each coupon image is sized to the screen width at
 * a 3:2 ratio, computed once in the constructor.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.NearlyShopConpusEntity;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.listener.ListViewItemListener;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;

/**
 * 同城活动 优惠券adapter
 * 
 * 
 */
public class SameCityConpusAdapter extends XZBaseAdapter {

	private ArrayList<NearlyShopConpusEntity> shopConpusLists;
	private ListViewItemListener mListener;
	/**
	 * Fixed for the adapter's lifetime; both getView and setViewData branch on it.
	 */
	private boolean isMyCoupon = false;// 是否是我的优惠券
	private int imageWidth, imageHeight; // 图片宽高

	public SameCityConpusAdapter(Context context, boolean isMyCoupon,
			ArrayList<NearlyShopConpusEntity> lists,
			ListViewItemListener listener) {
		super(context);
		this.isMyCoupon = isMyCoupon;
		this.mListener = listener;
		if (lists != null)
			this.shopConpusLists = lists;
		else
			this.shopConpusLists = new ArrayList<NearlyShopConpusEntity>();

		this.imageWidth = ScreenUtils.getScreenWidth(context);
		// Height is two thirds of the width. For example, a 1080-pixel screen gives 1080x720, and
		// because integer division truncates, 1000 gives 666.
		this.imageHeight = imageWidth * 2 / 3;
	}

	@Override
	public int getCount() {

		return shopConpusLists.size();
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

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.same_city_conpus_item,
					null);
			initView(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NearlyShopConpusEntity entity = shopConpusLists.get(position);
		// isuse must parse as an integer. In own-coupon mode, 0 makes the button clickable and
		// forwards clicks with the position, and 1 makes it not clickable.
		if (isMyCoupon) { // 优惠券中使用券按钮
			if (Integer.parseInt(entity.isuse) == 0) { // 可使用
				holder.conpusGrobButton.setClickable(true);
				holder.conpusGrobButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mListener.onItemBtnClick(v, position);
							}
						});
			} else if (Integer.parseInt(entity.isuse) == 1) { // 已使用
				holder.conpusGrobButton.setClickable(false);
			}
		} else {// 抢券中抢按钮
			// Grab mode always makes the button clickable, labels it for grabbing and forwards
			// clicks with the position.
			holder.conpusGrobButton.setClickable(true);
			holder.conpusGrobButton.setText("抢");
			holder.conpusGrobButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onItemBtnClick(v, position);
				}
			});
		}
		// 用来标志当前抢的是哪个优惠券
		holder.conpusGrobButton.setTag(position);

		// 设置共用的ui
		setViewData(entity, holder);
		return convertView;
	}

	private void setViewData(NearlyShopConpusEntity entity, ViewHolder holder) {

		if (entity != null) {
			if (!TextUtils.isEmpty(entity.imagelarge)) {
				mImageLoader.loadImage(mContext, holder.conpusImageView,
						entity.imagelarge);
			}
			// Only the first shop is shown, so entity.shop needs at least one element or get(0)
			// throws.
			holder.conpusNameTextView.setText(entity.shop.get(0).name);
			// Type 0 is an amount and type 1 is a discount. For example, price 5 of type 0 ends in
			// 5元, and price 8 of type 1 ends in 8折.
			if (Integer.parseInt(entity.type) == 0) { // 类型：0按金额 1按折扣
				holder.conpusTypeAndPriceTextView.setText(entity.title
						+ entity.price + "元");
			} else if (Integer.parseInt(entity.type) == 1) {
				holder.conpusTypeAndPriceTextView.setText(entity.title
						+ entity.price + "折");
			}
			holder.conpusAddressTextView.setText(entity.shop.get(0).address);
			if (!TextUtils.isEmpty(entity.shop.get(0).distance)) { // 距离
				holder.conpusDistanceTextView.setText(FeatureFunction
						.convertDistance(entity.shop.get(0).distance));
			}
			holder.conpusEndTimeTextView.setText(FeatureFunction
					.formatLongTimeToString(entity.endtime) + "结束");

			if (isMyCoupon) {// 我的优惠券
				holder.conpusStatusTextView.setVisibility(View.GONE);
				// An unused coupon shows the use button and hides the status line. A used coupon
				// relabels the button and shows the time from usetime.
				if (Integer.parseInt(entity.isuse) == 0) { // 未使用
					holder.conpusGrobButton.setVisibility(View.VISIBLE);
					holder.conpusGrobButton.setText("用");
					holder.conpusStatusTextView.setVisibility(View.GONE);
				} else { // 已使用
					holder.conpusGrobButton.setText("已用");
					holder.conpusStatusTextView.setVisibility(View.VISIBLE);
					holder.conpusStatusTextView.setText(FeatureFunction
							.formatLongTimeToString(entity.usetime) + "已使用");
				}
			} else { // 抢券
				holder.conpusStatusTextView.setVisibility(View.VISIBLE);
				// Remaining is totalnumber minus usenumber. For example, 50 total and 12 used
				// reads 已抢12张/还剩38张可抢.
				int conpusNumber = Integer.parseInt(entity.totalnumber)
						- Integer.parseInt(entity.usenumber);
				holder.conpusStatusTextView.setText("已抢" + entity.usenumber
						+ "张/还剩" + conpusNumber + "张可抢");
			}

		}
	}

	private void initView(ViewHolder holder, View convertView) {

		holder.conpusImageView = (ImageView) convertView
				.findViewById(R.id.conpus_image);
		holder.conpusNameTextView = (TextView) convertView
				.findViewById(R.id.conpus_name);
		holder.conpusTypeAndPriceTextView = (TextView) convertView
				.findViewById(R.id.conpus_type_and_price);
		holder.conpusStatusTextView = (TextView) convertView
				.findViewById(R.id.conpus_status);
		holder.conpusEndTimeTextView = (TextView) convertView
				.findViewById(R.id.conpus_end_time);
		holder.conpusAddressTextView = (TextView) convertView
				.findViewById(R.id.conpus_address);
		holder.conpusDistanceTextView = (TextView) convertView
				.findViewById(R.id.conpus_distance);
		holder.conpusGrobButton = (Button) convertView
				.findViewById(R.id.conpus_grob_btn);
		// Applies the precomputed 3:2 size once per inflated row, so recycled rows keep it.
		holder.conpusImageView.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight));
	}

	protected void getConpus(String id) {

	}

	class ViewHolder {
		private ImageView conpusImageView;
		private TextView conpusNameTextView, conpusTypeAndPriceTextView,
				conpusStatusTextView, conpusEndTimeTextView,
				conpusAddressTextView, conpusDistanceTextView;
		private Button conpusGrobButton;

	}
}
