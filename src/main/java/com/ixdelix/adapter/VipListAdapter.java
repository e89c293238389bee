/*
 * Shows members as rows with avatar, name, discount, points, balance, total spent and visit count,
 * reusing row views through a ViewHolder stored in the view tag. The chat button on each row opens
 * ChatUserActivity for that member. It reuses the session TCChatManager already holds for the
 * member's uid when there is one, and otherwise builds a new personal session from the member's
 * name, avatar and uid. A member with an empty uid gets an XZToast message instead, and no chat
 * opens.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelix.ChatUserActivity;
import com.ixdelix.R;
import com.ixdelix.entity.User;
import com.ixdelix.widget.CircleImageView;
import com.cynora.framework.XZBaseAdapter;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;

import java.util.HashMap;
import java.util.List;

/**
 * 会员列表
 * 
 */
public class VipListAdapter extends XZBaseAdapter {

    private List<User> mData;

    public VipListAdapter(Context context, List<User> dataList) {
        super(context);
        this.mData = dataList;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.vip_list_item, null);
            holder.mHeaderIcon = (CircleImageView) convertView.findViewById(R.id.header);
            holder.mChatBtn = (ImageView) convertView.findViewById(R.id.chat_btn);
            holder.mSendBtn = (ImageView) convertView.findViewById(R.id.send_msg_btn);
            holder.mNameTextView = (TextView) convertView.findViewById(R.id.name);
            holder.mSalePriceTextView = (TextView) convertView.findViewById(R.id.sale_price);
            holder.mIntegralTextView = (TextView) convertView.findViewById(R.id.integral);
            holder.mPanderMoneyTextView = (TextView) convertView.findViewById(R.id.pander_money);
            holder.mPayMoneyTextView = (TextView) convertView.findViewById(R.id.pay_money);
            holder.mPayCountTextView = (TextView) convertView.findViewById(R.id.pay_count);
            holder.mJoinTimeTextView = (TextView) convertView.findViewById(R.id.join_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        User data = mData.get(position);
        String logo = data.head;
        // Reset to the default avatar first, so a recycled row does not keep the previous member's
        // image when this member has no head URL.
        holder.mHeaderIcon.setImageResource(R.drawable.normal);
        if (!TextUtils.isEmpty(logo)) {
            mImageLoader.loadImage(mContext, holder.mHeaderIcon, logo);
        }
        // An empty name falls back to a fixed placeholder label.
        holder.mNameTextView.setText(TextUtils.isEmpty(data.name) ? "无名氏" : data.name);
        // For example, a zk of 8 shows as 折扣8折, and an integral of 120 shows as 积分:120.
        holder.mSalePriceTextView.setText("折扣" + data.zk + "折");
        holder.mIntegralTextView.setText("积分:" + data.integral);
        // Appending "" turns the numbers into text, because an int passed to setText would be read
        // as a resource id.
        holder.mPanderMoneyTextView.setText(data.balance + "");
        holder.mPayMoneyTextView.setText(data.totalprice + "");
        holder.mPayCountTextView.setText(data.count + "次");
        holder.mChatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read from mData at tap time, so the click acts on whatever sits at
                // this position by then.
                if (TextUtils.isEmpty(mData.get(position).uid)) {
                    new XZToast(mContext, "用户不存在");
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(mContext, ChatUserActivity.class);
                // 100: personal chat session type
                TCSession sessi = TCChatManager.getInstance().getSessionByID(mData.get(position).uid, 100);
                // With no stored session, a new one is built with the same chat type used in the
                // lookup, the uid as sender id and an empty extension map.
                if (sessi == null) {
                    sessi = new TCSession();
                    sessi.setChatType(100);
                    sessi.setSessionName(mData.get(position).name);
                    sessi.setSessionHead(mData.get(position).head);
                    sessi.setFromId(String.valueOf(mData.get(position).uid));
                    sessi.setExtendMap(new HashMap<String, String>());
                }
                // The session goes to the chat screen under the session key, whether it was found
                // or newly built.
                intent.putExtra("session", sessi);
                mContext.startActivity(intent);

            }
        });

        return convertView;
    }

    class ViewHolder {
        public CircleImageView mHeaderIcon;
        public ImageView mChatBtn;
        public ImageView mSendBtn;
        public TextView mNameTextView;
        public TextView mSalePriceTextView;
        public TextView mIntegralTextView;
        public TextView mPanderMoneyTextView;
        public TextView mPayMoneyTextView;
        public TextView mPayCountTextView;
        public TextView mJoinTimeTextView;

        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }

}
