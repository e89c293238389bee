/*
 * Lists communities with a logo, name, address and a follow button, and groups them under headers
 * by ownerType. Outside search mode, a header appears on the first item of each run of equal
 * ownerType values. In search mode, all headers are hidden. refreshCommunityList swaps the backing
 * list and search flag together, and button taps go to the listener with the row position.
 */
package com.ixdelix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.CommunityItem;
import com.ixdelix.listener.ListViewItemListener;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class FocusCommunityAdapter extends XZBaseAdapter
{
    private List<CommunityItem> mData;
    private ListViewItemListener mListener;
    private boolean isSearch;

    public FocusCommunityAdapter(Context context, List<CommunityItem> data,
            ListViewItemListener listener, boolean search)
    {
        super(context);
        // A null list becomes an empty one, so getCount returns 0.
        if (data != null)
        {
            mData = data;
        }
        else
        {
            mData = new ArrayList<CommunityItem>();
        }
        mListener = listener;
        isSearch = search;
    }

    /**
     * A null list is ignored completely, including the search flag. The list is not redrawn here.
     */
    public void refreshCommunityList(List<CommunityItem> data, boolean search)
    {
        if (data != null)
        {
            mData = data;
            setSearch(search);
        }
    }

    public void setSearch(boolean search)
    {
        isSearch = search;
    }

    @Override
    public int getCount()
    {
        return mData.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        ViewHolder holder;
        if (view == null)
        {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.focus_community_item, null);
            holder.mFirstTitleTextView = (TextView) view
                    .findViewById(R.id.first_title);
            holder.mIcon = (ImageView) view.findViewById(R.id.icon);
            holder.mCommunityNameTextView = (TextView) view
                    .findViewById(R.id.community_name);
            holder.mCommunityAddrTextView = (TextView) view
                    .findViewById(R.id.community_addr);
            holder.mFocusBtn = (LinearLayout) view
                    .findViewById(R.id.focus_btn);
            holder.mFocusTitleTextView = (TextView) view
                    .findViewById(R.id.focus_title);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }
        CommunityItem data = mData.get(position);
        // A null or empty logo shows the default community icon and replaces any image left in the
        // recycled row.
        if (data.logosmall != null && !data.logosmall.equals(""))
        {
            mImageLoader.loadImage(mContext, holder.mIcon, data.logosmall);
        }
        else
        {
            holder.mIcon.setImageResource(R.drawable.community_icon);
        }
        if (isSearch)
        {
            holder.mFirstTitleTextView.setVisibility(View.GONE);
        }
        else
        {
            // A header shows only where ownerType changes from the item before, so items of one
            // type must be next to each other to get a single header. For example, types 1, 1, 2,
            // 3 put headers at positions 0, 2 and 3.
            int ownerType = data.ownerType;
            // Position 0 has no item before it and is compared with 0, so it gets a header unless
            // its own ownerType is 0.
            int preOwnerType = 0;
            if (position > 0)
            {
                CommunityItem preData = mData.get(position - 1);
                preOwnerType = preData.ownerType;
            }
            if (preOwnerType == ownerType)
            {
                holder.mFirstTitleTextView.setText("");
                holder.mFirstTitleTextView.setVisibility(View.GONE);
            }
            else
            {
                holder.mFirstTitleTextView.setVisibility(View.VISIBLE);
                String title = null;
                // 1 gives "已关注" (followed), 2 gives "附近" (nearby), and 3 gives "热门" (popular).
                if (ownerType == 1)
                {
                    title = "已关注";
                }
                else if (ownerType == 2)
                {
                    title = "附近";
                }
                else if (ownerType == 3)
                {
                    title = "热门";
                }
                holder.mFirstTitleTextView.setText(title);
            }
        }
        holder.mCommunityNameTextView.setText(data.name);
        holder.mCommunityAddrTextView.setText(data.address);
        // 0 gives the gray follow style, and 1 gives the yellow cancel style from the string
        // resource.
        if (data.isfollow == 0)
        {
            holder.mFocusBtn.setBackgroundResource(R.drawable.focus);
            holder.mFocusTitleTextView.setText("关注");
            holder.mFocusTitleTextView.setTextColor(mContext.getResources().getColor(R.color.top_gray));
        }else if(data.isfollow == 1){
            holder.mFocusBtn.setBackgroundResource(R.drawable.cancle_focus);
            holder.mFocusTitleTextView.setText(mContext.getResources().getString(R.string.cancel));
            holder.mFocusTitleTextView.setTextColor(mContext.getResources().getColor(R.color.top_yellow));
        }
        // A new listener is attached on each bind so the reported position matches the item now
        // shown in this row.
        holder.mFocusBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                mListener.onItemBtnClick(v, position);

            }
        });
        return view;
    }
    
    class ViewHolder
    {
        public TextView mFirstTitleTextView;
        public ImageView mIcon;
        public TextView mCommunityNameTextView;
        public TextView mCommunityAddrTextView;
        public LinearLayout mFocusBtn;
        public TextView mFocusTitleTextView;
        @Override
        public int hashCode()
        {
            // Adds up the hash codes of all six views, so every field must be set; getView sets
            // them all on creation.
            return mFirstTitleTextView.hashCode() + mIcon.hashCode()
                    + mCommunityNameTextView.hashCode()
                    + mCommunityAddrTextView.hashCode()
                    + mFocusBtn.hashCode() + mFocusTitleTextView.hashCode();
        }
    }
}
