/*
 * Shows a list of GoodsDetailLikeEntity items as grid cells, each with a square image, a name and
 * a formatted normal price. The constructor computes one cell width from the screen width, and
 * initView applies it to every newly inflated cell. getView reuses cells through a ViewHolder tag
 * and binds the entity at the given position. Taps on an image go to the ListViewItemListener
 * along with that position.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.GoodsDetailLikeEntity;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.listener.ListViewItemListener;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;

public class GoodsDetailGridViewAdapter extends XZBaseAdapter {

	private Context mContext;

	/**
	 * Backing list. A null list passed to the constructor becomes an empty one, so getCount and
	 * getView never see null.
	 */
	private ArrayList<GoodsDetailLikeEntity> like;

	private ListViewItemListener mListener;

	private int goodsImageWidth = 0;

	public GoodsDetailGridViewAdapter(Context context, ArrayList<GoodsDetailLikeEntity> list, ListViewItemListener listener) {
		super(context);
		this.mContext = context;
		this.mListener = listener;
		if (list == null) {
			like = new ArrayList<GoodsDetailLikeEntity>();
		} else {
			like = list;
		}
		// Screen width minus 30dp, split into three. On a 1080px screen at density 3 this is (1080
		// - 90) / 3 = 330px per side.
		goodsImageWidth = (ScreenUtils.getScreenWidth(mContext) - FeatureFunction
				.dip2px(mContext, 30)) / 3;
	}

	@Override
	public int getCount() {
		return like.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entity.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.goods_detail_like_item, null);
			holder = new ViewHolder();
			initView(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GoodsDetailLikeEntity item = like.get(position);
		// Clearing the drawable when there is no logo stops a recycled cell from keeping the
		// previous item's image.
		if (!TextUtils.isEmpty(item.logo)) {
			mImageLoader.loadImage(mContext, holder.goodsImageView, item.logo);
		} else {
			holder.goodsImageView.setImageDrawable(null);
		}

		holder.goodsNameTextView.setText(item.name);
		holder.goodsPriceTextView.setText(FeatureFunction.formatPrice(item.normal_price));
		// A new listener is set on every bind, so the captured position always matches the item
		// now shown, even on a recycled cell.
		holder.goodsImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.onItemBtnClick(v, position);
			}
		});

		return convertView;
	}

	class ViewHolder {
		private ImageView goodsImageView;

		private TextView goodsNameTextView;

		private TextView goodsPriceTextView;

		private LinearLayout goodsBgLayout;

	}

	private void initView(ViewHolder holder, View convertView) {
		holder.goodsImageView = (ImageView) convertView.findViewById(R.id.img_icon);
		holder.goodsNameTextView = (TextView) convertView.findViewById(R.id.tv_title);
		holder.goodsPriceTextView = (TextView) convertView.findViewById(R.id.tv_price);
		holder.goodsBgLayout = (LinearLayout) convertView.findViewById(R.id.goods_bg_layout);
		// Width and height are both goodsImageWidth, so the image is square. This runs only at
		// inflation because recycled views keep their layout params.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(goodsImageWidth, goodsImageWidth);
		holder.goodsImageView.setLayoutParams(p);
	}

}
