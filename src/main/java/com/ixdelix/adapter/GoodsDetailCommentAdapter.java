/*
 * Lists product comments, each with a star rating, text, author name, avatar and date. The
 * constructor sizes a rating bar from the screen width and the height of a star bitmap. initView
 * builds one FiveStarsSeekBar of that size for each inflated row and places it in the row's rating
 * container. getView then sets the bar's selected count from the comment's star value, and the
 * ViewHolder tag lets each recycled row keep its own bar.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.entity.GoodsCommentEntity;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.widget.CircleImageView;
import com.ixdelix.widget.FiveStarsSeekBar;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;

/**
 * 商品详情的评论的Adapter
 */
public class GoodsDetailCommentAdapter extends XZBaseAdapter {

	private Context mContext;
	private int ratingBarLayoutWidth;
	private int rattingBarLayoutHeight;
	private ArrayList<GoodsCommentEntity> commentList;

	private Bitmap background;
	private FiveStarsSeekBar fiveStarsSeekBar = null;

	public GoodsDetailCommentAdapter(Context context, ArrayList<GoodsCommentEntity> beans) {
		super(context);
		this.mContext = context;
		// The rating bar takes a third of the screen width, with the integer division dropping any
		// remainder.
		this.ratingBarLayoutWidth = ScreenUtils.getScreenWidth(mContext) / 3;
		// The bitmap is only used to read its height. For example, a 50 pixel tall star gives a
		// bar height of 50*8/10 = 40, with the integer arithmetic dropping any fraction.
		this.background = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.low_comment_star);
		this.rattingBarLayoutHeight = background.getHeight() * 8 / 10;
		// A null list is replaced by an empty one, and a non-null list is kept by reference.
		if (beans == null) {
			commentList = new ArrayList<GoodsCommentEntity>();
		} else {
			this.commentList = beans;
		}
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		GoodsCommentEntity bean = null;
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.goods_detail_comment_item, null);
			viewHolder = new ViewHolder();
			initView(viewHolder, v);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		bean = commentList.get(position);
		// A null entry skips binding, so the row keeps whatever it showed before.
		if (bean != null) {
			viewHolder.starsSeekBar.setSelectNums(bean.star);
			viewHolder.commentContent.setText(bean.content);
			viewHolder.commentNameTextView.setText(bean.name);
			// An empty head clears the avatar, so a recycled row does not show the previous
			// author's image.
			if(!TextUtils.isEmpty(bean.head)){
				mImageLoader.loadImage(mContext, viewHolder.commentHeadImageView, bean.head);
			} else {
				viewHolder.commentHeadImageView.setImageDrawable(null);
			}
			// createtime is in seconds and is scaled to milliseconds. The 1000L literal makes the
			// product a long, so large values do not overflow int. For example, 86400 becomes
			// 86400000.
			viewHolder.commentTimeTextView.setText(FeatureFunction.getYearTime(bean.createtime*1000L));
		}
		return v;
	}

	private class ViewHolder {
		private TextView commentNameTextView;
		private TextView commentTimeTextView;
		private TextView commentContent;
		private LinearLayout ratingBarLayout;
		private CircleImageView commentHeadImageView;
		private FiveStarsSeekBar starsSeekBar;
	}

	private void initView(ViewHolder viewHolder, View v) {

		viewHolder.commentContent = (TextView) v.findViewById(R.id.comment_content);
		viewHolder.commentNameTextView = (TextView) v.findViewById(R.id.comment_user_name);
		viewHolder.commentTimeTextView = (TextView) v.findViewById(R.id.comment_time);
		viewHolder.commentHeadImageView = (CircleImageView) v.findViewById(R.id.comment_smallImage);

		viewHolder.ratingBarLayout = (LinearLayout) v.findViewById(R.id.ratingBar_layout);
		// The field always holds the bar from the most recently inflated row. getView uses each
		// holder's own reference instead.
		fiveStarsSeekBar = new FiveStarsSeekBar(mContext, ratingBarLayoutWidth, rattingBarLayoutHeight, false);
		viewHolder.starsSeekBar = fiveStarsSeekBar;
		if (fiveStarsSeekBar != null) {
			// Any children the layout already had are cleared, so the container holds only the new
			// bar.
			if (viewHolder.ratingBarLayout.getChildCount() > 0) {
				viewHolder.ratingBarLayout.removeAllViews();
			}
			viewHolder.ratingBarLayout.addView(fiveStarsSeekBar);
		}
	}
}
