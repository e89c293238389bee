/*
 * Turns a list of GoodsListEntity items into rows inflated from mall_goods_list_item. Each row
 * shows an image, name, price, sales count, an optional coin bonus and a reward mark. getView
 * reuses recycled rows through a ViewHolder kept as the view tag. initView binds that holder and
 * fixes the image size once per inflated row, and setContent fills the row for the current item.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.GoodsListEntity;
import com.ixdelix.global.ScreenUtils;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;

/**
 * 商品列表适配器
 * 
 */
public class MallGoodsListAdapter extends XZBaseAdapter
{
	private int mWidth;
	private int mHeight;
	private ArrayList<GoodsListEntity> goodsLits;
	private Context mContext;
	private LayoutInflater inflater;

	public MallGoodsListAdapter(Context context,
			ArrayList<GoodsListEntity> goodsLits)
	{
		super(context);
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		// A null list is replaced by an empty one, so getCount returns 0 and no rows are built.
		if (goodsLits == null)
		{
			this.goodsLits = new ArrayList<GoodsListEntity>();
		}
		else
		{
			this.goodsLits = goodsLits;
		}

		// The image size comes from the screen width. For a 1080-pixel screen the width is (1080 -
		// 20) / 3 = 353 and the height is 353 - 10 = 343, with integer division dropping the
		// remainder.
		mWidth = (ScreenUtils.getScreenWidth(mContext) - 10 * 2) / 3;
		mHeight = mWidth - 10;
	}

	@Override
	public int getCount()
	{
		return goodsLits.size();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		View view = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.mall_goods_list_item, null);
			initView(holder, view);
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		GoodsListEntity goods = goodsLits.get(position);
		setContent(holder, goods);
		return view;
	}

	private void setContent(ViewHolder holder, GoodsListEntity goods)
	{
		if (null != goods)
		{
			// 加载图片
			if (!TextUtils.isEmpty(goods.logo))
			{
				// mImageLoader is inherited from XZBaseAdapter. An empty logo clears the image
				// instead, so a recycled row does not keep the previous item's picture.
				mImageLoader.loadImage(mContext, holder.goodsImageView,
						goods.logo);
			}
			else
			{
				holder.goodsImageView.setImageDrawable(null);
			}
			holder.goodsName.setText(goods.name.trim());
			double price;
			// A nonzero member price wins; otherwise the sale price is shown. The double is
			// concatenated as is, so a member price of 0 and a sale price of 20 display as ￥20.0.
			if (goods.memberprice != 0)
			{
				price = goods.memberprice;
				holder.goodsPrice.setText("￥" + price);
			}
			else
			{
				price = goods.saleprice;
				holder.goodsPrice.setText("￥" + price);
			}
			holder.otherPrice.setText("销量" + goods.false_salescount + "件");

			// The coin bonus appears only when gold is non-empty and not the string "0"; otherwise
			// it is hidden on the reused row.
			if (!TextUtils.isEmpty(goods.gold)
					&& !goods.gold.equals("0"))
			{
				holder.mPanderMoney.setText("+" + goods.gold + "币");
				holder.mPanderMoney.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.mPanderMoney.setVisibility(View.GONE);
			}

			// 商家可给红包
			if (goods.isreward == 0)
			{
				// isreward 0 hides the mark and 1 shows it. Any other value leaves whatever
				// visibility the recycled row last had.
				holder.goodsRewardMark.setVisibility(View.GONE);
			}
			else if (goods.isreward == 1)
			{
				holder.goodsRewardMark.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initView(ViewHolder holder, View view)
	{
		holder.goodsImageView = (ImageView) view.findViewById(R.id.good_image);
		holder.goodsName = (TextView) view.findViewById(R.id.goods_name);
		holder.goodsPrice = (TextView) view
				.findViewById(R.id.goods_promote_price);
		holder.otherPrice = (TextView) view.findViewById(R.id.other_price);
		holder.goodsRewardMark = (TextView) view
				.findViewById(R.id.goods_reward_remark);
		holder.mPanderMoney = (TextView) view
				.findViewById(R.id.pander_money_count);
		holder.mGoodsIconLayout = (RelativeLayout) view
				.findViewById(R.id.goods_icon_layout);
		// The image is sized only when the row is inflated; recycled rows keep these dimensions.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				mWidth, mHeight);
		holder.goodsImageView.setLayoutParams(params);
	}

	class ViewHolder
	{
		private ImageView goodsImageView;
		private TextView goodsPrice;
		private TextView otherPrice;
		private TextView goodsName;
		private TextView goodsRewardMark;
		private TextView mPanderMoney;
		private RelativeLayout mGoodsIconLayout;

		@Override
		public int hashCode()
		{
			// Sums the hash codes of all seven bound views.
			return goodsImageView.hashCode() + goodsName.hashCode()
					+ goodsPrice.hashCode() + otherPrice.hashCode()
					+ goodsRewardMark.hashCode() + mPanderMoney.hashCode()
					+ mGoodsIconLayout.hashCode();
		}
	}
}
