/*
 * Shows the user's groups in a list, one row per Group with a round avatar and a name. Rows are
 * inflated once and reused through a view holder. The context and image loader come from
 * XZBaseAdapter.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.Group;
import com.ixdelix.widget.RoundImageView;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Title: MyGroupListAdapter.java
 * <p>
 * Description: 群组列表的适配器
 */

public class MyGroupListAdapter extends XZBaseAdapter {

    private List<Group> myGroupList;

    /**
     * A null list becomes an empty one, so getCount returns 0 instead of failing.
     */
    public MyGroupListAdapter(Context context, List<Group> myGroupList) {
        super(context);
        if (myGroupList == null) {
            this.myGroupList = new ArrayList<>();
        } else {
            this.myGroupList = myGroupList;
        }
    }

    @Override
    public int getCount() {
        return myGroupList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Group at that position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.my_group, null);
            holder = new ViewHolder();
            holder.gropHeadView = (RoundImageView) convertView.findViewById(R.id.group_headerimage);
            holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Group group = myGroupList.get(position);
        if (group != null) {
            // Without a small logo URL, the default contact header is shown, so a reused row does
            // not keep an earlier avatar.
            if (!TextUtils.isEmpty(group.getGroupLogoSmall())) {
                mImageLoader.loadImage(mContext, holder.gropHeadView, group.getGroupLogoSmall());
            } else {
                holder.gropHeadView.setImageResource(R.drawable.contact_default_header);
            }

            if (!TextUtils.isEmpty(group.getGroupName())) {
                holder.groupName.setText(group.getGroupName());
            } else {
                // Empty names are set explicitly so a recycled row clears the text of its previous
                // group.
                holder.groupName.setText("");
            }
        }

        return convertView;
    }

    class ViewHolder {
        public RoundImageView gropHeadView;
        public TextView groupName;
    }
}
