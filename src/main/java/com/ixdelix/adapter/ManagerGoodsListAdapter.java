/*
 * Renders a goods management list from GoodsDetailEntity items in manager_goods_list_item rows.
 * Each row shows an image, the name, the price plus a coin amount, sales and stock figures, and a
 * status. Per item, isShowOperateLayout chooses between the normal info layout and a button strip,
 * and the type given at construction decides whether the operate area is shown at all. The more
 * button asks the ManagerGoodsListItemListener to show more options. The other six buttons pass
 * the row position and an action code to editListener and then show a toast. mContext, mInflater,
 * mImageLoader, logoWidth and logHeight are inherited from XZBaseAdapter.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelix.R;
import com.ixdelix.entity.GoodsDetailEntity;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.listener.ManagerGoodsListItemListener;
import com.cynora.framework.XZBaseAdapter;

import java.util.List;

/**
 * 商品管理列表的Adapter
 * 
 */
public class ManagerGoodsListAdapter extends XZBaseAdapter
{
	private List<GoodsDetailEntity> mData;
	private int mType;
	private ManagerGoodsListItemListener mListener;

	public ManagerGoodsListAdapter(Context context,
			List<GoodsDetailEntity> data, int type,
			ManagerGoodsListItemListener listener)
	{
		super(context);
		// The list is held by reference, so the caller's later edits appear after
		// notifyDataSetChanged.
		this.mData = data;
		this.mType = type;
		this.mListener = listener;
		// For a 1080-pixel screen, logoWidth = 1080 / 3 - 40 = 320 and logHeight = 320 * 2 / 3 =
		// 213, with integer division truncating.
		logoWidth = (ScreenUtils.getScreenWidth(mContext) / 3) - 40;
		logHeight = logoWidth * 2 / 3;
	}

	@Override
	public int getCount()
	{
		return mData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.manager_goods_list_item,
					null);
			holder.mGoodsHeader = (ImageView) convertView
					.findViewById(R.id.header);
			holder.mNameTextView = (TextView) convertView
					.findViewById(R.id.name);
			holder.mPriceTextView = (TextView) convertView
					.findViewById(R.id.pay_money);
			holder.mAllCountTextView = (TextView) convertView
					.findViewById(R.id.all_count);
			holder.mMoreBtn = (Button) convertView.findViewById(R.id.more_btn);
			holder.mNormalLayout = (LinearLayout) convertView
					.findViewById(R.id.noraml_layout);
			holder.mBtnLayout = (LinearLayout) convertView
					.findViewById(R.id.btn_layout);
			holder.mAddBtn = (TextView) convertView.findViewById(R.id.add);
			holder.mDelBtn = (TextView) convertView.findViewById(R.id.del);
			holder.mRemoveBtn = (TextView) convertView.findViewById(R.id.remove);
			holder.mModifyBtn = (TextView) convertView.findViewById(R.id.modify);
			holder.mModifyStockBtn = (TextView) convertView
					.findViewById(R.id.modify_stock);
			holder.mCancleBtn = (TextView) convertView.findViewById(R.id.cancle);
			holder.mOperateLayout = (RelativeLayout) convertView
					.findViewById(R.id.operate_layout);
			// Type 1 hides the operate area. This is decided only when a row is inflated, and
			// mType never changes, so it holds for every row.
			if (mType == 1)
			{
				holder.mOperateLayout.setVisibility(View.GONE);
			}
			else
			{
				holder.mOperateLayout.setVisibility(View.VISIBLE);
			}
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Size and center-crop scaling are reapplied on every bind, whether the row is new or
		// recycled.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				logoWidth, logHeight);
		holder.mGoodsHeader.setLayoutParams(params);
		holder.mGoodsHeader.setScaleType(ImageView.ScaleType.CENTER_CROP);
		final GoodsDetailEntity mEntity = mData.get(position);
		// The per-item flag swaps between the info layout and the button strip. Both branches set
		// both views, so a recycled row never shows both at once.
		if (mEntity.isShowOperateLayout)
		{
			holder.mNormalLayout.setVisibility(View.GONE);
			holder.mBtnLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.mNormalLayout.setVisibility(View.VISIBLE);
			holder.mBtnLayout.setVisibility(View.GONE);
		}
		
