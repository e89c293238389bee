/*
 * Lists goods that can be exchanged, and each row shows an image, a name, a sale price, a gold
 * amount, stock and an exchange button. Pressing the button opens an input dialog titled with the
 * item name. Non-empty input goes to the ExChangeListener given at construction, together with the
 * button view and the row position, while empty input only shows a toast. Inflation and image
 * loading use mInflater and mImageLoader from XZBaseAdapter.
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
import com.ixdelix.entity.ExchangeGoods;
import com.ixdelix.listener.ExChangeListener;
import com.ixdelix.widget.MMAlert;
import com.cynora.framework.XZBaseAdapter;
import com.cynora.framework.view.XZToast;

import java.util.List;

/**
 * @ClassName: GoodsCollectionListAdapter
 * @Description: (积分兑换的item)
 */
public class GoodsCollectionListAdapter extends XZBaseAdapter
{

    /**
     * This must not be null, because getCount reads its size without a check. The list is kept by
     * reference.
     */
    private List<ExchangeGoods> mData;
    /**
     * The listener receives every confirmed exchange and is called without a null check.
     */
    private ExChangeListener mListener;

    public GoodsCollectionListAdapter(Context context, List<ExchangeGoods> data,
                                      ExChangeListener listener)
    {
        super(context);
        mData = data;
        mListener = listener;
    }

    @Override
    public int getCount()
    {
        return mData.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Unlike the other adapters here, this returns the ExchangeGoods itself rather than the
        // position.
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
        ViewHolder viewHolder = null;
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.goods_collection_list_item, null);
            viewHolder.mGoodsHeader = (ImageView)convertView.findViewById(R.id.header);
            viewHolder.mNameTextView = (TextView)convertView.findViewById(R.id.name);
            viewHolder.mPayMoneyTextView = (TextView)convertView.findViewById(R.id.pay_money);
            viewHolder.mPanderMoneyTextView = (TextView)convertView.findViewById(R.id.pay_count);
            viewHolder.mAllCountTextView = (TextView)convertView.findViewById(R.id.all_count);
            viewHolder.mChangeBtnTextView = (Button)convertView.findViewById(R.id.change_btn);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        final ExchangeGoods item = mData.get(position);
        String pic = item.pic;
        // The placeholder is set first, so a recycled row never shows the previous item's picture
        // while the new one loads or when pic is empty.
        viewHolder.mGoodsHeader.setImageResource(R.drawable.goods_noraml);
        if (!TextUtils.isEmpty(pic))
        {
            mImageLoader.loadImage(mContext, viewHolder.mGoodsHeader, pic);
        }
        viewHolder.mNameTextView.setText(item.name);
        // Price and gold are concatenated as they are with no formatting. For example, a saleprice
        // of 12.5 is shown right after the currency sign as 12.5.
        viewHolder.mPayMoneyTextView.setText("￥" + item.saleprice);
        viewHolder.mPanderMoneyTextView.setText("+" + item.gold + "熊猫币");
        // Stock is shown against the total. For example, a stock of 3 and a sumcount of 10 give
        // 库存:3/总量:10.
        viewHolder.mAllCountTextView.setText("库存:" + item.stock + "/总量:" + item.sumcount);
        // A new listener is set on every bind and captures this row's position and item, so a
        // recycled button acts on the row it now shows.
        viewHolder.mChangeBtnTextView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(final View v)
            {
                MMAlert.showInputDescDialog(mContext, item.name, new MMAlert.OnAlertOkSelectId()
                {

                    @Override
                    public void onOkClick(int ID, String desc)
                    {
                        // Empty input stops here with a toast, so the listener only ever receives
                        // non-empty text.
                        if (TextUtils.isEmpty(desc))
                        {
                            new XZToast(mContext, "请输入手机号");
                            return;
                        }
                        // v is the clicked button, and it is captured as final so the dialog
                        // callback can pass it on.
                        mListener.onItemBtnClick(v, position, desc);
                    }
                }, null);
            }
        });
        return convertView;
    }

    class ViewHolder
    {
        public ImageView mGoodsHeader;
        public TextView mNameTextView;
        public TextView mPayMoneyTextView;
        public TextView mPanderMoneyTextView;
        public TextView mAllCountTextView;
        public Button mChangeBtnTextView;

        @Override
        public int hashCode()
        {
            return super.hashCode();
        }

    };

}
