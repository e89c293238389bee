/*
 * Shows contacts as rows with a call icon, a name and a phone number, and adds swipe-to-delete
 * when built with isData true. Each row is a horizontal scroll view whose content is stretched to
 * the screen width, so the delete button sits just past the right edge and appears only when the
 * row is scrolled left. On finger lift the row snaps fully open or fully closed. Tapping the
 * content closes an open row, and tapping delete reports the row's position to the item listener.
 * With isData false the delete button is hidden.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.ContactUs;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.widget.CircleImageView;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系物管
 */
public class ContactWuguanAdapter extends XZBaseAdapter {

    class ViewHolder {

        public CircleImageView callIcon;
        public TextView contactName;
        public TextView contactPhone;
        private HorizontalScrollView mScrollView;
        private LinearLayout mContentLayout;
        private TextView mDeleteBtn;

        @Override
        public int hashCode() {
            return callIcon.hashCode() + contactName.hashCode() + contactPhone.hashCode() + mScrollView.hashCode()
                    + mContentLayout.hashCode() + mDeleteBtn.hashCode();
        }

    }

    private List<ContactUs> mMenuList;
    private ListViewItemListener mItemListener;
    /**
     * Read once in the constructor, and every row's content is sized to it.
     */
    private int mScreentWidth;
    private boolean isSendNotify;

    public ContactWuguanAdapter(Context context, List<ContactUs> list, ListViewItemListener listener, boolean isData) {
        super(context);
        mItemListener = listener;
        isSendNotify = isData;
        this.mScreentWidth = ScreenUtils.getScreenWidth(mContext);
        if (list == null) {
            mMenuList = new ArrayList<ContactUs>();
        } else {
            mMenuList = list;
        }
    }

    @Override
    public int getCount() {
        return mMenuList.size();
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
        ViewHolder holder = null;
        final ViewHolder viewHoler ;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.community_contact_list_item, null);
            holder.callIcon = (CircleImageView) convertView.findViewById(R.id.call_icon);
            holder.contactName = (TextView) convertView.findViewById(R.id.contact_name);
            holder.contactPhone = (TextView) convertView.findViewById(R.id.contact_phone);
            holder.mContentLayout = (LinearLayout) convertView.findViewById(R.id.notify_contentLayout);
            holder.mScrollView = (HorizontalScrollView) convertView.findViewById(R.id.notify_hsv);
            holder.mDeleteBtn = (TextView) convertView.findViewById(R.id.deletebtn);
            convertView.setTag(holder);

            //设置每个item的宽度
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.mContentLayout.getLayoutParams();
            // Set only when the row is first inflated; recycled rows keep this width because the
            // stored screen width is never updated.
            param.width = mScreentWidth;
            if(isSendNotify){
                holder.mScrollView.setSmoothScrollingEnabled(true);
                if(holder.mScrollView.getScrollX()>0){
                    holder.mScrollView.scrollTo(0, 0);
                }
            }else{
                holder.mScrollView.setSmoothScrollingEnabled(false);
            }
            
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        
        final ContactUs contactUs = mMenuList.get(position);
        if (contactUs != null) {
            holder.contactName.setText(contactUs.name);
            holder.contactPhone.setText(contactUs.telephone);
        }

        holder.callIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds a tel: URI from the captured contact's number and starts ACTION_CALL,
                // which places the call directly rather than opening the dialer.
                Intent call = new Intent(Intent.ACTION_CALL);
                call.setData(Uri.parse("tel:" + contactUs.telephone));
                mContext.startActivity(call);
            }
        });
        
        
        
        if(isSendNotify){
            holder.mDeleteBtn.setVisibility(View.VISIBLE);
            holder.mScrollView.setSmoothScrollingEnabled(true);
            // Reset on every bind so a recycled row does not show the previous contact's open
            // delete button.
            holder.mScrollView.scrollTo(0, 0);
            viewHoler = holder;
          //为ListView的每个item设置滑动监听，实现每个item的局部水平滑动
            convertView.setOnTouchListener(new View.OnTouchListener(){

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only finger lift is handled here; every other event returns false, so normal
                    // touch handling continues.
                    if(event.getAction()==MotionEvent.ACTION_UP){
                        int scrollx = viewHoler.mScrollView.getScrollX();
                        int deleteLayoutWidth = viewHoler.mDeleteBtn.getWidth();
                        // For example, with a 200 px delete button, a release at scrollX 90 (below
                        // 100) closes the row to 0, while a release at 120 opens it to 200 and
                        // shows the whole button.
                        if(scrollx<deleteLayoutWidth/2){   //松开时如果滑动未超过删除按钮宽度的一半，则复位
                            viewHoler.mScrollView.scrollTo(0, 0);
                        }else{   //否则完整显示删除按钮
                            viewHoler.mScrollView.scrollTo(deleteLayoutWidth, 0);
                        }
                        return true;
                    }
                    return false;
                }
            
            });
        }else{
            holder.mDeleteBtn.setVisibility(View.GONE);
            holder.mScrollView.setSmoothScrollingEnabled(false);
        }
        
        // A final copy so the anonymous listeners below can capture the holder; viewHoler serves
        // the same purpose for the touch listener.
        final ViewHolder temp = holder; 

        temp.mContentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //如果删除布局是可见的，则隐藏它
                if(temp.mScrollView.getScrollX()!=0){
                    // A click while the row is open only closes it; a click on a closed row does
                    // nothing here.
                    temp.mScrollView.scrollTo(0, 0);
                    return ;
                }
            }
        });

        //删除布局
        if(isSendNotify){
            // Attached only in delete mode; the item listener may be null, so it is checked before
            // the position is reported.
            temp.mDeleteBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mItemListener != null) {
                        mItemListener.onItemBtnClick(v, position);
                    }
                }
            });
        }
        
        return convertView;
    }

}
