/*
 * Shows a list of comments on a post, each with the author's avatar, name, relative time and
 * emoji-rendered text, plus a nested block of replies. getView binds the comment, then
 * initReplayLayout rebuilds the reply views inside the row's LinearLayout. The reply button and
 * friend label depend on whether the comment's author is the current user, whose id comes from
 * Common.getUid. Tapping reply calls back to the supplied ListViewItemListener with the row
 * position, and that listener does the work.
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
import com.ixdelix.entity.MovingComment;
import com.ixdelix.entity.Replay;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.EmojiUtil;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.listener.ListViewItemListener;
import com.cynora.framework.XZBaseAdapter;

import java.util.Date;
import java.util.List;

public class MovingDetailAdapter extends XZBaseAdapter {
	private ListViewItemListener mListener;
	private List<MovingComment> mData;

	/**
	 * The list is held by reference; the listener receives reply button clicks for every row.
	 */
	public MovingDetailAdapter(List<MovingComment> data, Context context, ListViewItemListener l) {
		super(context);
		mListener = l;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	/**
	 * Item lookup and ids are left to the base adapter, not read from mData.
	 */
	@Override
	public Object getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.moving_detail_comment_item, null);
			holder.mHeader = (ImageView) convertView.findViewById(R.id.header);
			holder.mCommentTimeTextView = (TextView) convertView.findViewById(R.id.time);
			holder.mCommentUserNameTextView = (TextView) convertView.findViewById(R.id.user_name);
			holder.mCommentContentTextView = (TextView) convertView.findViewById(R.id.comment_content);
			holder.mReplyTextView = (TextView) convertView.findViewById(R.id.reply);
			holder.mReplayLayout = (LinearLayout) convertView.findViewById(R.id.replay_layout);
			holder.mIsFriendsMark = (TextView) convertView.findViewById(R.id.is_friend_mark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MovingComment bean = mData.get(position);
		// createtime is in seconds; multiplying by 1000L makes the product a long in milliseconds,
		// so 1 becomes 1000 ms, before it is turned into a relative time string.
		holder.mCommentTimeTextView.setText(FeatureFunction.calculaterReleasedTime(mContext, new Date(bean.createtime * 1000L)));
		holder.mCommentUserNameTextView.setText(bean.user.name);
		// The pattern marks emoji codes as "emoji_" plus up to three digits, such as "emoji_12",
		// for getExpressionString to replace.
		holder.mCommentContentTextView.setText(EmojiUtil.getExpressionString(mContext, bean.content, "emoji_[\\d]{0,3}"));
		User commentUser = bean.user;
		// The current user's own comment hides both the reply button and the friend label. For
		// others the reply button shows, and the "好友" label shows only when isfollow is 1.
		if (commentUser.uid.equals(Common.getUid(mContext))) {
			holder.mReplyTextView.setVisibility(View.GONE);
			holder.mIsFriendsMark.setVisibility(View.GONE);
		} else {
			holder.mReplyTextView.setVisibility(View.VISIBLE);
			if(commentUser.isfollow == 1){
				holder.mIsFriendsMark.setVisibility(View.VISIBLE);
				holder.mIsFriendsMark.setText("好友");
			}else{
				holder.mIsFriendsMark.setVisibility(View.GONE);
			}
		}
		// Without a head URL the default contact avatar is set, so a recycled row never keeps the
		// previous user's image.
		if (!TextUtils.isEmpty(commentUser.head)) {
			mImageLoader.loadImage(mContext, holder.mHeader, commentUser.head);
		} else {
			holder.mHeader.setImageResource(R.drawable.contact_default_header);
		}
		initReplayLayout(holder.mReplayLayout, position, bean);
		// The listener is set on each bind and captures this call's position, so the callback gets
		// the row's current index.
		holder.mReplyTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onItemBtnClick(v, position);
			}
		});
		return convertView;
	}

	class ViewHolder {
		public ImageView mHeader; // 用户头像
		public TextView mCommentTimeTextView; // 评论时间
		public TextView mCommentUserNameTextView;// 评论人
		public TextView mCommentContentTextView; // 评论内容
		public TextView mReplyTextView; // 回复按钮
		private LinearLayout mReplayLayout;// 回复评论布局
		private TextView mIsFriendsMark;//好友标签

		/**
		 * The hash adds the hash codes of six of the held views, leaving out mReplayLayout.
		 */
		@Override
		public int hashCode() {
			return mHeader.hashCode() + mCommentTimeTextView.hashCode() + mCommentUserNameTextView.hashCode() + mCommentContentTextView.hashCode()
					+ mReplyTextView.hashCode() + mIsFriendsMark.hashCode();
		}
	}

	/**
	 * 回复评论布局
	 * 
	 * @param container
	 * @param position
	 *            评论位置
	 * @param pRelease
	 */
	private void initReplayLayout(LinearLayout container, int position, MovingComment pRelease) {
		// The container comes from a recycled row, so old reply views are cleared first; otherwise
		// replies from an earlier comment would pile up under this one.
		container.removeAllViews();

		List<Replay> replayLists = pRelease.replayList;
		// A null or empty reply list hides the whole block. Otherwise each reply inflates its own
		// row view on each bind.
		if (replayLists != null && replayLists.size() > 0) {
			container.setVisibility(View.VISIBLE);
			for (int i = 0; i < replayLists.size(); i++) {
				final Replay replay = replayLists.get(i);
				View replayView = View.inflate(mContext, R.layout.activity_replay_item, null);

				TextView replyUserTV = (TextView) replayView.findViewById(R.id.reply_user);
				TextView beReplyUserTV = (TextView) replayView.findViewById(R.id.be_reply_user);
				TextView replyContenTV = (TextView) replayView.findViewById(R.id.reply_content);
				replyUserTV.setText(replay.uname);
				// Each reply reads as the replier's name, then the name of the user replied to
				// followed by a colon, then the content.
				beReplyUserTV.setText(replay.fname + ":");
				replyContenTV.setText(EmojiUtil.getExpressionString(mContext, replay.content, "emoji_[\\d]{0,3}"));
				// Adding at index i keeps the replies in list order.
				container.addView(replayView, i);
			}
		} else {
			container.setVisibility(View.GONE);
		}
	}

}
