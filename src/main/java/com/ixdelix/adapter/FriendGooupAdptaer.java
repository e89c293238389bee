/*
 * Shows friend groups as expandable rows. Each row holds the group name, its member count and an
 * inner list of members, and the group's isOpen flag decides whether that list is visible. Tapping
 * the group header flips the flag on the group entity itself and updates the arrow and the list at
 * once, so a later rebind restores the same state. Tapping a member opens ChatUserActivity with a
 * chat session. It reuses the session that TCChatManager holds for that uid, or it builds a new
 * one from the member's name, head and uid.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelix.ChatUserActivity;
import com.ixdelix.R;
import com.ixdelix.entity.FriendEnity;
import com.ixdelix.entity.FriendGroupEnity;
import com.ixdelix.entity.FriendGroupOutEnity;
import com.ixdelix.util.GlideUtils;
import com.ixdelix.widget.ListViewForScrollView;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.HashMap;
import java.util.List;

public class FriendGooupAdptaer extends BaseRecycleAdapter<FriendGroupOutEnity> {

    public FriendGooupAdptaer(Context context, List<FriendGroupOutEnity> dataList) {
        super(context, dataList, R.layout.friend_group_item);
    }

    @Override
    protected void setData(RecycleViewHolder holder, FriendGroupOutEnity enity, int position) {
        final ListViewForScrollView lv_friend = (ListViewForScrollView) holder.getItemView(R.id.lv_friend);
        TextView tv_group_name = (TextView) holder.getItemView(R.id.tv_group_name);
        final ImageView iv_arrow = (ImageView) holder.getItemView(R.id.iv_arrow);
        TextView tv_count= (TextView) holder.getItemView(R.id.tv_count);
        // fg.user must not be null, because its size feeds the count text and the same list backs
        // the inner adapter.
        final FriendGroupEnity fg = enity.getFg();
        final List<FriendEnity> friendEnityList= fg.user;
        tv_group_name.setText(fg.name);
        tv_count.setText("("+friendEnityList.size()+")");
        // The expanded state is reapplied on every bind because holders are reused across groups.
        // arrow_closed is shown while the list is open, and arrow_open while it is hidden.
        if(fg.isOpen){
            iv_arrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arrow_closed));
            lv_friend.setVisibility(View.VISIBLE);
        }else{
            iv_arrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arrow_open));
            lv_friend.setVisibility(View.GONE);
        }
        // A new listener replaces the old one on every bind and captures this row's fg. A recycled
        // holder therefore toggles the group it currently shows.
        holder.getItemView(R.id.ll_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fg.isOpen=!fg.isOpen;
                if(fg.isOpen){
                    iv_arrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arrow_closed));
                    lv_friend.setVisibility(View.VISIBLE);
                } else{
                    iv_arrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arrow_open));
                    lv_friend.setVisibility(View.GONE);
                }
            }
        });
        // A fresh CommonAdapter is built on every bind over this group's own user list.
        lv_friend.setAdapter(new CommonAdapter<FriendEnity>(mContext, R.layout.friend_item, friendEnityList) {
            @Override
            protected void convert(ViewHolder holder, FriendEnity enity, int position) {
                // Unlike FriendAdptaer, name, sign and head go straight to the views with no empty
                // check.
                holder.setText(R.id.tv_name,enity.name);
                holder.setText(R.id.tv_sign,enity.sign);
                ImageView iv_head= holder.getView(R.id.iv_head);
                GlideUtils.load(mContext,enity.head,iv_head,5);
            }
        });
        lv_friend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes the same friendEnityList the inner adapter was built
                // on, so it maps directly to the tapped member.
                FriendEnity fe=friendEnityList.get(position);
                if(fe!=null&&!TextUtils.isEmpty(fe.uid)){
                    Intent intent = new Intent();
                    intent.setClass(mContext, ChatUserActivity.class);
                    // 100: single chat session type
                    TCSession session= TCChatManager.getInstance().getSessionByID(fe.uid, 100);
                    // When TCChatManager has no session for this uid, one is built from the
                    // member, so the chat screen still receives a filled-in session.
                    if(session==null){
                        session=new TCSession();
                        session.setChatType(100);
                        session.setSessionName(fe.name);
                        session.setSessionHead(fe.head);
                        session.setFromId(fe.uid);
                        session.setExtendMap(new HashMap<String, String>());
                    }
                    // putExtra only accepts the session because TCSession is Serializable or
                    // Parcelable, so it must stay one of these.
                    intent.putExtra("session",session );
                    mContext.startActivity(intent);
                }else{
                    // A null member, or a member without a uid, gets a toast instead of a chat.
                    new XZToast(mContext,"用户不存在");
                }
            }
        });

    }
}
