/*
 * Lists the orders another user can join, one row per entry, with a button that reads 加入拼单 or 取消拼单
 * depending on the entry's isMerge flag. Each row also shows the user name, the amount already
 * ordered (prefixed by the minimum order amount when fare info was given), the address and the
 * distance. Rows are recycled through a ViewHolder. Button taps are passed to the
 * ListViewItemListener with the row position.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.PuechaseShopDetailFareInfo;
import com.ixdelix.entity.PurchaseJoinMergeEntity;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.listener.ListViewItemListener;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class PurchaseJoinMergeAdapter extends XZBaseAdapter{
    
    private List<PurchaseJoinMergeEntity> joinMergeList;
    private ListViewItemListener mListViewItemListener;
    private PuechaseShopDetailFareInfo fareInfo;
    /**
     * Horizontal padding for the join button: 5dp, converted to pixels once in the constructor.
     */
    private int mPadding;
    
    
    public PurchaseJoinMergeAdapter(Context mContext, ListViewItemListener mListViewItemListener, 
    		            List<PurchaseJoinMergeEntity> joinMergeList, PuechaseShopDetailFareInfo fareInfo) {
        super(mContext);
        this.mListViewItemListener = mListViewItemListener;
        // A null list becomes an empty one, so getCount returns 0.
        if(joinMergeList == null) {
            this.joinMergeList = new ArrayList<PurchaseJoinMergeEntity>();
        } else {
            this.joinMergeList = joinMergeList;
        }
        this.fareInfo = fareInfo;
        mPadding = FeatureFunction.dip2px(mContext, 5);
    }
    
    @Override
    public int getCount() {
        return joinMergeList.size();
    }
    
    @Override
    public Object getItem(int position) {
        // Delegates to the base adapter instead of returning an entry from joinMergeList.
        return super.getItem(position);
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            convertView = View.inflate(mContext, R.layout.purchase_joint_order_item, null);
            holder = new ViewHolder();
            initView(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        if(joinMergeList.size() > 0) {
            PurchaseJoinMergeEntity entity = joinMergeList.get(position);
            if(entity != null) {       
                // isMerge 0 styles the button as a join action and 1 as a cancel action. Each
                // branch sets the background, text, colour, centring and padding together.
                if(entity.isMerge == 0) {
                    holder.addJoinBtn.setBackgroundResource(R.drawable.focus);
                    holder.addJoinBtn.setText("加入拼单");
                    holder.addJoinBtn.setTextColor(mContext.getResources().getColor(R.color.top_gray));
                    holder.addJoinBtn.setGravity(Gravity.CENTER);
                    holder.addJoinBtn.setPadding(mPadding, 0, mPadding, 0);
                }else if(entity.isMerge == 1) {
                    holder.addJoinBtn.setBackgroundResource(R.drawable.cancle_focus);
                    holder.addJoinBtn.setText("取消拼单");
                    holder.addJoinBtn.setTextColor(mContext.getResources().getColor(R.color.top_yellow));
                    holder.addJoinBtn.setGravity(Gravity.CENTER);
                    holder.addJoinBtn.setPadding(mPadding, 0, mPadding, 0);
                }
                holder.joinShopName.setText(entity.username);
                if(fareInfo != null) {
                    // With a fare price of 50 and a totalprice of 30, this reads 满50元起送， 已定30元.
                    holder.joinHasMergePrice.setText("满" + fareInfo.price + "元起送， 已定"+entity.totalprice + "元");
                } else {
                    // Without fare info, only the ordered amount is shown, for example 已定30元.
                    holder.joinHasMergePrice.setText("已定"+entity.totalprice + "元");
                }
                // entity.address is dereferenced directly, so each entity needs a non-null
                // address.
                holder.joinOrderAddress.setText(entity.address.detail);
                holder.joinOrderDistance.setText(FeatureFunction.convertDistance(entity.distance));
            }
        }
        // Reattached on each bind so the reported position matches the row now displayed.
        holder.addJoinBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListViewItemListener.onItemBtnClick(v, position);
            }
        });
        return convertView;
    }
    
    private void initView(View convertView, ViewHolder holder) {
        holder.joinShopName = (TextView) convertView.findViewById(R.id.purchase_join_goods_name);
        holder.joinShopDes = (TextView) convertView.findViewById(R.id.purchase_join_des);
        holder.joinHasMergePrice = (TextView) convertView.findViewById(R.id.purchase_has_merge_price);
        holder.addJoinBtn = (Button) convertView.findViewById(R.id.purchase_joint_order_btn);
        holder.joinOrderAddress = (TextView) convertView.findViewById(R.id.purchase_join_address);
        holder.joinOrderDistance = (TextView) convertView.findViewById(R.id.purchase_join_surplus_distance);
    }
    
    /**
     * Holds the views found by initView for one recycled row.
     */
    class ViewHolder {
        public TextView joinShopName;
        public TextView joinShopDes;
        public TextView joinHasMergePrice;
        public Button addJoinBtn;
        public TextView joinOrderAddress;
        public TextView joinOrderDistance;
    }
}
