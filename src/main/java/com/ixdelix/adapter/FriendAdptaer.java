/*
 * Hands the friend_item row layout to BaseRecycleAdapter and implements its setData hook, which
 * fills one row from a FriendEnity.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.FriendEnity;
import com.ixdelix.util.GlideUtils;

import java.util.List;

/**
 * Binds one friend row. Name, sign and head are set when non-empty and cleared otherwise.
 */
public class FriendAdptaer extends BaseRecycleAdapter<FriendEnity> {

    public FriendAdptaer(Context context, List<FriendEnity> dataList) {
        super(context, dataList, R.layout.friend_item);
    }

    @Override
    protected void setData(RecycleViewHolder holder, FriendEnity enity, int position) {
        TextView tv_name = (TextView) holder.getItemView(R.id.tv_name);
        TextView tv_sign = (TextView) holder.getItemView(R.id.tv_sign);
        ImageView iv_head= (ImageView) holder.getItemView(R.id.iv_head);
        // The else branches matter because holders are reused. Without them, a row could still
        // show a previous friend's name or sign.
        if(!TextUtils.isEmpty(enity.name)){
            tv_name.setText(enity.name);
        }else{
            tv_name.setText("");
        }
        if(!TextUtils.isEmpty(enity.sign)){
            tv_sign.setText(enity.sign);
        }else{
            tv_sign.setText("");
        }
        if(!TextUtils.isEmpty(enity.head)){
            // The trailing 5 is passed through to GlideUtils.load unchanged.
            GlideUtils.load(mContext,enity.head,iv_head,5);
        }else{
            // Clearing the drawable stops a recycled row from showing the previous friend's head
            // image.
            iv_head.setImageDrawable(null);
        }
    }
}
