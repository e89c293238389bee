/*
 * Backs a member picker list for sending messages, with a fixed row count of ten. getView inflates
 * the row layout once for each new view and uses initView to store its avatar, name, spending
 * total, join time and checkbox views in a ViewHolder. It sets no content in them, so the rows
 * show what the layout defines. getItem defers to the base adapter.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.widget.CircleImageView;
import com.cynora.framework.XZBaseAdapter;

/**
 * 短信发送选择会员适配器
 * 
 */
public class VipSelectSendPersonAdapter extends XZBaseAdapter {

    public VipSelectSendPersonAdapter(Context context) {
        super(context);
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
    public int getCount() {

        // The row count is fixed at ten and does not depend on any data.
        return 10;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.vip_send_select_person_item, null);
            ViewHolder mVh = new ViewHolder();
            initView(mVh, convertView);
            convertView.setTag(mVh);
        } else {
            // A reused row's holder is fetched but nothing is rebound, so recycled rows are
            // returned unchanged.
            ViewHolder mVh = (ViewHolder) convertView.getTag();
        }
        return convertView;
    }

    /**
     * Looks up the row's child views by id and stores them in the holder; it runs before the
     * holder is set as the view's tag.
     */
    private void initView(ViewHolder v, View mView) {
        v.headImage = (CircleImageView) mView.findViewById(R.id.headImage);
        v.personName = (TextView) mView.findViewById(R.id.vip_personName);
        v.consumnTotalNum = (TextView) mView.findViewById(R.id.consume_totalNum);
        v.joinTime = (TextView) mView.findViewById(R.id.join_time);
        v.selectCheckBox = (CheckBox) mView.findViewById(R.id.tell_other_checkbox);
    }

    class ViewHolder {

        private CircleImageView headImage;
        private TextView personName;
        private TextView consumnTotalNum;
        private TextView joinTime;
        private CheckBox selectCheckBox;
    }

}
