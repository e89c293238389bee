/*
 * Renders a list of LoveShopChild groups; each row has a title header and a nested grid filled by
 * its own DashBoardAdapter. A row's header is hidden when its name equals the previous row's name,
 * so consecutive rows with the same name read as one section. When mNum is 2 the grid parses the
 * row's goodsList JSON into HotGoods; otherwise it parses the child JSON into LoveShopChild.
 * Values given to setNum, setCateType and setPageIndex are copied into each nested adapter, so
 * they take effect on rows bound after the call.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixdelix.R;
import com.ixdelix.entity.HotGoods;
import com.ixdelix.entity.LoveShopChild;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.widget.MyGridView;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;

public class ShopMallAdapter extends XZBaseAdapter{

    private ArrayList<LoveShopChild> loveShopChilds;
    private int goodsImageWidth = 0;

    private int mWidth = 0;
    private int mHeight = 0;

    private int pageIndex = 0;
    /**
     * Sets the column count of the nested grids and chooses which JSON field is shown; it is 0
     * until setNum is called.
     */
    private int mNum;

    private String mCateType;
    private int drawableItem[] = {R.drawable.give_goods,R.drawable.free_shipping,R.drawable.joint_order};

    public ShopMallAdapter(Context context, int pageIndex, ArrayList<LoveShopChild> loveShopChilds){
        super(context);
        this.pageIndex= pageIndex;
        if (loveShopChilds==null){
            this.loveShopChilds = new ArrayList<>();
        }else{
            this.loveShopChilds = loveShopChilds;
        }

        mWidth = FeatureFunction.px2dip(mContext, 165);
        mHeight = FeatureFunction.px2dip(mContext, 186);
        goodsImageWidth = (ScreenUtils.getScreenWidth(mContext)-FeatureFunction.dip2px(mContext,102))/2;
    }

    public void setPageIndex(int pageIndex){
        this.pageIndex = pageIndex;
    }

    public void setNum(int mNum) {
        this.mNum = mNum;
    }

    public void setCateType(String cateType){
        this.mCateType = cateType;
    }

    @Override
    public int getCount() {
        if (loveShopChilds.size()>0){
            return loveShopChilds.size();
        }else{
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the LoveShopChild at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        if (convertView ==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.conpus_view, null);
            mViewHolder = new ViewHolder();
            initView(mViewHolder, convertView);
            convertView.setTag(mViewHolder);
        }else{
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        LoveShopChild loveShopChild = loveShopChilds.get(position);
        String childTitle = loveShopChilds.get(position).getName();

        String prevChildTitle ="";
        if (position>0){
            prevChildTitle = loveShopChilds.get(position-1).getName();
        }
        // Example: names A, A, B show headers on rows 0 and 2. Row 1 hides its header, empties the
        // title and drops the background, so a recycled row loses a header it had before.
        if (prevChildTitle.equals(childTitle)){
            mViewHolder.mChildTitleTextView.setText("");
            mViewHolder.mChildMenuLayout.setVisibility(View.GONE);
            mViewHolder.mChildMenuLayout.setBackgroundResource(0);
        }else{
            // Only headers after the first row get the divider background.
            if (position>0){
                mViewHolder.mChildMenuLayout.setBackgroundResource(R.drawable.love_mall_double_splite);
            }else{
                mViewHolder.mChildMenuLayout.setBackgroundResource(0);
            }

            mViewHolder.mChildMenuLayout.setVisibility(View.VISIBLE);
            mViewHolder.mChildTitleTextView.setText(childTitle);
        }

               //子类的商品列表
                if (mNum==2){
                    if (!TextUtils.isEmpty(loveShopChild.goodsList)){
                        // A new nested adapter is built on every bind by parsing the JSON with
                        // fastjson. It gets pageIndex, mNum and mCateType as they stand at that
                        // moment.
                        DashBoardAdapter dashBoardAdapter = new DashBoardAdapter(mContext, pageIndex, JSONObject.parseArray(loveShopChild.goodsList, HotGoods.class));
                        mViewHolder.myGridView.setNumColumns(mNum);
                        dashBoardAdapter.setNum(mNum);
                        dashBoardAdapter.setCateType(mCateType);
                        mViewHolder.myGridView.setAdapter(dashBoardAdapter);
                    }else{
                        // Empty data removes the grid's adapter, so a recycled row does not keep
                        // showing the previous group's items.
                        mViewHolder.myGridView.setAdapter(null);
                    }

                }else{
                    //商品列表
                    if (!TextUtils.isEmpty(loveShopChild.child)){
                        DashBoardAdapter dashBoardAdapter = new DashBoardAdapter(mContext, pageIndex, JSONObject.parseArray(loveShopChild.child, LoveShopChild.class));
                        mViewHolder.myGridView.setNumColumns(mNum);
                        dashBoardAdapter.setNum(mNum);
                        dashBoardAdapter.setCateType(mCateType);
                        mViewHolder.myGridView.setAdapter(dashBoardAdapter);
                    }else{
                        mViewHolder.myGridView.setAdapter(null);
                    }
                }
        return convertView;
    }

    private void initView(ViewHolder mViewHolder, View convertView) {
        // Looks up the header layout, title and nested grid once per inflated conpus_view row.
        mViewHolder.mChildMenuLayout=(RelativeLayout) convertView.findViewById(R.id.child_menu_layout);
        mViewHolder.mChildTitleTextView = (TextView) convertView.findViewById(R.id.child_title);
        mViewHolder.myGridView =(MyGridView) convertView.findViewById(R.id.child_goods);
                }

    /**
     * Caches one row's header and grid views for reuse when the row is recycled.
     */
    private class ViewHolder{
       private RelativeLayout mChildMenuLayout;
       private TextView mChildTitleTextView;
       private MyGridView myGridView;
    }
}
