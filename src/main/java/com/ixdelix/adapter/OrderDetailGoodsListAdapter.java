/*
 * Lists the goods of one order on the order detail screen and drives each item's return button and
 * refund rows. Goods come from the list given to the constructor. The order-level
 * OrderDetailEntity, replaceable through setOederDetailInfo, says whether the order is paid and
 * whether the shop accepts returns. getView combines those two flags with the item's extend and
 * status codes to show a clickable apply-for-return button, a plain status label or nothing. Once
 * a return is completed it also shows the refunded amount and time. Taps on the apply button and
 * on the goods image both go to the ListViewItemListener with the row position.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.OrderDetailEntity;
import com.ixdelix.entity.OrderDetailGoodsEntity;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.listener.ListViewItemListener;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailGoodsListAdapter extends XZBaseAdapter {

    /**
     * Receives both image taps and apply-return taps; the tapped view it is given is how it can
     * tell the two apart.
     */
    private ListViewItemListener mItemListener;
    /**
     * Never null after the constructor; a null argument becomes an empty list.
     */
    private List<OrderDetailGoodsEntity> orderShopList;
    /**
     * May be null; the return button and refund rows are updated only when it is set.
     */
    private OrderDetailEntity orderDetailEntity;

    public OrderDetailGoodsListAdapter(Context context, List<OrderDetailGoodsEntity> orderShopList,OrderDetailEntity orderDetailEntity,
                                       ListViewItemListener mItemListener) {
        super(context);
        if (orderShopList == null) {
            this.orderShopList = new ArrayList<>();
        } else {
            this.orderShopList = orderShopList;
        }
        this.orderDetailEntity=orderDetailEntity;
        this.mItemListener = mItemListener;
    }

    /**
     * Only views bound after this call use the new order info, so visible rows change when the
     * list refreshes.
     */
    public void setOederDetailInfo(OrderDetailEntity orderDetailEntity){
        this.orderDetailEntity=orderDetailEntity;
    }

    @Override
    public int getCount() {
        return orderShopList.size();

    }

    @Override
    public Object getItem(int position) {
        // Delegates to XZBaseAdapter instead of reading orderShopList.
        return super.getItem(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (null == convertView) {
            // Inflated without a parent; the holder stored in the tag lets recycled rows skip the
            // lookups in initView.
            convertView = View.inflate(mContext, R.layout.order_goods_list_item, null);
            holder = new ViewHolder();
            initView(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final OrderDetailGoodsEntity orderDetailGoodsEntity = orderShopList.get(position);
        if (null != orderDetailGoodsEntity) {
            if (!TextUtils.isEmpty(orderDetailGoodsEntity.logo)) {
                mImageLoader.loadImage(mContext,holder.goodsImage,orderDetailGoodsEntity.logo);
            }
            holder.goodsName.setText(orderDetailGoodsEntity.name);
            // Quantity with a 件 suffix; for example, buycount 2 shows 2件.
            holder.goodsNum.setText(orderDetailGoodsEntity.buycount + "件");
            // Items with gold above zero show the price plus the gold amount; for example, gold 50
            // appends +50G币 to the formatted price.
            if (orderDetailGoodsEntity.gold<=0) {
                holder.goodsPrice.setText(FeatureFunction.formatPrice(orderDetailGoodsEntity.goods_price));
            }else {
                holder.goodsPrice.setText(FeatureFunction.formatPrice(orderDetailGoodsEntity.goods_price) + "+" + orderDetailGoodsEntity.gold +"G币");
            }
            holder.goodsBrand.setText(orderDetailGoodsEntity.goods_attr);

            if(orderDetailEntity != null){
                int extend = orderDetailGoodsEntity.extend;// 是否是退货商品
                int status = orderDetailGoodsEntity.status;// 退货状态
                int isReturnFlag = orderDetailEntity.isreturn;// 店铺是否开启退货
                int payFlag = orderDetailEntity.ispay;//是否付款，1付款，0未付款
                // Unpaid orders (ispay 0) hide the button. For paid orders (ispay 1) and return
                // items (extend 1 or 2), status 1 shows 退货中 and status 2 shows 完成 as plain labels.
                // Any other status shows a clickable 申请退货 button when the shop accepts returns
                // (isreturn 1) and hides the button when isreturn is 0. A paid item that is not a
                // return item hides the button. Other ispay or isreturn values leave the button as
                // it was.
                if(payFlag ==0){
                    // 未付款，不显示退货按钮；不管已经付款还是未付款，退货款都要显示出来
                    holder.applyBackGoodsBtn.setVisibility(View.GONE);
                }else if(payFlag==1){
                    // 已经付款
                    if(extend == 1 || extend == 2){
                        // 是退货商品
                        if(isReturnFlag==1){
                            // 开通退货商品功能
                            holder.applyBackGoodsBtn.setOnClickListener(null);
                            if(status ==1){
                                // 退货中
                                holder.applyBackGoodsBtn.setVisibility(View.VISIBLE);
                                // Clearing the background makes the button look like a plain
                                // label; the apply branch restores yellow_btn.
                                holder.applyBackGoodsBtn.setBackgroundResource(0);
                                holder.applyBackGoodsBtn.setText("退货中");
                                holder.applyBackGoodsBtn.setTextColor(mContext.getResources().getColor(R.color.orange_text_color));
                            }else if(status == 2){
                                // 退货完成
                                holder.applyBackGoodsBtn.setVisibility(View.VISIBLE);
                                holder.applyBackGoodsBtn.setBackgroundResource(0);
                                holder.applyBackGoodsBtn.setText("完成");
                                holder.applyBackGoodsBtn.setTextColor(mContext.getResources().getColor(R.color.orange_text_color));
                            }else{
                                // 可申请退货
                                holder.applyBackGoodsBtn.setVisibility(View.VISIBLE);
                                holder.applyBackGoodsBtn.setText("申请退货");
                                holder.applyBackGoodsBtn.setTextColor(mContext.getResources().getColor(R.color.white));
                                holder.applyBackGoodsBtn.setBackgroundResource(R.drawable.yellow_btn);
                                // Created on each bind to capture this row's position.
                                holder.applyBackGoodsBtn.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        mItemListener.onItemBtnClick(v, position);
                                    }
                                });
                            }
                        }else if(isReturnFlag==0){
                            // 未开通退货
                            holder.applyBackGoodsBtn.setOnClickListener(null);
                            // These are the same labels as when returns are enabled, so items
                            // already being returned still show their state.
                            if(status ==1){
                                holder.applyBackGoodsBtn.setVisibility(View.VISIBLE);
                                holder.applyBackGoodsBtn.setBackgroundResource(0);
                                holder.applyBackGoodsBtn.setText("退货中");
                                holder.applyBackGoodsBtn.setTextColor(mContext.getResources().getColor(R.color.orange_text_color));
                            }else if(status == 2){
                                holder.applyBackGoodsBtn.setVisibility(View.VISIBLE);
                                holder.applyBackGoodsBtn.setBackgroundResource(0);
                                holder.applyBackGoodsBtn.setText("完成");
                                holder.applyBackGoodsBtn.setTextColor(mContext.getResources().getColor(R.color.orange_text_color));
                            }else{
                                holder.applyBackGoodsBtn.setVisibility(View.GONE);
                            }
                        }
                    }else{
                        // 不是退货商品时
                        holder.applyBackGoodsBtn.setVisibility(View.GONE);
                    }
                }
                
                // The refund amount and time show only for return items with status 2 and a
                // positive returntime; every other case hides both rows.
                if(extend ==1 || extend==2){
                    if(status ==2){
                        // 显示退款金额和退款时间
                        if(orderDetailGoodsEntity.returntime<=0){
                            holder.hasBackPriceLayout.setVisibility(View.GONE);
                            holder.hasBackTimeLayout.setVisibility(View.GONE);
                        }else {
                            holder.hasBackPriceLayout.setVisibility(View.VISIBLE);
                            holder.hasBackTimeLayout.setVisibility(View.VISIBLE);
                            
                            // The refund is the unit price, and any gold, times buycount; for
                            // example, buycount 3 and gold 10 give the formatted total price
                            // followed by +30G币.
                            if (orderDetailGoodsEntity.gold<=0) {
                                holder.hasBackPriceTv.setText(FeatureFunction.formatPrice(orderDetailGoodsEntity.goods_price * orderDetailGoodsEntity.buycount));
							}else {
								holder.hasBackPriceTv.setText(FeatureFunction.formatPrice(orderDetailGoodsEntity.goods_price * orderDetailGoodsEntity.buycount)+"+"+orderDetailGoodsEntity.gold* orderDetailGoodsEntity.buycount+"G币");
							}
                            
                            holder.hasBackTimeTv.setText(FeatureFunction.formatAllLongTimeToString(orderDetailGoodsEntity.returntime));
                        }
                    }else {
                        holder.hasBackPriceLayout.setVisibility(View.GONE);
                        holder.hasBackTimeLayout.setVisibility(View.GONE);
                    }
                }else{
                    holder.hasBackPriceLayout.setVisibility(View.GONE);
                    holder.hasBackTimeLayout.setVisibility(View.GONE);
                }

            }
        }

        // Image taps go to the same listener, with the same position, as the apply button.
        holder.goodsImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mItemListener.onItemBtnClick(v, position);
            }
        });
        return convertView;
    }

    /**
     * 初始化视图
     */
    private void initView(ViewHolder holder, View convertView) {
        // 图片
        holder.goodsImage = (ImageView) convertView.findViewById(R.id.order_detail_goodsImage);
        // 名称
        holder.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
        // 数量
        holder.goodsNum = (TextView) convertView.findViewById(R.id.goods_numTv);
        // 价格
        holder.goodsPrice = (TextView) convertView.findViewById(R.id.goods_price);
        // 规格
        holder.goodsBrand = (TextView) convertView.findViewById(R.id.goods_stands);
        // 退货按钮
        holder.applyBackGoodsBtn = (Button) convertView.findViewById(R.id.apply_back_goods_btn);
        // 退货款
        holder.hasBackPriceLayout = (LinearLayout) convertView.findViewById(R.id.has_back_priceLayout);
        // Text inside the refund amount row.
        holder.hasBackPriceTv = (TextView) convertView.findViewById(R.id.has_back_goods_price);
        // 退货时间
        holder.hasBackTimeLayout = (LinearLayout) convertView.findViewById(R.id.back_goods_timeLayout);
        // Text inside the refund time row.
        holder.hasBackTimeTv = (TextView) convertView.findViewById(R.id.has_back_time);
    }

    /**
     * Caches one row's views, filled by initView right after inflation.
     */
    class ViewHolder {
        // 图片
        private ImageView goodsImage;
        // 名称
        private TextView goodsName;
        // 数量
        private TextView goodsNum;
        // 价格
        private TextView goodsPrice;
        // 规格
        private TextView goodsBrand;
        // 申请退货按钮
        private Button applyBackGoodsBtn;
        // 退款
        private LinearLayout hasBackPriceLayout;
        private TextView hasBackPriceTv;
        // 退款时间
        private LinearLayout hasBackTimeLayout;
        private TextView hasBackTimeTv;
    }

}
