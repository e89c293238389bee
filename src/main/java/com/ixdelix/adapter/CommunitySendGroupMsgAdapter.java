/*
 * Lists users as selectable recipients. Each row shows an avatar, a name and a checkbox whose
 * state is stored on the User object itself in isChecked. Rows are recycled through a holder. The
 * checkbox's change listener is attached once per inflated row and writes to whichever User sits
 * in the checkbox tag, so getView must update the tag before restoring the checked state. Clicks
 * are also forwarded, with the row position, to the supplied select-all listener.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.User;
import com.ixdelix.listener.SelectAllCheckedListener;
import com.ixdelix.widget.CircleImageView;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 选择接收人的适配器
 * 
 */
public class CommunitySendGroupMsgAdapter extends XZBaseAdapter {

    /**
     * Caches a row's child views so recycled rows skip findViewById; the two consumption views are
     * looked up but hidden in initView.
     */
    class ViewHolder {
        private CircleImageView headImage;
        private TextView personName;
        private TextView consumnTotalNum;
        private TextView consumnTv;
        private TextView joinTime;
        private android.widget.CheckBox selectCheckBox;

    }

    private List<User> mUserMemberList;
    private SelectAllCheckedListener selectAllCheckedListener;

    public CommunitySendGroupMsgAdapter(Context context, List<User> mList, SelectAllCheckedListener selectAllCheckedListener) {
        super(context);

        // A null list becomes an empty one, so getCount returns 0 instead of throwing; a non-null
        // list is kept by reference, so the caller's later changes appear after
        // notifyDataSetChanged.
        if (mList == null) {
            mUserMemberList = new ArrayList<User>();
        } else {
            mUserMemberList = mList;
        }

        this.selectAllCheckedListener = selectAllCheckedListener;

    }

    @Override
    public int getCount() {
        return mUserMemberList.size();
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final User user = mUserMemberList.get(position);
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.vip_send_select_person_item, null);
            holder = new ViewHolder();
            initView(holder, convertView);
            convertView.setTag(holder);
            // Reads the target User from the tag rather than capturing one, so this single
            // listener stays correct after the row is reused for another position.
            holder.selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ((User) buttonView.getTag()).isChecked = isChecked;
                }
            });
            holder.selectCheckBox.setTag(user);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Retagging must happen before setChecked below, because setChecked fires the change
            // listener, which writes into the tagged User; with a stale tag the previous row's
            // user would be overwritten.
            holder.selectCheckBox.setTag(user);
        }

        holder.selectCheckBox.setChecked(user.isChecked);
        // A new click listener is set on every bind so the forwarded position matches the row now
        // shown; it reads the state after the toggle, so a click that unchecks passes false.
        holder.selectCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean checked = ((CompoundButton) v).isChecked();
                selectAllCheckedListener.onCheckBoxChecked(v, checked, position);
            }
        });
        if (user != null) {
            // An empty or null head URL falls back to the default icon, so a recycled row does not
            // keep the previous user's avatar.
            if (!TextUtils.isEmpty(user.head)) {
                mImageLoader.loadImage(mContext, holder.headImage, user.head);
            } else {
                holder.headImage.setImageResource(R.drawable.login_icon);
            }
            holder.personName.setText(user.name);

        }

        return convertView;
    }

    private void initView(ViewHolder holder, View convertView) {
        holder.headImage = (CircleImageView) convertView.findViewById(R.id.headImage);
        holder.personName = (TextView) convertView.findViewById(R.id.vip_personName);

        holder.consumnTotalNum = (TextView) convertView.findViewById(R.id.consume_totalNum);
        holder.consumnTv = (TextView) convertView.findViewById(R.id.consumeTv);
        holder.joinTime = (TextView) convertView.findViewById(R.id.join_time);
        holder.selectCheckBox = (android.widget.CheckBox) convertView.findViewById(R.id.tell_other_checkbox);
        holder.consumnTotalNum.setVisibility(View.GONE);
        holder.consumnTv.setVisibility(View.GONE);
    }

}
