/*
 * Binds a list of GoodsListEntity items to list rows, one row per item, reusing each inflated row
 * through a ViewHolder stored as its tag. getView fills in the image, the name and the rating
 * text, and shows or hides the commission line. It strikes through the normal price and then picks
 * one promotional price to show. A group-order price outranks a special price, which outranks a
 * member price. A null list passed to the constructor is replaced by an empty one, so getCount
 * returns 0.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.GoodsListEntity;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.listener.ListViewItemListener;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShopGoodsListAdapter extends XZBaseAdapter {
    /**
     * Held by reference as passed in, and never null after construction; getView reads it by
     * position.
     */
    private List<GoodsListEntity> shopGoodsLists;
    private ListViewItemListener mItemListener;

    public ShopGoodsListAdapter(Context context, List<GoodsListEntity> shopGoodsLists, ListViewItemListener itemListener) {
        super(context);
        if (shopGoodsLists == null) {
            this.shopGoodsLists = new ArrayList<>();
        } else {
            this.shopGoodsLists = shopGoodsLists;
        }
        this.mItemListener = itemListener;
    }

    @Override
    public int getCount() {
        return shopGoodsLists.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId defer to the base adapter and do not read shopGoodsLists.
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder =null;
        // A new row is inflated and its views are looked up once. A recycled row reuses the holder
        // from its tag, so every view below must be set on each call to overwrite the previous
        // item's values.
        if(convertView==null){
            mViewHolder = new ViewHolder();
            convertView =View.inflate(mContext, R.layout.shop_goods_list_item, null);
            initView(mViewHolder,convertView);
            convertView.setTag(mViewHolder);
        }else{
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        GoodsListEntity goodsItem = shopGoodsLists.get(position);
        // For a null entry no view is touched, so the row keeps whatever it showed before.
        if (goodsItem!=null){

           // An empty logo clears the image view.
           if (!TextUtils.isEmpty(goodsItem.logo)){
               mImageLoader.loadImage(mContext, mViewHolder.goodsImage, goodsItem.logo);
           }else{
               mViewHolder.goodsImage.setImageDrawable(null);
           }
           mViewHolder.goodsName.setText(goodsItem.name);
           // Joins the positive rate and the reviewer count, e.g. okrate 98 and okcount 120 give
           // "98%好评(120人)".
           mViewHolder.goodCommentNum.setText(goodsItem.okrate+ "%好评(" + goodsItem.okcount + "人)");
            //分销
           if (goodsItem.percentage<=0){
                // A percentage of zero or below hides both the commission text and its layout; any
                // positive value shows both with the formatted amount.
                mViewHolder.communityGetPrice.setVisibility(View.GONE);
               mViewHolder.communityGetPriceLayout.setVisibility(View.GONE);
           }else{
               mViewHolder.communityGetPriceLayout.setVisibility(View.VISIBLE);
               mViewHolder.communityGetPrice.setVisibility(View.VISIBLE);
               mViewHolder.communityGetPrice.setText("分销提成"+FeatureFunction.formatPrice(goodsItem.percentage));
           }

        // Each price is copied to a local; the code below treats a value above 0 as meaning that
        // price applies.
        double normal_price = goodsItem.normal_price;
        double memberprice = goodsItem.memberprice;
        double special_price = goodsItem.special_price;
        double special_first_price = goodsItem.special_first_price;
        double pindan_price = goodsItem.pindan_price;
        double pindan_first_price = goodsItem.pindan_first_price;
        int isfreeship = goodsItem.isfreeship;
        //商场价格

        mViewHolder.goodsPrice.setText(FeatureFunction.formatPrice(normal_price));
        // Adds strike-through while keeping the other paint flags.
        mViewHolder.goodsPrice.getPaint().setFlags(mViewHolder.goodsPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // isfreeship 0 hides the free-shipping mark and 1 shows it. Any other value leaves the
        // mark as the recycled row had it.
        if (isfreeship == 0){
            mViewHolder.freeTransPriceMark.setVisibility(View.GONE);
        }else if (isfreeship==1){
            mViewHolder.freeTransPriceMark.setVisibility(View.VISIBLE);
        }

        // priceMark ends as the highest-ranked promotion present: 0 none, 1 member, 2 special, 3
        // group order, because later checks overwrite earlier ones. Example: memberprice 20 and
        // special_price 18 give 2, so only the special price is written.
        int priceMark = 0;
        if (memberprice>0){
           priceMark = 1;
        }

        // The special and group-order marks are toggled independently of each other, so both can
        // be visible while only the higher-ranked price is shown as text.
        if (special_price>0||special_first_price>0){
            priceMark =2;
            mViewHolder.specialPriceMark.setVisibility(View.VISIBLE);
        }else{
            mViewHolder.specialPriceMark.setVisibility(View.GONE);
        }

        if (pindan_price>0||pindan_first_price>0){
            priceMark =3;
            mViewHolder.pindanPriceMark.setVisibility(View.VISIBLE);
        }else{
            mViewHolder.pindanPriceMark.setVisibility(View.GONE);
        }

        if (priceMark ==0){
            mViewHolder.goodsPromotePrice.setVisibility(View.GONE);
            // setFlags(0) clears every paint flag on this view, including any strike-through.
            mViewHolder.goodsPromotePrice.getPaint().setFlags(0);
        }else if (priceMark == 1){
            mViewHolder.goodsPromotePrice.setVisibility(View.VISIBLE);
            mViewHolder.goodsPromotePrice.setText("会员价"+FeatureFunction.formatPrice(memberprice));
        }else if (priceMark ==2){
            mViewHolder.goodsPromotePrice.setVisibility(View.VISIBLE);
            // When both are positive, the first-order special price is shown in place of the plain
            // special price.
            if (special_first_price>0){
                mViewHolder.goodsPromotePrice.setText("特价"+FeatureFunction.formatPrice(special_first_price));
            }else{
                mViewHolder.goodsPromotePrice.setText("特价"+FeatureFunction.formatPrice(special_price));
            }
        }else if (priceMark ==3){
            mViewHolder.goodsPromotePrice.setVisibility(View.VISIBLE);
            // The group-order branch uses the same rule: the first-order price wins when positive.
            if (pindan_first_price>0){
                mViewHolder.goodsPromotePrice.setText("拼单价"+FeatureFunction.formatPrice(pindan_first_price));
            }else{
                mViewHolder.goodsPromotePrice.setText("拼单价"+FeatureFunction.formatPrice(pindan_price));
            }
        }
        }
        return convertView;
    }

    private void initView(ViewHolder mViewHolder, View convertView){
        // Looks up each child view of shop_goods_list_item once per inflated row. findViewById
        // returns null for an ID missing from that layout, and the setters in getView then throw.
        mViewHolder.goodsImage =(ImageView) convertView.findViewById(R.id.good_image);
        mViewHolder.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
        mViewHolder.goodsPrice =(TextView) convertView.findViewById(R.id.goods_price);

        mViewHolder.goodCommentNum =(TextView)convertView.findViewById(R.id.goods_commentNum);
        mViewHolder.communityGetPrice=(TextView) convertView.findViewById(R.id.community_manager_get_price);
        mViewHolder.goodsPromotePrice=(TextView) convertView.findViewById(R.id.goods_promote_price);
        mViewHolder.freeTransPriceMark=(TextView) convertView.findViewById(R.id.goods_free_tanspotation_price_mark);
        mViewHolder.pindanPriceMark=(TextView) convertView.findViewById(R.id.goods_pindan_price_mark);
        mViewHolder.specialPriceMark=(TextView) convertView.findViewById(R.id.goods_special_price_mark);
        mViewHolder.communityGetPriceLayout=(LinearLayout) convertView.findViewById(R.id.community_manager_get_priceLayout);
    }
   /**
    * Caches one row's views so that binding a recycled row needs no further lookups.
    */
   class ViewHolder{
    public ImageView goodsImage; //商品图片
    public TextView goodsName;// 商品名称
    public TextView goodsPrice; //商品商场价格
    public TextView goodCommentNum;//顾客评论
    private TextView communityGetPrice; //社区经理分销提成
       private TextView goodsPromotePrice;//商品促销价格
       private TextView freeTransPriceMark;//商品免邮类型
       private TextView pindanPriceMark; //拼单价格
       private TextView specialPriceMark;//特价商品
       private LinearLayout communityGetPriceLayout;

       @Override
       public int hashCode() {
           // Sums the hash codes of all held views, so it throws if called before initView has
           // filled every field.
           return goodsImage.hashCode() + goodsName.hashCode() + goodsPrice.hashCode()+communityGetPrice.hashCode()+
                   goodCommentNum.hashCode()+goodsPromotePrice.hashCode()+freeTransPriceMark.hashCode()+pindanPriceMark.hashCode()+
                   specialPriceMark.hashCode()+communityGetPriceLayout.hashCode();
       }

   }

}
