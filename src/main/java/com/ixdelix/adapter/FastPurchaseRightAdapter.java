/*
 * Shows goods as tiles, each with a logo image and a name, where every tile's image area has a
 * height fixed from the screen width. The row height is computed once in the constructor and
 * applied as each row view is first created. Binding picks a divider background for the name area
 * by whether the position is among the last items, then fills the name and loads the logo. getItem
 * returns the position, not the entity.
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
import com.ixdelix.entity.PurchaseRightListChildEntity;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.ScreenUtils;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;

public class FastPurchaseRightAdapter extends XZBaseAdapter
{
    private ArrayList<PurchaseRightListChildEntity> fastPurchaseChilds;

    public FastPurchaseRightAdapter(Context context, ArrayList<PurchaseRightListChildEntity> childs)
    {
        super(context);
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        if (childs == null)
        {
            fastPurchaseChilds = new ArrayList<PurchaseRightListChildEntity>();
        }
        else
        {
            fastPurchaseChilds = childs;
        }
        // Screen width minus 102 dp, halved. For example, on a 1080 px wide screen where 102 dp
        // comes to 306 px, the height is (1080 - 306) / 2 = 387 px.
        goodsImageWidth = (ScreenUtils.getScreenWidth(mContext) - FeatureFunction.dip2px(mContext, 102)) / 2;
    }

    /**
     * Field initialisers run before the constructor body, so this 0 is replaced by the value
     * computed in the constructor before any view is created.
     */
    private int goodsImageWidth = 0;

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount()
    {
        return fastPurchaseChilds.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position)
    {
        // Returns the position as an Integer rather than the entity, so callers must index
        // fastPurchaseChilds themselves.
        return position;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        ViewHolder holder;
        if (view == null)
        {
            view = LayoutInflater.from(mContext).inflate(R.layout.fast_purchase_right_item, null);
            holder = new ViewHolder();
            initView(holder, view);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }
        if (fastPurchaseChilds != null && fastPurchaseChilds.size() > 0)
        {
            PurchaseRightListChildEntity item = fastPurchaseChilds.get(position);
            // 背景图更改
            if (fastPurchaseChilds.size() > 0 && fastPurchaseChilds.size() % 2 == 0)
            {
                if (position == fastPurchaseChilds.size() - 1 || position == fastPurchaseChilds.size() - 2)
                {
                    holder.goodsNameLayout.setBackgroundResource(R.drawable.love_mall_single_splite);
                }
                else
                {
                    holder.goodsNameLayout.setBackgroundResource(R.drawable.love_mall_double_splite);
                }

            }
            else if (fastPurchaseChilds.size() > 0 && fastPurchaseChilds.size() % 2 != 0)
            {

                if (position == fastPurchaseChilds.size() - 1)
                {
                    holder.goodsNameLayout.setBackgroundResource(R.drawable.love_mall_single_splite);
                }
                else
                {
                  
                    holder.goodsNameLayout.setBackgroundResource(R.drawable.love_mall_double_splite);

                }
            }
            holder.goodsBgLayout.setBackgroundResource(R.drawable.love_mall_child_item_bg);
            // These values are raw pixels, not dp, so the gap looks different on screens of
            // different density.
            holder.conpusGoodName.setPadding(0, 12, 0, 12);

            // 设置数据
            setDataToView(holder, item, position);
        }
        return view;
    }

    /**
     * 设置数据
     * 
     * @param holder
     * @param entity
     */
    private void setDataToView(ViewHolder holder, PurchaseRightListChildEntity entity, int position)
    {
        holder.conpusGoodName.setText(entity.name);
        // A null or empty logo shows the bundled placeholder, which also replaces any image left
        // from the row's previous item.
        if (!TextUtils.isEmpty(entity.logo))
        {
            mImageLoader.loadImage(mContext, holder.conpusGoodImage, entity.logo);
        }
        else
        {
            holder.conpusGoodImage.setImageResource(R.drawable.normal);
        }
    }

    /**
     * 初始化视图信息
     * 
     * @param holder
     * @param view
     */
    private void initView(ViewHolder holder, View view)
    {
        holder.conpusGoodImage = (ImageView) view.findViewById(R.id.conpus_image);
        holder.conpusGoodName = (TextView) view.findViewById(R.id.conpus_content);
        holder.goodsBgLayout = (LinearLayout) view.findViewById(R.id.goods_bg_layout);
        holder.goodsNameLayout = (LinearLayout) view.findViewById(R.id.shop_name_layout);
        // Fixes the image block's height to goodsImageWidth across the full width. This is done
        // only on creation, so recycled rows keep it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, goodsImageWidth);
        holder.goodsBgLayout.setLayoutParams(params);
    }

    private class ViewHolder
    {
        /**
         * 商品详情
         */
        private LinearLayout goodsLayout;

        /**
         * 商品所展示的图片
         */
        private LinearLayout goodsBgLayout;

        /**
         * 商品图片
         */
        private ImageView conpusGoodImage;

        /**
         * 商品名称所展示的父容器布局
         */
        private LinearLayout goodsNameLayout;

        /**
         * 商品名称
         */
        private TextView conpusGoodName;
    }
}
