/*
 * Shows reply-message rows. The extend section of each comment entity supplies the reply author,
 * text and time, and its dynamics section supplies the original post as either text or a
 * thumbnail. Rows are recycled through a ViewHolder kept in the view tag, and text passes through
 * EmojiUtil so that emoji codes are rendered as expressions.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.MovingCommentDynamicsEntity;
import com.ixdelix.entity.MovingCommentEntity;
import com.ixdelix.entity.MovingCommentExtendEntity;
import com.ixdelix.entity.MovingCommentReplayEntity;
import com.ixdelix.entity.User;
import com.ixdelix.global.EmojiUtil;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.widget.RoundImageView;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 回复消息
 * 
 */
public class ReplyMsgAdapter extends XZBaseAdapter {

	/**
	 * Never null after construction, because a null list is replaced by an empty one.
	 */
	private List<MovingCommentEntity> commentLists;

	public ReplyMsgAdapter(Context context, List<MovingCommentEntity> lists) {
		super(context);
		if (lists != null)
			commentLists = lists;
		else
			commentLists = new ArrayList<MovingCommentEntity>();
	}

	@Override
	public int getCount() {

		return commentLists.size();
	}

	@Override
	public Object getItem(int position) {

		return commentLists.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.reply_msg_item, null);

			holder.mIcon = (RoundImageView) convertView
					.findViewById(R.id.header);

			holder.mUserNameTextView = (TextView) convertView
					.findViewById(R.id.username);
			holder.mTimeTextView = (TextView) convertView
					.findViewById(R.id.releasetime);
			holder.mContentTextView = (TextView) convertView
					.findViewById(R.id.content);
			holder.mReplayContentTextView = (TextView) convertView
					.findViewById(R.id.comment_contentTv);
			holder.commentImageView = (ImageView) convertView
					.findViewById(R.id.comment_imageView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MovingCommentEntity commentEntity = commentLists.get(position);
		// Each absent level (entity, extend, replay, dynamics) skips the views that it would have
		// filled.
		MovingCommentExtendEntity commentExtendEntity = commentEntity != null ? commentEntity.extend : null;
		if (commentExtendEntity != null) {
			MovingCommentReplayEntity replayEntity = commentExtendEntity.replay;
			if (replayEntity != null) {
				User userEntity = replayEntity.user;
				// Expects replay.user to be non-null. Without a head URL the drawable is cleared,
				// so a recycled row does not keep another user's avatar, and the default header
				// background is shown instead.
				if (!TextUtils.isEmpty(userEntity.head)) {
					mImageLoader.loadImage(mContext, holder.mIcon,
							userEntity.head);
				} else {
					holder.mIcon.setImageDrawable(null);
					holder.mIcon
							.setBackgroundResource(R.drawable.contact_default_header);
				}
				holder.mUserNameTextView.setText(userEntity.name);
				holder.mContentTextView.setText(EmojiUtil.getExpressionString(
						mContext, replayEntity.content, "emoji_[\\d]{0,3}"));
				holder.mTimeTextView.setText(FeatureFunction
						.formatAllLongTimeToString(replayEntity.createtime));
			}

			MovingCommentDynamicsEntity commentDynamicsEntity = commentExtendEntity.dynamics;
			if (commentDynamicsEntity != null) {
				// The original post is shown as text when it has no image or the image's smallUrl
				// is empty, and otherwise as the small image. Exactly one of the two views is
				// visible.
				if (commentDynamicsEntity.image == null
						|| TextUtils.isEmpty(commentDynamicsEntity.image.smallUrl)) {
					holder.mReplayContentTextView.setVisibility(View.VISIBLE);
					holder.commentImageView.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(commentDynamicsEntity.content)) {
						holder.mReplayContentTextView.setText(EmojiUtil
								.getExpressionString(mContext,
										commentDynamicsEntity.content,
										"emoji_[\\d]{0,3}"));
					}
				} else {
					holder.mReplayContentTextView.setVisibility(View.GONE);
					holder.commentImageView.setVisibility(View.VISIBLE);
					// 显示图片
					mImageLoader.loadImage(mContext,
							holder.commentImageView, commentDynamicsEntity.image.smallUrl);
				}
			}
		}

		return convertView;
	}

	class ViewHolder {
		private RoundImageView mIcon; // 我的头像
		private TextView mUserNameTextView, mTimeTextView, mContentTextView,
				mReplayContentTextView; // 我的昵称 评论时间 评论内容 @我参与的评论
		private ImageView commentImageView; // @我参与的评论 图片

		/**
		 * Sums the hash codes of four of the held views; the reply-content view and the image view
		 * do not contribute.
		 */
		@Override
		public int hashCode() {
			int iconHash = mIcon.hashCode();
			int userNameHash = mUserNameTextView.hashCode();
			int timeHash = mTimeTextView.hashCode();
			int contentHash = mContentTextView.hashCode();

			return iconHash + userNameHash + timeHash + contentHash;
		}
	}

}
