/*
 * Binds a list of users to reusable rows of the user_list_item layout, caching each row's child
 * views in a ViewHolder kept in the view's tag. Each bind fills the avatar, name, signature,
 * distance, profession and gender icon from the User at that position. The action code given to
 * the constructor changes every row: 5 turns the button into the cancel_shield label whatever the
 * follow state, and 1 shows a "New" tag. Taps on the follow button go to the shared
 * ListViewItemListener with the row's position, and the caller maps that position back into its
 * own list.
 */
package com.ixdelix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.User;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.listener.ListViewItemListener;
import com.cynora.framework.XZBaseAdapter;

import java.util.List;

public class FansAdapter extends XZBaseAdapter
{
    private List<User> mData;
    private ListViewItemListener mListener;
    /**
     * Horizontal padding for the button label in pixels, worked out once from 5 dp so each bind
     * does not repeat the conversion.
     */
    private int mPadding;
    /**
     * Mode code chosen by the caller; getView checks only 5 (cancel_shield button) and 1 (show the
     * "New" tag), and any other value gives the normal follow/unfollow button with no tag.
     */
    private int mAction;

    public FansAdapter(Context context, List<User> data,
            ListViewItemListener listener, int action)
    {
        super(context);
        mData = data;
        mListener = listener;
        mPadding = FeatureFunction.dip2px(mContext, 5);
        mAction = action;
    }

    @Override
    public int getCount()
    {
        // The list is held as given, so its size at call time decides the row count, and it must
        // not be null.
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
        // A non-null convertView is a recycled row whose holder is already in its tag, so the
        // layout is inflated and searched only once per row view.
        View view = convertView;
        ViewHolder holder;
        if (view == null)
        {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.user_list_item, null);
            holder.mHeaderIcon = (ImageView) view.findViewById(R.id.header);
            holder.mUserNameTextView = (TextView) view
                    .findViewById(R.id.user_name);
            holder.mUserSignNameTextView = (TextView) view
                    .findViewById(R.id.user_sign);
            holder.mFocusLayout = (LinearLayout) view
                    .findViewById(R.id.focus_btn);
            holder.mFocusTitleTextView = (TextView) view
                    .findViewById(R.id.focus_title);
            holder.mArrowIcon = (ImageView) view.findViewById(R.id.arrow_icon);
            // These visibility settings are made only when the row is created and never changed in
            // binding, so recycled rows keep them too.
            holder.mArrowIcon.setVisibility(View.GONE);
            holder.mFocusLayout.setVisibility(View.VISIBLE);

            holder.mDistanceTextView = (TextView) view
                    .findViewById(R.id.distance);
            holder.mDistanceTextView.setVisibility(View.VISIBLE);
            holder.mNewIcon = (TextView) view.findViewById(R.id.new_icon);
            holder.mProfessLayout = (RelativeLayout) view
                    .findViewById(R.id.profress_layout);
            holder.mProfessTextView = (TextView) view
                    .findViewById(R.id.profress);
            holder.mGenderIcon = (ImageView) view.findViewById(R.id.gender_icon);
            holder.mGenderIcon.setVisibility(View.VISIBLE);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }
        User data = mData.get(position);
        // A null or empty head URL shows the bundled default avatar instead of loading, and it
        // also replaces any image left from the row's previous user.
        if(!TextUtils.isEmpty(data.head))
        {
            mImageLoader.loadImage(mContext, holder.mHeaderIcon, data.head);
        }
        else
        {
            holder.mHeaderIcon.setImageResource(R.drawable.love_life_defaut);
        }
        // Mode 5 sets the button the same way for every row and ignores the user's isfollow value.
        if (mAction == 5)
        {
            holder.mFocusLayout.setBackgroundResource(R.drawable.cancle_focus);
            holder.mFocusTitleTextView.setText(mContext.getResources().getString(R.string.cancel_shield));
            holder.mFocusTitleTextView.setTextColor(mContext.getResources().getColor(R.color.top_yellow));
            holder.mFocusTitleTextView.setGravity(Gravity.CENTER);
            holder.mFocusTitleTextView.setPadding(mPadding, 0, mPadding, 0);
        }
        else
        {
            // isfollow 0 or 2 gives the "关注TA" (follow) style in gray, and 1 or 3 gives the "取消关注"
            // (unfollow) style in yellow.
            if (data.isfollow == 0
                    || data.isfollow == 2)
            {
                holder.mFocusLayout.setBackgroundResource(R.drawable.focus);
                holder.mFocusTitleTextView.setText("关注TA");
                holder.mFocusTitleTextView.setTextColor(mContext.getResources().getColor(R.color.top_gray));
                holder.mFocusTitleTextView.setGravity(Gravity.CENTER);
                holder.mFocusTitleTextView.setPadding(mPadding, 0, mPadding, 0);
            }
            else if (data.isfollow == 1
                    || data.isfollow == 3)
            {
                holder.mFocusLayout
                        .setBackgroundResource(R.drawable.cancle_focus);
                holder.mFocusTitleTextView.setText("取消关注");
                holder.mFocusTitleTextView.setTextColor(mContext.getResources().getColor(R.color.top_yellow));
                holder.mFocusTitleTextView.setGravity(Gravity.CENTER);
                holder.mFocusTitleTextView.setPadding(mPadding, 0, mPadding, 0);
            }
        }
        
