/*
 * Lists User entries as rows with a round head image and a name. A tap on the head image is
 * reported to the ListViewItemListener together with the row position. Rows are recycled through a
 * ViewHolder tag, and a null list from the caller is replaced by an empty one.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.User;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.widget.CircleImageView;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShopManaberVipMemberAdapter extends XZBaseAdapter {
   private ListViewItemListener mListener;
   private List<User> mUserVipMemberList;
    public ShopManaberVipMemberAdapter(Context context, List<User> userVipMemberList, ListViewItemListener listener) {
        super(context);
        this.mListener = listener;
        if (userVipMemberList==null){
            this.mUserVipMemberList = new ArrayList<>();
        }else{
            this.mUserVipMemberList = userVipMemberList;
        }
    }

    @Override
    public int getCount() {
        return mUserVipMemberList.size();
    }

    @Override
    public Object getItem(int position) {
        // Defers to the base adapter and does not read mUserVipMemberList.
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
     ViewHolder mViewHolder =null;
     if (convertView==null){
         convertView = View.inflate(mContext,R.layout.shop_manager_vip_list_item,null);
         mViewHolder = new ViewHolder();
         initView(mViewHolder,convertView);
         convertView.setTag(mViewHolder);
     }else{
         mViewHolder = (ViewHolder) convertView.getTag();
     }
     User userItem = mUserVipMemberList.get(position);
     // A null user leaves the image and name as the recycled row had them.
     if (userItem!=null){
         if (!TextUtils.isEmpty(userItem.head)){
             mImageLoader.loadImage(mContext, mViewHolder.headImage, userItem.head);
         }else{
             // Without a head URL the login icon is set, so a recycled row does not keep another
             // user's picture.
             mViewHolder.headImage.setImageResource(R.drawable.login_icon);
         }
         mViewHolder.personName.setText(userItem.name);
     }
     // A new listener is set on every bind and captures this position, so a recycled image reports
     // its current row. A tap needs mListener to be non-null.
     final int pos = position;
     mViewHolder.headImage.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             mListener.onItemBtnClick(v, pos);
         }
     });
     return convertView;
    }

    private void initView(ViewHolder mViewHolder, View view){
      // Looks up the row's views once per inflated shop_manager_vip_list_item row.
      mViewHolder.headImage=(CircleImageView) view.findViewById(R.id.headImage);
      mViewHolder.personName =(TextView) view.findViewById(R.id.vip_personName);
      mViewHolder.joinTime =(TextView) view.findViewById(R.id.join_time);
    }

 class ViewHolder{
     private CircleImageView headImage;
     private TextView personName;
     private TextView joinTime;
 }

}
