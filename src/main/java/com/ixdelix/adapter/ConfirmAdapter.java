/*
 * Builds one confirm-order card per shop entry, with a horizontal strip of goods thumbnails, the
 * item count, the shop-balance title, the delivery-method row, the payment type and the wallet and
 * coin lines. Values come from three places: the per-shop list entry, the buy type given through
 * setBuyType, and one shared ConfirmOrderEntity whose user balance and gold fill every card. The
 * adapter makes no order decisions itself. Taps on the delivery, payment and invoice rows and
 * changes of the three switches are passed on with the card's position, and a tap on the picture
 * row calls the look-more listener.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.activity.GoodsDetailActivity;
import com.ixdelix.entity.ConfirOrderImageEntity;
import com.ixdelix.entity.ConfirOrderListEntity;
import com.ixdelix.entity.ConfirmOrderEntity;
import com.ixdelix.entity.OrderFareListEntity;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.listener.LookMoreGoodsListener;
import com.ixdelix.listener.SwitchButtonChangeListener;
import com.ixdelix.widget.SwitchButton;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;

public class ConfirmAdapter extends XZBaseAdapter {

    /**
     * Holds one card's views; initView fills it once when the card is inflated, and it is reused
     * for every later bind of that card.
     */
    class ViewHolder {

        private TextView shopNum;
        private HorizontalScrollView horizontalScrollView;
        private LinearLayout shopImageLayout;
        private RelativeLayout selectDistributeMthodLayout;
        private TextView selectDistributeMthod;
        private RelativeLayout billMethodLayout;
        private RelativeLayout mPayTypeLayout;
        private TextView mPayType;
        /**本店余额*/
        private SwitchButton mShopBalance;
        /**
         * 本店余额标题
         */
        private TextView mShopBalanceTitel;
        /**
         * 是否使用公共钱包
         */
        private SwitchButton mOpenWall;
        /**
         * Third switch, set up like the shop-balance and wallet switches; its changes go to the
         * same switch listener, which can tell them apart by the button passed in.
         */
        private SwitchButton mOpenG;
        private RelativeLayout mPicListLayout;
        /**
         * 公共钱包余额
         */
        private TextView mWallMoneyTV;
        /**
         * 可用熊猫币
         */
        private TextView mUserGoldTV;
        /**
         * 熊猫币
         */
        private TextView mAvailablePandermoney;
        /**
         * 发票信息
         */
        private TextView billMehthod;
    }

    private ListViewItemListener mListener;
    private ArrayList<ConfirOrderListEntity> confirmOrderList;
    /**
     * 0 shows online payment and 1 shows cash on delivery; getView reads it on every bind, so a
     * new value appears only once the list redraws.
     */
    private int mBuyType;
    private SwitchButtonChangeListener mSwitchChangetListener;
    private LookMoreGoodsListener mLookMoreGoodsListener;
   /**
    * Shared by all cards and may be null, in which case the wallet and coin labels are not
    * written.
    */
   private ConfirmOrderEntity mConfirOrderEntity;
    public void setBuyType(int mBuyType) {
        this.mBuyType = mBuyType;
    }

    /**
     * The picture row's click handler calls this listener directly, so it is expected to be set
     * before the list is shown.
     */
    public void setmLookMoreGoodsListener(LookMoreGoodsListener mLookMoreGoodsListener) {
        this.mLookMoreGoodsListener = mLookMoreGoodsListener;
    }

    public ConfirmAdapter(Context context, ListViewItemListener mListener,
            ArrayList<ConfirOrderListEntity> list, SwitchButtonChangeListener mSwitchChangetListener,
            ConfirmOrderEntity mEntity) {
        super(context);

        this.mListener = mListener;
        this.mSwitchChangetListener = mSwitchChangetListener;

        if (list == null) {
            this.confirmOrderList = new ArrayList<ConfirOrderListEntity>();
        } else {
            this.confirmOrderList = list;
        }
        this.mConfirOrderEntity=mEntity;

    }

    @Override
    public int getCount() {
        return confirmOrderList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.comfirm_order_item, null);
            holder = new ViewHolder();
            initView(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ConfirOrderListEntity entity = confirmOrderList.get(position);
        // The thumbnail strip is rebuilt on every bind because a recycled card may still hold the
        // previous shop's images.
        initGoodsImageLayout(holder.shopImageLayout, position, entity);
        // For example, totalcount 3 gives "共3件商品 >", the count wrapped in the label text and
        // followed by an arrow marker.
        holder.shopNum.setText("共" + entity.totalcount + "件商品 >");

        holder.mShopBalanceTitel.setText(entity.name + "商家余额" + entity.member_balance + "元");

        ArrayList<OrderFareListEntity> list = entity.getFarelist();
        // The delivery picker is shown only when the shop has at least one fare option. When no
        // method has been chosen, the text is cleared and the hint is set.
        if (list != null && list.size() > 0) {
            holder.selectDistributeMthodLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(entity.selectFareMethod)) {
                holder.selectDistributeMthod.setText(entity.selectFareMethod);
            } else {
                holder.selectDistributeMthod.setText("");
                holder.selectDistributeMthod.setHint("选择配送方式");
            }

        } else {
            holder.selectDistributeMthodLayout.setVisibility(View.GONE);
        }
        // A buy type other than 0 or 1 leaves the text as it was, which on a recycled card is
        // whatever the previous bind wrote.
        if (mBuyType == 0) {// 在线支付
            holder.mPayType.setText("在线支付");
        } else if (mBuyType == 1) {
            holder.mPayType.setText("货到付款");
        }

        // Listeners are recreated on each bind so the captured position matches the card now
        // displayed; the delivery, payment and invoice rows all report to onItemBtnClick, which
        // can tell them apart by the clicked view.
        holder.selectDistributeMthodLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.onItemBtnClick(v, position);
            }
        });
        // Both wallet lines need the nested user, while the usable-coin line below needs only the
        // entity, so it is set under a looser check.
        if(mConfirOrderEntity != null && mConfirOrderEntity.user != null) {
            holder.mWallMoneyTV.setText("西竹钱包余额" + mConfirOrderEntity.user.balance + "元");
            holder.mAvailablePandermoney.setText("熊猫币余额" + mConfirOrderEntity.user.gold + "个");
        }
        if (mConfirOrderEntity != null) {
            holder.mUserGoldTV.setText("本次可用" + mConfirOrderEntity.gold + "个熊猫币");
        }
        
        
        holder.mPayTypeLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mListener.onItemBtnClick(v, position);
            }
        });
        
        holder.billMethodLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.onItemBtnClick(v, position);
            }
        });
        // Switch states are not restored per position: a recycled card keeps whatever its switches
        // showed, and only the listener is replaced so that it carries the new position.
        holder.mShopBalance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSwitchChangetListener.onChangeListener(buttonView, position, isChecked);
            }
        });
        holder.mOpenWall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSwitchChangetListener.onChangeListener(buttonView, position, isChecked);
                
            }
            
        });
        holder.mOpenG.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSwitchChangetListener.onChangeListener(buttonView, position, isChecked);
                
            }
            
        });
        // Passes a fixed 0 rather than the card position.
        holder.mPicListLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                mLookMoreGoodsListener.onClick(0);
                
            }
            
        });
        return convertView;
    }

    /**
     * Runs only on inflation; the three switches start checked and selected here, before any
     * listener is attached, so no change event is sent for this starting state.
     */
    private void initView(ViewHolder holder, View convertView) {
        holder.shopNum = (TextView) convertView.findViewById(R.id.goods_num);
        holder.horizontalScrollView = (HorizontalScrollView) convertView.findViewById(R.id.scrollview);
        holder.shopImageLayout = (LinearLayout) convertView.findViewById(R.id.menuLayout);
        holder.selectDistributeMthodLayout = (RelativeLayout) convertView.findViewById(R.id.select_distribute_method_layout);
        holder.selectDistributeMthod = (TextView) convertView.findViewById(R.id.select_distribute_method);
        holder.billMethodLayout = (RelativeLayout) convertView.findViewById(R.id.bill_msg_layout);
        holder.mPayTypeLayout = (RelativeLayout) convertView.findViewById(R.id.pay_type_layout);
        holder.billMehthod = (TextView) convertView.findViewById(R.id.bill_msgTv);

        holder.mShopBalance = (SwitchButton) convertView.findViewById(R.id.shop_banacle);
        holder.mShopBalance.setChecked(true);

        holder.mShopBalance.setSelected(true);

        holder.mOpenWall = (SwitchButton) convertView.findViewById(R.id.open_wall);
        holder.mOpenWall.setChecked(true);

        holder.mOpenWall.setSelected(true);

        holder.mOpenG = (SwitchButton) convertView.findViewById(R.id.open_g);
        holder.mOpenG.setChecked(true);

        holder.mOpenG.setSelected(true);
        holder.mPicListLayout = (RelativeLayout) convertView.findViewById(R.id.pic_list_layout);
        holder.mPayType = (TextView) convertView.findViewById(R.id.pay_type_tv);

        holder.mAvailablePandermoney= (TextView) convertView.findViewById(R.id.available_pandermoney);
        holder.mShopBalanceTitel = (TextView) convertView.findViewById(R.id.shop_banlace_title);

        holder.mWallMoneyTV= (TextView) convertView.findViewById(R.id.wall_money);
        holder.mUserGoldTV = (TextView) convertView.findViewById(R.id.user_gold);
    }

    /**
     * Adds one thumbnail per image at index i, so the strip follows the image list order; a null
     * or empty list leaves the strip empty after removeAllViews.
     */
    @SuppressWarnings("deprecation")
    private void initGoodsImageLayout(LinearLayout gallery, int position, ConfirOrderListEntity entity) {
        gallery.removeAllViews();
        ArrayList<ConfirOrderImageEntity> list = entity.getList();

        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                final ConfirOrderImageEntity confirOrderImageEntity = list.get(i);
                View view = View.inflate(mContext, R.layout.write_order_goods_image, null);
                final ImageView imageView = (ImageView) view.findViewById(R.id.goods_image);
                // A missing logo shows the default drawable; otherwise the logo is treated as a
                // path and appended to a fixed host prefix to form the image URL.
                if (TextUtils.isEmpty(confirOrderImageEntity.logo)) {
                    imageView.setImageResource(R.drawable.normal);
                } else {
                    String imgUrl = "http://static.shop.example" + confirOrderImageEntity.logo;
                    mImageLoader.loadImage(mContext, imageView, imgUrl);
                }
                // Each thumbnail opens the goods detail screen for its own goods_id, passed as the
                // "goodsId" extra; the captured entity is final, so each listener keeps its own
                // item.
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String goodsId = confirOrderImageEntity.goods_id;
                        Intent intent = new Intent();
                        intent.putExtra("goodsId", goodsId);
                        intent.setClass(mContext, GoodsDetailActivity.class);
                        mContext.startActivity(intent);
                    }
                });
                gallery.addView(view, i);
            }
        }
    }

}
