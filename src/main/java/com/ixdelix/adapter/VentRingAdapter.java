/*
 * Feeds a list view with one row per Vent in the supplied list, showing a background image,
 * content text, city, praise and comment counts and the praise state. getView inflates a row only
 * when no recycled view is passed in, keeps its child views in a ViewHolder stored as the view's
 * tag, then rebinds every shown field from the item at that position. Clicks on the more area and
 * the praise area are both sent, with the row position, to the ListViewItemListener given at
 * construction, which tells them apart by the clicked view.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.Vent;
import com.ixdelix.listener.ListViewItemListener;
import com.cynora.framework.XZBaseAdapter;

import java.util.List;

public class VentRingAdapter extends XZBaseAdapter{
	
	/**
	 * Held by reference, not copied, so getCount and getView always read the caller's current
	 * contents of this list.
	 */
	private List<Vent> mDataList;
	private ListViewItemListener mListener;

	public VentRingAdapter(Context context, List<Vent> dataList,ListViewItemListener listener) {
		super(context);
		this.mDataList = dataList;
		this.mListener = listener;
	}

	@Override
	public int getCount() {
		return mDataList.size() ;
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if(null == convertView) {
			holder = new ViewHolder() ;
			convertView = mInflater.inflate(R.layout.vent_ring_list_item, null);
			holder.mImageBg = (ImageView) convertView.findViewById(R.id.img_bg) ;
			holder.mContentTextView = (TextView) convertView.findViewById(R.id.content) ;
			holder.mCollectionIcon = (ImageView) convertView.findViewById(R.id.collection_icon);
			holder.mAddrTextView = (TextView) convertView.findViewById(R.id.addr);
			holder.mPraiseIcon = (ImageView) convertView.findViewById(R.id.praise_icon);
			holder.mPriaseCount = (TextView) convertView.findViewById(R.id.praise_count);
			holder.mCommentCount = (TextView) convertView.findViewById(R.id.comment_count);
			holder.mMoreLayout = (LinearLayout) convertView.findViewById(R.id.more_layout);
			holder.mPraiseLayout =  (LinearLayout) convertView.findViewById(R.id.praise_layout);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		Vent data = mDataList.get(position);
		// The background view is hidden when the item has no background URL, so a recycled row
		// does not keep showing the previous item's image.
		if (!TextUtils.isEmpty(data.background)) {
			holder.mImageBg.setVisibility(View.VISIBLE);
			mImageLoader.loadImage(mContext, holder.mImageBg, data.background);
		}
		else {
			holder.mImageBg.setVisibility(View.GONE);
		}
		holder.mContentTextView.setText(data.content);
		holder.mAddrTextView.setText(data.city);

		// Appending "" turns the counts into text, because an int passed to setText would be taken
		// as a string resource id.
		holder.mPriaseCount.setText(data.praiseCount+"");
		holder.mCommentCount.setText(data.commentCount+"");
		// An ispraise of 1 selects the filled praise icon; any other value, including 0, shows the
		// plain one, which also resets a recycled row.
		if (data.ispraise == 1) {
			holder.mPraiseIcon.setImageResource(R.drawable.home_item_prise_d);
		}
		else {
			holder.mPraiseIcon.setImageResource(R.drawable.home_item_prise_n);
		}

		// Both listeners are replaced on every bind, so the captured position always matches the
		// item a recycled row now shows.
		holder.mMoreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onItemBtnClick(v, position);
			}
		});
		holder.mPraiseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onItemBtnClick(v, position);
			}
		});
		return convertView;
	}
	
	 class ViewHolder{
		 public ImageView mImageBg;
		 public TextView mContentTextView;
		 public ImageView mCollectionIcon;
		 public TextView mAddrTextView;
		 public ImageView mPraiseIcon;
		 public TextView mPriaseCount;
		 public TextView mCommentCount;
		 public LinearLayout mMoreLayout;
		 public LinearLayout mPraiseLayout;
		 @Override
		public int hashCode() {
			return mImageBg.hashCode() + mContentTextView.hashCode() + mCollectionIcon.hashCode()
					+ mAddrTextView.hashCode() + mPraiseIcon.hashCode() + mPriaseCount.hashCode()
					+ mCommentCount.hashCode() + mMoreLayout.hashCode() + mPraiseLayout.hashCode();
		}
	 }

}
