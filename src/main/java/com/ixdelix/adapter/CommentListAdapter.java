/*
 * Shows orders that can still be reviewed, one row each with product image, name, price and
 * approval summary, plus a button whose tap is passed to the listener with the row position. A
 * null list becomes empty, and rows are recycled through a ViewHolder that initView fills once per
 * inflation.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.CanCommitOrderEntity;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.listener.ListViewItemListener;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends XZBaseAdapter {

	private ListViewItemListener mItemListener;
	private List<CanCommitOrderEntity> canCommentLists;

	public CommentListAdapter(Context context,
			ListViewItemListener mItemListener,
			List<CanCommitOrderEntity> canCommentLists) {
		super(context);
		this.mItemListener = mItemListener;
		if (canCommentLists == null) {
			this.canCommentLists = new ArrayList<CanCommitOrderEntity>();
		} else {
			this.canCommentLists = canCommentLists;
		}
	}

	@Override
	public int getCount() {
		return canCommentLists.size();
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.comment_list_item,
					null);
			holder = new ViewHolder();
			initView(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Set on every bind, not only on inflation, so a recycled button reports its current
		// position.
		holder.goCommentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mItemListener.onItemBtnClick(v, position);

			}
		});

		CanCommitOrderEntity ce = canCommentLists.get(position);
		// A null entry leaves the recycled row's previous image and text in place.
		if (ce != null) {
			if (!TextUtils.isEmpty(ce.logo)) {
				mImageLoader.loadImage(mContext, holder.goodsImageView,
						ce.logo);
			} else {
				// Clearing the image keeps a recycled row from showing the previous order's
				// picture when this order has no logo.
				holder.goodsImageView.setImageDrawable(null);
			}
			holder.goodsName.setText(ce.name);
			// With gold 0 only the formatted price shows; otherwise the gold amount is appended,
			// so gold 5 gives the price followed by "+5G".
			if (ce.gold == 0) {
				holder.goodsPrice.setText(FeatureFunction
						.formatPrice(ce.price));
			} else {
				holder.goodsPrice.setText(FeatureFunction
						.formatPrice(ce.price) + "+" + ce.gold + "G");
			}

			// okrate is multiplied by 100.0 and printed as a double, so an okrate of 0.5 with
			// okcount 12 shows "50.0%好评(12人)".
			holder.goodsCommentNum.setText(ce.okrate * 100.0 + "%好评(" + ce.okcount
					+ "人)");
		}

		return convertView;
	}

	class ViewHolder {
		private ImageView goodsImageView;
		private TextView goodsName;
		private TextView goodsPrice;
		private TextView goodsCommentNum;
		private Button goCommentBtn;
	}

	/**
	 * Looks up every holder view once per inflated row, so binding never searches the view tree.
	 */
	private void initView(View view, ViewHolder holder) {
		holder.goodsImageView = (ImageView) view.findViewById(R.id.good_image);
		holder.goodsName = (TextView) view.findViewById(R.id.goods_name);
		holder.goodsPrice = (TextView) view.findViewById(R.id.goods_price);
		holder.goodsCommentNum = (TextView) view
				.findViewById(R.id.goods_commemt_num);
		holder.goCommentBtn = (Button) view.findViewById(R.id.go_comment_btn);
	}

}