        holder.mUserNameTextView.setText(data.name);
        holder.mUserSignNameTextView.setText(data.sign);
        // An empty distance clears the text, so a recycled row does not keep the previous user's
        // distance.
        if(!TextUtils.isEmpty(data.distance))
        {
            holder.mDistanceTextView.setText(FeatureFunction.convertDistance(data.distance));
        }
        else
        {
            holder.mDistanceTextView.setText("");
        }
        if(mAction == 1)
        {
            holder.mNewIcon.setVisibility(View.VISIBLE);
            holder.mNewIcon.setText("New");
        }
        else
        {
            holder.mNewIcon.setVisibility(View.GONE);
        }
        // The profession block is hidden completely when there is no profession, so no empty label
        // is left in the row.
        if(!TextUtils.isEmpty(data.profession))
        {
            holder.mProfessLayout.setVisibility(View.VISIBLE);
            holder.mProfessTextView.setText(data.profession);
        }
        else
        {
            holder.mProfessLayout.setVisibility(View.GONE);
        }
        // gender must not be null, because equals is called on it. "男" (male) and "女" (female)
        // pick their icons, and any other value falls back to the male icon.
        if (data.gender.equals("男"))
        {
            holder.mGenderIcon.setImageResource(R.drawable.male);
        }
        else if (data.gender.equals("女"))
        {
            holder.mGenderIcon.setImageResource(R.drawable.female);
        }
        else
        {
            holder.mGenderIcon.setImageResource(R.drawable.male);
        }

        // A new listener is attached on each bind so the reported position matches the user now in
        // this row, even when the view is recycled from another position.
        holder.mFocusLayout.setOnClickListener(new View.OnClickListener()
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
        public ImageView mHeaderIcon;
        public TextView mUserNameTextView;
        public TextView mUserSignNameTextView;
        public LinearLayout mFocusLayout;
        public TextView mFocusTitleTextView;
        public ImageView mArrowIcon;

        // 距离
        public TextView mDistanceTextView;
        // 最新标签
        public TextView mNewIcon;
        public RelativeLayout mProfessLayout;
        public TextView mProfessTextView;
        public ImageView mGenderIcon;
        @Override
        public int hashCode()
        {
            // Adds up the hash codes of all eleven views, so every field must be set before this
            // is called; getView sets all of them when it creates the holder.
            return mHeaderIcon.hashCode()
                    + mUserNameTextView.hashCode()
                    + mUserSignNameTextView.hashCode()
                    + mFocusLayout.hashCode()
                    + mFocusTitleTextView.hashCode() + mArrowIcon.hashCode()
                    + mDistanceTextView.hashCode() + mNewIcon.hashCode()
                    + mProfessLayout.hashCode() + mProfessTextView.hashCode()
                    + mGenderIcon.hashCode();
        }
    }
}
