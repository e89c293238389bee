/*
 * Binds a thread of comments to rows showing avatar, emoji-expanded text, relative time and a
 * floor number, with each comment's replies listed as small text lines beneath it. Floor numbers
 * count down from the list size, so the first row carries the highest number. Taps on the comment
 * text are forwarded to the supplied listener as a long-click callback with the row position.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.MovingComment;
import com.ixdelix.global.EmojiUtil;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.listener.ListViewItemListener;
import com.cynora.framework.XZBaseAdapter;

import java.util.Date;
import java.util.List;

public class VentCommentAdapter extends XZBaseAdapter {

	private List<MovingComment> mData;

	private ListViewItemListener mOnItemClickListener;

	public VentCommentAdapter(Context context, List<MovingComment> data, ListViewItemListener listener) {
		super(context);

		// The list is kept as given; getCount calls size on it, so it must not be null.
		this.mData = data;

		this.mOnItemClickListener = listener;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup group) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.vent_comment_item, null);

			holder.mHeaderIcon = (ImageView) convertView.findViewById(R.id.header);
			holder.mContentTextView = (TextView) convertView.findViewById(R.id.comment);
			holder.mFlowerTextView = (TextView) convertView.findViewById(R.id.flower_count);
			holder.mTimerTextView = (TextView) convertView.findViewById(R.id.time);
			holder.mReplayLayout = (LinearLayout) convertView.findViewById(R.id.reply_layout);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MovingComment comment = mData.get(position);
		
		if (comment.user != null && !TextUtils.isEmpty(comment.user.head)) {
			mImageLoader.loadImage(mContext, holder.mHeaderIcon, comment.user.head);
		}
		// Passes the pattern emoji_ followed by zero to three digits so that EmojiUtil can find
		// emoji codes in the comment text.
		holder.mContentTextView.setText(EmojiUtil.getExpressionString(mContext, comment.content, "emoji_[\\d]{0,3}"));
		if (comment.replayList != null && comment.replayList.size() > 0) {
			// Clearing first drops reply lines left from a recycled row before this comment's
			// replies are added.
			holder.mReplayLayout.removeAllViews();
			holder.mReplayLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < comment.replayList.size(); i++) {
				TextView replyView = new TextView(mContext);
				// Each reply line repeats its parent comment's floor number, not a floor of its
				// own.
				replyView.setText(comment.replayList.get(i).content + "  " + (mData.size() - position) + "楼");
				replyView.setTextColor(mContext.getResources().getColor(
						R.color.application_deep_gray_black));
				replyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				holder.mReplayLayout.addView(replyView);
			}
		} else {
			holder.mReplayLayout.setVisibility(View.GONE);
		}
		
		// createtime is in seconds; multiplying by 1000L converts it to milliseconds in long
		// arithmetic, as Date expects.
		holder.mTimerTextView.setText(FeatureFunction.calculaterReleasedTime(mContext, new Date(comment.createtime * 1000L)));
		// With 10 comments, position 0 shows 10楼 and position 9 shows 1楼.
		holder.mFlowerTextView.setText((mData.size() - position) + "楼");
		
		holder.mContentTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				mOnItemClickListener.onItemBtnLongClick(v, position);
			}
		});
		
		return convertView;
	}

	class ViewHolder {
		public ImageView mHeaderIcon;
		public TextView mContentTextView;
		public TextView mFlowerTextView;
		public TextView mTimerTextView;
		public LinearLayout mReplayLayout;
		
		/**
		 * Sums the hash codes of all five views the holder keeps.
		 */
		@Override
		public int hashCode() {
			return mHeaderIcon.hashCode() + mContentTextView.hashCode() + mFlowerTextView.hashCode()
					+ mTimerTextView.hashCode() + mReplayLayout.hashCode();
		}

	}

}