		//  商品图标
		if (!TextUtils.isEmpty(mEntity.logo))
		{
			mImageLoader.loadImage(mContext, holder.mGoodsHeader, mEntity.logo);
		}
		else
		{
			// An empty logo falls back to the bundled goods_noraml drawable.
			holder.mGoodsHeader.setImageResource(R.drawable.goods_noraml);
		}
		holder.mNameTextView.setText(mEntity.name);
		double price;
		// Equal prices use the member price. Otherwise a zero member price falls back to the sale
		// price, and any other member price wins. With saleprice 50 and memberprice 0, the text
		// becomes ￥50.0+ followed by gold and 币.
		if (mEntity.saleprice == mEntity.memberprice)
		{
			price = mEntity.memberprice;
		}
		else
		{
			if (mEntity.memberprice == 0)
			{
				price = mEntity.saleprice;
			}
			else
			{
				price = mEntity.memberprice;
			}
		}
		String str = "￥" + price + "+" + mEntity.gold + "币";

		holder.mPriceTextView.setText(str);
		String statusName;
		// Only status 1 counts as 正常; every other value is shown as 下架.
		if (mEntity.status == 1)
		{
			statusName = "正常";
		}
		else
		{
			statusName = "下架";
		}
		holder.mAllCountTextView.setText("销售" + mEntity.salescount + "  库存"
				+ mEntity.stock + "  状态:" + statusName);
		// Listeners are recreated on each bind, so a recycled row reports its current position
		// rather than the one it was inflated for.
		holder.mMoreBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mListener != null)
				{
					mListener.showMoreView(v, position);
				}
			}
		});
		// Action codes passed to editListener are 1 add, 2 remove, 5 delete, 3 modify price, 4
		// modify stock and 10 cancel. The toast shows even when no listener is set.
		holder.mAddBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mListener != null)
				{
					mListener.editListener(v, position, 1);
				}
				Toast.makeText(mContext, "上架", Toast.LENGTH_LONG).show();
			}
		});
		holder.mRemoveBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mListener != null)
				{
					mListener.editListener(v, position, 2);
				}
				Toast.makeText(mContext, "下架", Toast.LENGTH_LONG).show();
			}
		});
		holder.mDelBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mListener != null)
				{
					mListener.editListener(v, position, 5);
				}
				Toast.makeText(mContext, "删除", Toast.LENGTH_LONG).show();
			}
		});
		holder.mModifyBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mListener != null)
				{
					mListener.editListener(v, position, 3);
				}
				Toast.makeText(mContext, "修改价格", Toast.LENGTH_LONG).show();
			}
		});
		holder.mModifyStockBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mListener != null)
				{
					mListener.editListener(v, position, 4);
				}
				Toast.makeText(mContext, "修改库存", Toast.LENGTH_LONG).show();
			}
		});
		holder.mCancleBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mListener != null)
				{
					mListener.editListener(v, position, 10);
				}
				Toast.makeText(mContext, "取消", Toast.LENGTH_LONG).show();
			}
		});
		return convertView;
	}

	class ViewHolder
	{
		public ImageView mGoodsHeader;
		public TextView mNameTextView;
		public TextView mPriceTextView;
		public TextView mAllCountTextView;

		public Button mMoreBtn;
		public RelativeLayout mOperateLayout;
		public LinearLayout mNormalLayout;
		public LinearLayout mBtnLayout;
		public TextView mAddBtn;
		public TextView mDelBtn;
		public TextView mRemoveBtn;
		public TextView mModifyBtn;
		public TextView mModifyStockBtn;
		public TextView mCancleBtn;

		@Override
		public int hashCode()
		{
			return super.hashCode();
		}
	}
}
