/*
 * Binds GoodsCommentEntity reviews to rows showing the avatar, name, star rating, comment text and
 * date, order time, optional goods attributes and a horizontal strip of review pictures. Each
 * newly inflated row gets its own FiveStarsSeekBar, sized from the screen width and the star
 * drawable's height, and keeps it in the holder. On every bind the picture strip is emptied and
 * rebuilt by initGoodsImageLayout. Its thumbnails open ShowMultiImageActivity at the tapped index,
 * and avatar taps go to the ListViewItemListener with the row position.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.ShowMultiImageActivity;
import com.ixdelix.entity.GoodsCommentEntity;
import com.ixdelix.entity.Picture;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.widget.CircleImageView;
import com.ixdelix.widget.FiveStarsSeekBar;
import com.cynora.framework.XZBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class GoodsEvaluationAdapter extends XZBaseAdapter {

	/**
	 * Holds only the most recently created star bar. Binding reads each row's own bar from its
	 * holder instead.
	 */
	private FiveStarsSeekBar fiveStarsSeekBar = null;

	private List<GoodsCommentEntity> goodsCommenytList;

	private Bitmap background;

	/**
	 * Star bar height is 80% of the star drawable's pixel height in integer arithmetic. For
	 * example, 45px gives 45 * 8 / 10 = 36.
	 */
	private int rattingBarLayoutHeight;

	private int ratingBarLayoutWidth;

	private ListViewItemListener mItemListener;

	int pos = 0;

	/**
	 * Screen width minus 16dp, divided by three. At density 3 on a 1080px screen this is (1080 -
	 * 48) / 3 = 344px. mForwardItemWidth below uses the same formula.
	 */
	private int mItemWidth = (ScreenUtils.getScreenWidth(mContext) - FeatureFunction
			.dip2px(mContext, 16)) / 3;

	private int mForwardItemWidth = (ScreenUtils.getScreenWidth(mContext) - FeatureFunction
			.dip2px(mContext, 16)) / 3;

	public GoodsEvaluationAdapter(Context context, List<GoodsCommentEntity> commentList,
			ListViewItemListener listener) {
		super(context);
		if (commentList == null) {
			goodsCommenytList = new ArrayList<GoodsCommentEntity>();
		} else {
			goodsCommenytList = commentList;
		}
		this.mItemListener = listener;
		// Star bar width is a third of the screen width.
		ratingBarLayoutWidth = ScreenUtils.getScreenWidth(mContext) / 3;
		// The bitmap is decoded here to measure its height for the star bar.
		background = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.low_comment_star);
		rattingBarLayoutHeight = background.getHeight() * 8 / 10;

	}

	@Override
	public int getCount() {
		return goodsCommenytList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_goods_evaluation, null);

			holder.mImageLayout = (LinearLayout) convertView
					.findViewById(R.id.item_evaluation_imags_layout);
			holder.mstarionLayout = (LinearLayout) convertView
					.findViewById(R.id.item_evaluation_num_layout);
			holder.userName = (TextView) convertView
					.findViewById(R.id.item_evaluation_name);
			holder.toBuyData = (TextView) convertView
					.findViewById(R.id.item_evaluation_buydata);
			holder.goodsColor = (TextView) convertView
					.findViewById(R.id.item_evaluation_clolor);
			holder.commentContent = (TextView) convertView
					.findViewById(R.id.item_evaluation_content);
			holder.commentData = (TextView) convertView
					.findViewById(R.id.item_evaluation_date);
			holder.userHead = (CircleImageView) convertView
					.findViewById(R.id.item_evaluation_head);
			holder.scrollView = (HorizontalScrollView) convertView
					.findViewById(R.id.imageView_scrollview);

			// A star bar is created only when a row is inflated. Recycled rows reuse the bar
			// stored in their holder.
			fiveStarsSeekBar = new FiveStarsSeekBar(mContext,
					ratingBarLayoutWidth, rattingBarLayoutHeight, false);

			if (fiveStarsSeekBar != null) {
				if (holder.mstarionLayout.getChildCount() > 0) {
					holder.mstarionLayout.removeAllViews();
				}
				holder.mstarionLayout.addView(fiveStarsSeekBar);
			}
			// Each row keeps its own star bar so recycled rows are updated correctly
			holder.starsSeekBar = fiveStarsSeekBar;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Removes thumbnails left from the previous item on a recycled row before binding.
		if (holder.mImageLayout.getChildCount() > 0) {
			holder.mImageLayout.removeAllViews();
		}

		GoodsCommentEntity item = goodsCommenytList.get(position);
		if (item != null) {

			// The number of selected stars comes from item.star.
			holder.starsSeekBar.setSelectNums(item.star);

			holder.commentContent.setText(item.content);

			holder.userName.setText(item.name);

			holder.commentData.setText(FeatureFunction
					.formatAllLongTimeToString(item.createtime));

			// ordertime is scaled by 1000 in long arithmetic before getTime formats it.
			holder.toBuyData.setText(FeatureFunction.getTime(item.ordertime*1000L));
			
			if (!TextUtils.isEmpty(item.goods_attr)) {
				holder.goodsColor.setVisibility(View.VISIBLE);
				holder.goodsColor.setText(item.goods_attr);
			} else {
				holder.goodsColor.setVisibility(View.GONE);
			}

			// Clearing the avatar when there is no head URL keeps a recycled row from showing the
			// previous reviewer's picture.
			if (!TextUtils.isEmpty(item.head)) {

				mImageLoader.loadImage(mContext, holder.userHead, item.head);
			} else {
				holder.userHead.setImageDrawable(null);
			}

			// The whole scroll strip is hidden when a review has no pictures.
			if (item.getPicture() != null && item.getPicture().size() > 0) {
				holder.scrollView.setVisibility(View.VISIBLE);
				initGoodsImageLayout(holder.mImageLayout, position, item);
			} else {
				holder.scrollView.setVisibility(View.GONE);
			}
		}

		String uid = item != null ? item.uid : null;

		// The listener captures the final position, so the callback reports the row that is
		// currently bound.
		holder.userHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mItemListener.onItemBtnClick(v, position);
			}
		});
		return convertView;
	}

	class ViewHolder {
		public CircleImageView userHead;
		public TextView userName;
		public TextView toBuyData;
		public TextView goodsColor;
		public TextView commentContent;
		public TextView commentData;
		public LinearLayout mImageLayout;
		public LinearLayout mstarionLayout;
		public  HorizontalScrollView scrollView;
		public FiveStarsSeekBar starsSeekBar;
	}

	/**
	 * 添加图片
	 */
	private void initGoodsImageLayout(LinearLayout layout, int position,
			GoodsCommentEntity comment) {
		// Empties the layout again, so a repeated call never stacks duplicate thumbnails.
		layout.removeAllViews();
		int padding = FeatureFunction.dip2px(mContext, 2);
		final ArrayList<Picture> commentPisList = comment.getPicture();

		if (commentPisList != null && commentPisList.size() > 0) {
			for (int i = 0; i < commentPisList.size(); i++) {

				pos = i;
				final int index = i;
				View convertView = mInflater
						.inflate(R.layout.picture_item, null);
				// Each thumbnail is a mForwardItemWidth square with 2dp padding on every side.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						mForwardItemWidth, mForwardItemWidth);

				convertView.setLayoutParams(layoutParams);
				convertView.setPadding(padding, padding, padding, padding);
				ImageView imageView = (ImageView) convertView
						.findViewById(R.id.pic);

				mImageLoader.loadImage(mContext, imageView,
						commentPisList.get(i).smallUrl);

				// index is copied per iteration so each listener keeps its own value. The viewer
				// receives the whole picture list plus the index, so it opens on the tapped
				// picture.
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								ShowMultiImageActivity.class);
						intent.putExtra("picList", commentPisList);
						intent.putExtra("hide", 1);
						intent.putExtra("pos", index);
						mContext.startActivity(intent);
					}
				});
				// Added at position i, which keeps the thumbnails in list order.
				layout.addView(convertView, i);
			}

		}
	}

}
