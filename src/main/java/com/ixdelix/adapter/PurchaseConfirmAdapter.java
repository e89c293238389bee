/*
 * Renders one row per order entry on the confirm-order screen, showing its name, item count,
 * price, fare, a strip of goods thumbnails and an optional invoice checkbox. getView inflates a
 * row only when no recycled view is given, caches its children in a ViewHolder, then rebinds every
 * field from the entity at the position. The checkbox writes its checked state back into the
 * entity held in its tag. Checkbox clicks go to the SelectAllCheckedListener and invoice-text
 * clicks go to the ListViewItemListener, each with the row position.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.PurchaseConfirOrderImageEntity;
import com.ixdelix.entity.PurchaseConfirOrderListEntity;
import com.ixdelix.entity.PurchaseConfirmOrerInvoiceInfo;
import com.ixdelix.entity.PurchaseInvoiceMessageInfo;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.listener.SelectAllCheckedListener;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;

public class PurchaseConfirmAdapter extends XZBaseAdapter {

	private ListViewItemListener mListener;
	private ArrayList<PurchaseConfirOrderListEntity> confirmOrderList;

	/**
	 * 全选接口
	 */
	private SelectAllCheckedListener selectAllCheckedListener;

	public PurchaseConfirmAdapter(Context mContext,
			ListViewItemListener mListener,
			ArrayList<PurchaseConfirOrderListEntity> list,
			SelectAllCheckedListener selectAllCheckedListener) {
		super(mContext);
		this.mListener = mListener;
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		if (list == null) {
			confirmOrderList = new ArrayList<PurchaseConfirOrderListEntity>();
		} else {
			confirmOrderList = list;
		}
		this.selectAllCheckedListener = selectAllCheckedListener;
	}

	@Override
	public int getCount() {
		return confirmOrderList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, boxed, not the entity at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final PurchaseConfirOrderListEntity entity = confirmOrderList
				.get(position);
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.purchase_comfirm_order_item, null);
			holder = new ViewHolder();
			initView(holder, convertView);
			convertView.setTag(holder);
			// This listener is registered only once per inflated row. It reads the entity from the
			// checkbox tag instead of capturing one, so after the row is recycled it updates
			// whichever entity the row now shows.
			holder.selectInvoiceCheckBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton button,
								boolean isChecked) {
							PurchaseConfirOrderListEntity entity = (PurchaseConfirOrderListEntity) button
									.getTag();
							entity.isInvoiceChecked = isChecked;
						}
					});
			holder.selectInvoiceCheckBox.setTag(entity);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// The tag must be refreshed before setChecked below. setChecked fires the change
			// listener, which writes into the tagged entity.
			holder.selectInvoiceCheckBox.setTag(entity);
		}
		if (entity != null) {
			initGoodsImageLayout(holder.shopImageLayout, position, entity);
			holder.shopName.setText(entity.name);
			// For totalcount 3 this reads 共3件商品.
			holder.shopNum.setText("共" + entity.totalcount + "件商品");

			holder.goodsPriceTv.setText(entity.price + "元");
			//判断是配送费是否为0
			if (Double.parseDouble(entity.fare) <= 0) {
				// fare is a numeric string. "0" or "0.00" parses to 0 and hides the fare row,
				// while "6" shows 6元; text that is not a number makes parseDouble throw.
				holder.fareTypeLayout.setVisibility(View.GONE);
			} else {
				holder.fareTypeLayout.setVisibility(View.VISIBLE);
				holder.fareTypeTv.setText(entity.fare + "元");
			}			
			PurchaseConfirmOrerInvoiceInfo invoiceInfo = entity.invoice;
			PurchaseInvoiceMessageInfo sendInvoiceInfo = entity
					.getSendInvoiceInfo();

			String invoiceMessage = "";

			// The invoice text stays empty unless entity.head has content.
			if (!TextUtils.isEmpty(entity.head)) {
				invoiceMessage = entity.head;
			}

			// The invoice selector appears only when the entry carries an invoice object with a
			// non-empty id.
			if (invoiceInfo != null && !TextUtils.isEmpty(invoiceInfo.id)) {
				holder.selectInvoieceLayout.setVisibility(View.VISIBLE);
				// This also fires the change listener, which stores the same value back into the
				// tagged entity.
				holder.selectInvoiceCheckBox.setChecked(entity.isInvoiceChecked);
				// The invoice text is set when send-invoice info is present, and cleared otherwise.
				if (sendInvoiceInfo != null && sendInvoiceInfo.info != null) {
					holder.invoiceTypeTv.setText(invoiceMessage);
				} else {
					holder.invoiceTypeTv.setText("");
				}
			} else {
				holder.selectInvoieceLayout.setVisibility(View.GONE);
			}
		}
		// Both click listeners are reattached on every bind, so the position they capture matches
		// the row currently shown. The handler reads the checked state after the toggle and
		// reports it with that position.
		holder.selectInvoiceCheckBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChecked = ((CompoundButton) v).isChecked();
				selectAllCheckedListener.onCheckBoxChecked(v, isChecked,
						position);
			}
		});
		holder.invoiceTypeTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener receives the tapped TextView and the row position.
				mListener.onItemBtnClick(v, position);
			}
		});
		return convertView;
	}

	private void initView(ViewHolder holder, View convertView) {
		holder.shopName = (TextView) convertView.findViewById(R.id.shop_name);
		holder.shopNum = (TextView) convertView.findViewById(R.id.goods_num);
		holder.horizontalScrollView = (HorizontalScrollView) convertView
				.findViewById(R.id.scrollview);
		holder.shopImageLayout = (LinearLayout) convertView
				.findViewById(R.id.menuLayout);
		holder.selectInvoieceLayout = (RelativeLayout) convertView
				.findViewById(R.id.select_invoice_layout);
		holder.invoiceTypeTv = (TextView) convertView
				.findViewById(R.id.select_invoice_msg);
		holder.fareTypeTv = (TextView) convertView.findViewById(R.id.fare_msg);
		holder.fareTypeLayout = (LinearLayout) convertView.findViewById(R.id.fare_layout);
		holder.goodsPriceTv = (TextView) convertView
				.findViewById(R.id.goods_price);
		holder.selectInvoiceCheckBox = (CheckBox) convertView
				.findViewById(R.id.select_invoice_checkbox);
	}

	private void initGoodsImageLayout(LinearLayout layout, int position,
			PurchaseConfirOrderListEntity entity) {
		// A recycled row still holds the previous entry's thumbnails, so the strip is emptied
		// before it is refilled.
		layout.removeAllViews();
		ArrayList<PurchaseConfirOrderImageEntity> confirmOderImageList = entity
				.getList();
		if (confirmOderImageList != null && confirmOderImageList.size() > 0) {
			for (int index = 0; index < confirmOderImageList.size(); index++) {
				PurchaseConfirOrderImageEntity confirmOderImageEntity = confirmOderImageList
						.get(index);
				// One thumbnail view is inflated per image entry and added at its own index, which
				// keeps the list order.
				View itemView = View.inflate(mContext,
						R.layout.write_order_goods_image, null);
				ImageView goodImage = (ImageView) itemView
						.findViewById(R.id.goods_image);
				TextView promotionMark = (TextView) itemView
						.findViewById(R.id.promotion_mark);
				mImageLoader.loadImage(mContext, goodImage,
						confirmOderImageEntity.logo);
				// The promotion mark shows only for a positive promid.
				if(confirmOderImageEntity.promid <= 0){
				    promotionMark.setVisibility(View.GONE);
				}else{
				    promotionMark.setVisibility(View.VISIBLE);
				}
				goodImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
				layout.addView(itemView, index);
			}
		}
	}

	/**
	 * Holds the row's child views, looked up once in initView, so a rebind does not search the
	 * layout again.
	 */
	class ViewHolder {
		private TextView shopName;
		private TextView shopNum;
		private HorizontalScrollView horizontalScrollView;
		private LinearLayout shopImageLayout;
		private TextView invoiceTypeTv;
		private TextView fareTypeTv;
		private LinearLayout fareTypeLayout;
		private TextView goodsPriceTv;
		private CheckBox selectInvoiceCheckBox;
		private RelativeLayout selectInvoieceLayout;
	}
}
