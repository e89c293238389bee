/*
 * Shows chat notifications from the ThinkChat SDK in a list and supports a delete-selection mode.
 * Each bind rewrites a notification's content from its type code and the sender's name, fills the
 * avatar and name (or a system icon and label when there is no user), colours the row by read
 * state and formats its time. While mIsCancel is true the checkboxes are visible and tapping a row
 * toggles its checkbox. Each notification's isChecked flag stores the selection, so it survives
 * view recycling. Every checkbox click is reported to the SelectAllCheckedListener with the row
 * position.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.listener.SelectAllCheckedListener;
import com.cynora.framework.XZBaseAdapter;
import com.cynora.thinkchatsdk.entity.TCNotifyVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知列表适配器
 */
public class NotifyAdapter extends XZBaseAdapter {

    /**
     * Notifications being shown; the constructor and setData store the given list as is, while
     * setmData replaces null with an empty list.
     */
    private List<TCNotifyVo> mData;
    private SelectAllCheckedListener selectAllCheckedListener;

    /**
     * Selection mode flag, read on each bind and each row tap; callers toggle it and refresh the
     * list to show or hide the checkboxes.
     */
    public boolean mIsCancel = false;

    public NotifyAdapter(Context context,List<TCNotifyVo> datas,SelectAllCheckedListener listener){
        super(context);
        mData = datas;
        selectAllCheckedListener=listener;
    }

    public void setmData(List<TCNotifyVo> data){
        if(data == null){
            mData = new ArrayList<TCNotifyVo>();
        }else{
            mData = data;
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    public void setData(List<TCNotifyVo> datas) {
        mData = datas;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final TCNotifyVo notify = mData.get(position);
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.notify_item, null);
            holder = new ViewHolder();
            holder.mContentView = (TextView) convertView.findViewById(R.id.content);
            holder.mTimeView = (TextView) convertView.findViewById(R.id.releasetime);
            holder.deleteCheckBox = (CheckBox) convertView.findViewById(R.id.deletebtn);
            holder.mHeaderImageView = (ImageView) convertView.findViewById(R.id.header);
            holder.mNameTextView = (TextView) convertView.findViewById(R.id.username);
            holder.notifyContentLayout = (RelativeLayout) convertView.findViewById(R.id.notify_content_layout);
            convertView.setTag(holder);

            // A final copy lets the row click listener reach this row's checkbox.
            final ViewHolder finalHolder = holder;
            convertView.findViewById(R.id.rl_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside selection mode, row taps do nothing.
                    if (!mIsCancel) {
                        return;
                    }
                    // Toggling through performClick runs the change listener, which stores the new
                    // state on the notification, and then the click listener that reports it.
                    finalHolder.deleteCheckBox.performClick();
                }
            });
            // Registered once per inflated row; it reads the checkbox tag when it fires, so it
            // writes into whichever notification the row currently shows.
            holder.deleteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ((TCNotifyVo)buttonView.getTag()).isChecked=isChecked;
                }
            });
            holder.deleteCheckBox.setTag(notify);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // The tag is updated before setChecked further down. Restoring the checked state can
            // fire the change callback, and it must then write to this notification, not to the
            // one the recycled row showed before.
            holder.deleteCheckBox.setTag(notify);
        }

        // Stays empty when there is no user, so the rewritten texts then start with no name.
        String name="";
        if(notify.getUser()!=null){
            name=notify.getUser().getName();
        }
        // Codes 10001, 10002 and 10003 pick an apply, agree or refuse message, using the
        // temporary-friend wording when the stored content contains 临时; 10004 and 16 get fixed
        // texts, and other types keep their content. The result is written back into the
        // notification, and the temporary wordings themselves contain 临时, so binding the same item
        // again picks the same branch.
        if(notify.getType()==10002){
            // 同意加好友
            notify.setContent(notify.getContent().contains("临时")?name+"已经同意添加你为临时好友":name+mContext.getResources().getString(R.string.agree_add_friend_with_you));
        }else if(notify.getType()==10001){
            // 申请加好友
            notify.setContent(notify.getContent().contains("临时")?name+"申请加你为临时好友":name+mContext.getResources().getString(R.string.apply_add_friend_with_you));
        }else if(notify.getType()==10003){
            notify.setContent(notify.getContent().contains("临时")?name+"已经拒绝添加你为临时好友":name+mContext.getResources().getString(R.string.refuse_add_friend_with_you));
        }else if (notify.getType()==10004) {
            notify.setContent(name+mContext.getResources().getString(R.string.unbind_friendship));
        }else if (notify.getType()==16) {
            notify.setContent(name+"你的好友发布了一条新的朋友圈,点击查看");
        }
        // With a user, the avatar loads from its head URL or falls back to the app logo; without
        // one, the row shows the system icon and a generic message label.
        if(notify.getUser()!=null){
            holder.mNameTextView.setText(name);
            if(!TextUtils.isEmpty(notify.getUser().getHead())){
                mImageLoader.loadImage(mContext,holder.mHeaderImageView, notify.getUser().getHead());
            }else{
                holder.mHeaderImageView.setImageResource(R.drawable.logo);
            }
        }else{
            holder.mNameTextView.setText(mContext.getResources().getString(R.string.message));
            holder.mHeaderImageView.setImageResource(R.drawable.system_icon);
        }
        holder.mContentView.setText(notify.getContent());
        // Both branches set both text colours and the background, so a recycled row never keeps
        // another item's read-state styling.
        if(notify.getNotifyReadState()==1){
            holder.mContentView.setTextColor(mContext.getResources().getColor(R.color.application_deep_gray_black));
            holder.mNameTextView.setTextColor(mContext.getResources().getColor(R.color.application_deep_gray_black));
            holder.notifyContentLayout.setBackgroundResource(R.color.background_color);
        }else{
            holder.mContentView.setTextColor(mContext.getResources().getColor(R.color.deep_gray));
            holder.mNameTextView.setTextColor(mContext.getResources().getColor(R.color.deep_gray));
            holder.notifyContentLayout.setBackgroundResource(R.color.white);
        }
        holder.mTimeView.setText(FeatureFunction.getSecondTime(notify.getTime()));
        // The checkbox is visible only in selection mode, and its state comes from the
        // notification, so the selection survives scrolling.
        holder.deleteCheckBox.setVisibility(mIsCancel?View.VISIBLE:View.GONE);
        holder.deleteCheckBox.setChecked(notify.isChecked);
        // Replaced on each bind to capture this position; the click callback runs after the
        // toggle, so isChecked is already the new state.
        holder.deleteCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked=((CompoundButton)v).isChecked();
                selectAllCheckedListener.onCheckBoxChecked(v, isChecked, position);
            }
        });
        return convertView;
    }

    /**
     * Caches one row's child views; being static, it holds no reference to the adapter.
     */
    static final class ViewHolder{
        TextView mContentView;
        TextView mTimeView;
        private ImageView mHeaderImageView;
        private CheckBox deleteCheckBox;
        private TextView mNameTextView;
        private RelativeLayout notifyContentLayout;

        /**
         * Sums the hash codes of all six cached views.
         */
        public int hashCode(){
            return mContentView.hashCode() + mTimeView.hashCode() + mHeaderImageView.hashCode() + deleteCheckBox.hashCode() +
                    mNameTextView.hashCode() + notifyContentLayout.hashCode();
        }
    }
}
