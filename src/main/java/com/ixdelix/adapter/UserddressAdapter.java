/*
 * Shows saved addresses as swipeable rows, each a horizontal scroll view holding a screen-wide
 * content area and a delete button revealed by swiping left. Row taps, the edit area and the
 * delete button all report through one ListViewItemListener with the row position, and the caller
 * tells them apart by the view passed. setSelectId marks the address whose id matches with a
 * visible check image. Because rows are recycled, each bind resets the row to closed and
 * reattaches listeners that capture the current position.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.UserAdressEntity;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.listener.ListViewItemListener;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserddressAdapter extends XZBaseAdapter {
	private ListViewItemListener mItemListener;

	private int mScreentWidth;
	/**
	 * Empty by default, so no row is marked until setSelectId is called with a non-empty id
	 * matching an entity's id.
	 */
	private String selectId = "";

	public void setSelectId(String id) {
		this.selectId = id;
	}

	class ViewHolder {
		private LinearLayout addressEdtLayout;

		private RelativeLayout mContentLayout;
		private HorizontalScrollView mScrollView;

		private TextView userName;
		private TextView userPhone;
		private TextView userAddress;
		private TextView mDeleteBtn;
		private ImageView addressSelectImageView;
	}

	private List<UserAdressEntity> userAddressList;

	public UserddressAdapter(Context mContext,
			ListViewItemListener mItemListener,
			List<UserAdressEntity> userAddressList) {
		super(mContext);
		this.mItemListener = mItemListener;
		mScreentWidth = ScreenUtils.getScreenWidth(mContext);
		// A null list becomes an empty one, so getCount returns 0.
		if (userAddressList == null) {
			this.userAddressList = new ArrayList<UserAdressEntity>();
		} else {
			this.userAddressList = userAddressList;

		}
	}

	@Override
	public int getCount() {

		return userAddressList.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position itself boxed as an Integer, not the address entity.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = View.inflate(mContext, R.layout.user_address_item, null);
			initView(viewHolder, view);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		if (userAddressList != null) {

			UserAdressEntity address = userAddressList.get(position);

			viewHolder.mDeleteBtn.setText(mContext.getResources().getString(
					R.string.delete));

			// The unmatched case uses INVISIBLE rather than GONE, so the check image keeps its
			// space and the row layout does not shift.
			if (!TextUtils.isEmpty(selectId) && selectId.equals(address.id)) {
				viewHolder.addressSelectImageView.setVisibility(View.VISIBLE);

			} else {
				viewHolder.addressSelectImageView.setVisibility(View.INVISIBLE);
			}
			initeViewData(viewHolder, address);

		}

		viewHolder.addressEdtLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mItemListener != null) {
					mItemListener.onItemBtnClick(v, position);
				}
			}
		});
		// A recycled row may still be scrolled open from an earlier item; this shows every bound
		// row closed.
		viewHolder.mScrollView.scrollTo(0, 0);

		// On release, snap the row fully closed or fully open to reveal the delete button
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the finger lift is consumed here; returning false for other events leaves
				// them to normal handling.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					int position = viewHolder.mScrollView.getScrollX();
					int n = viewHolder.mDeleteBtn.getWidth();
					// Snaps at half the delete button's width: with a 200-pixel button, a scroll
					// of 90 closes the row and a scroll of 120 opens it to 200.
					if (position < n / 2) {
						viewHolder.mScrollView.scrollTo(0, 0);
					} else {
						viewHolder.mScrollView.scrollTo(n, 0);
					}
					return true;
				}
				return false;
			}
		});

		viewHolder.mContentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on an open row only closes it; the listener hears the tap only when the
				// row is already closed.
				if (viewHolder.mScrollView.getScrollX() != 0) {
					viewHolder.mScrollView.scrollTo(0, 0);
				} else {
					if (mItemListener != null) {
						mItemListener.onItemBtnClick(v, position);
					}
				}
			}
		});

		viewHolder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mItemListener != null) {
					mItemListener.onItemBtnClick(v, position);
				}
			}
		});

		return view;
	}

	/**
	 * A null entity leaves the previous texts in place.
	 */
	private void initeViewData(ViewHolder holder, UserAdressEntity address) {
		if (address != null) {
			holder.userName.setText(address.name);
			holder.userPhone.setText(address.phone);
			holder.userAddress.setText(address.detail);
		}
	}

	private void initView(ViewHolder holder, View view) {
		holder.userName = (TextView) view.findViewById(R.id.user_name);
		holder.userPhone = (TextView) view.findViewById(R.id.user_phone);
		holder.userAddress = (TextView) view.findViewById(R.id.user_adress);
		holder.addressSelectImageView = (ImageView) view
				.findViewById(R.id.address_select_image);
		holder.addressEdtLayout = (LinearLayout) view
				.findViewById(R.id.address_edt_image);
		holder.mContentLayout = (RelativeLayout) view
				.findViewById(R.id.address_layout);
		holder.mScrollView = (HorizontalScrollView) view
				.findViewById(R.id.address_hsv);
		holder.mDeleteBtn = (TextView) view.findViewById(R.id.deletebtn);
		LinearLayout.LayoutParams pa = (LinearLayout.LayoutParams) holder.mContentLayout
				.getLayoutParams();
		// Making the content exactly screen-wide pushes the delete button past the right edge, so
		// it appears only when the scroll view is moved.
		pa.width = mScreentWidth;
		if (holder.mScrollView.getScrollX() > 0) {
			holder.mScrollView.scrollTo(0, 0);
		}
	}

}
