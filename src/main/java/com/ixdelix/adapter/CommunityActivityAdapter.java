/*
 * Binds a list of CommunityMoving feed entries to rows inflated from home_list_item for a list
 * view. getView reuses a ViewHolder stored in each row's tag and fills the header first: counts,
 * release time with distance, user badges, gender, age and avatar. It then picks a
 * forwarded-content card from moving.type when moving.other is set, and picks which main-body
 * section to show from moving.type again. Finally it wires click handlers that all report to the
 * one ListViewItemListener with the row position. Because rows are recycled, every branch
 * explicitly shows or hides each section it controls.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixdelix.R;
import com.ixdelix.ShowMultiImageActivity;
import com.ixdelix.entity.ActivityEntity;
import com.ixdelix.entity.CommunityMoving;
import com.ixdelix.entity.GoodsDetailEntity;
import com.ixdelix.entity.NearlyShopConpusEntity;
import com.ixdelix.entity.SupplyEntity;
import com.ixdelix.global.EmojiUtil;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.listener.ListViewItemListener;
import com.cynora.framework.XZBaseAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 主页Adapter
 *
 */
public class CommunityActivityAdapter extends XZBaseAdapter {
	/**
	 * Starts as an empty list so the one-argument constructor yields getCount() == 0; the
	 * four-argument constructor replaces it with the caller's list reference, not a copy, so later
	 * changes the caller makes are what getCount and getView read.
	 */
	private List<CommunityMoving> mMovingList = new ArrayList<CommunityMoving>();// 动态列表
	/**
	 * Receives every click in a row as (clicked view, row position); only the four-argument
	 * constructor assigns it.
	 */
	private ListViewItemListener mListener;// 回调监听
	/**
	 * Side length in pixels of each square thumbnail in the main picture grid, e.g. a 1080px-wide
	 * screen at density 3: (1080 - 234) / 3 = 282.
	 */
	private int mItemWidth;// 一个小图的宽度
	/**
	 * Same rule with an 88dp margin, e.g. (1080 - 264) / 3 = 272 at density 3.
	 */
	private int mForwardItemWidth;// 转发中一个小图的宽度
	/**
	 * When true, getView hides menuLayout and gives topLayout a zero bottom margin instead of 5dp.
	 */
	private boolean isCollection = false;// 是否是收藏页面过来的

	/**
	 * Leaves the empty list, a null listener, both widths at 0 and isCollection false.
	 */
	public CommunityActivityAdapter(Context context) {
		super(context);
	}

	/**
	 * @param context
	 * @param movingList 列表源数据
	 * @param listener 回调监听
	 */
	public CommunityActivityAdapter(Context context, List<CommunityMoving> movingList, ListViewItemListener listener, boolean isCollection) {
		// The widths below read mContext, which this class never assigns itself, so it is taken
		// from the base class after this call.
		super(context);
		mMovingList = movingList;
		mListener = listener;
		// Three thumbnails share the screen width left after a fixed 78dp margin; integer division
		// drops any leftover pixels.
		mItemWidth = (ScreenUtils.getScreenWidth(mContext) - FeatureFunction.dip2px(mContext, 78)) / 3;
		mForwardItemWidth = (ScreenUtils.getScreenWidth(mContext) - FeatureFunction.dip2px(mContext, 88)) / 3;
		this.isCollection = isCollection;
	}

	/**
	 * Row count is the current size of the shared list.
	 */
	@Override
	public int getCount() {
		return mMovingList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMovingList.get(position);
	}

	/**
	 * The id is just the position, so it is not stable when the list is reordered or items are
	 * removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds or refreshes one row: header fields, optional forwarded card, type-specific main
	 * body, then click handlers, all driven by the CommunityMoving at position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The child views are looked up only once per inflated row; recycled rows keep the same
		// holder, so anything set for an earlier item stays until this bind overwrites it.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.home_list_item, null);
			viewHolder.mMainBodyLayout = (LinearLayout)convertView.findViewById(R.id.main_body_layout);
			viewHolder.menuLayout = (RelativeLayout)convertView.findViewById(R.id.menu_layout);
			viewHolder.mForwardLayout = (LinearLayout)convertView.findViewById(R.id.forward_layout);
			viewHolder.mMoreLayout = (LinearLayout)convertView.findViewById(R.id.more_layout);
			viewHolder.mCommentLayout = (LinearLayout)convertView.findViewById(R.id.comment_layout);
			viewHolder.topLayout = (RelativeLayout)convertView.findViewById(R.id.top_layout);
			viewHolder.mPraiseCount = (TextView)convertView.findViewById(R.id.praise_count);
			viewHolder.mCommmentCount = (TextView)convertView.findViewById(R.id.comment_count);
			viewHolder.mBrowseCount = (TextView)convertView.findViewById(R.id.browse_count);
			viewHolder.mTimeTextView = (TextView)convertView.findViewById(R.id.time);
			viewHolder.mUserNameTextView = (TextView)convertView.findViewById(R.id.user_name);
			viewHolder.mGenderIcon = (ImageView)convertView.findViewById(R.id.gender_icon);
			viewHolder.mAgeTextView = (TextView)convertView.findViewById(R.id.age);
			viewHolder.mHeaderIcon = (ImageView)convertView.findViewById(R.id.header);
			viewHolder.mPraiseLayout = (LinearLayout)convertView.findViewById(R.id.praise_layout);
			viewHolder.mSupportLayout = (LinearLayout)convertView.findViewById(R.id.support_layout);
			viewHolder.mOpposeLayout = (LinearLayout)convertView.findViewById(R.id.oppose_layout);
			viewHolder.mPraiseIcon = (ImageView)convertView.findViewById(R.id.praise_icon);
			viewHolder.mSupportCount = (TextView)convertView.findViewById(R.id.support_count);
			viewHolder.mOpposeCount = (TextView)convertView.findViewById(R.id.oppose_count);
			viewHolder.mSupportIcon = (ImageView)convertView.findViewById(R.id.support_icon);
			viewHolder.mOpposeIcon = (ImageView)convertView.findViewById(R.id.oppose_icon);
			viewHolder.communityMarkLayout = (RelativeLayout)convertView.findViewById(R.id.community_info_layout);
			viewHolder.nearlyShopMarkLayout = (RelativeLayout)convertView.findViewById(R.id.nearly_shop_info_layout);
			viewHolder.mCenterBg_layout = (LinearLayout)convertView.findViewById(R.id.center_bg_layout);
			// Cleared only when the row is first inflated, since no later bind changes this
			// background.
			viewHolder.mCenterBg_layout.setBackground(null);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// New layout params are set on every bind so topLayout's bottom margin is 0 for collection
		// pages and 5dp otherwise.
		if(isCollection){
			viewHolder.menuLayout.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = 0;
			viewHolder.topLayout.setLayoutParams(params);
		}else{
			viewHolder.menuLayout.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = FeatureFunction.dip2px(mContext, 5);
			viewHolder.topLayout.setLayoutParams(params);
		}
		// Declared final because the click handlers created below capture it.
		final CommunityMoving moving = mMovingList.get(position);
		// Concatenating with "" turns the numeric counts into text for setText.
		viewHolder.mPraiseCount.setText("" + moving.praiseCount);
		viewHolder.mCommmentCount.setText("" + moving.commentCount);
		viewHolder.mBrowseCount.setText("浏览  " + moving.browseCount);
		// Badge visibility changes only for the values 0 and 1; any other value keeps whatever
		// visibility the recycled row already had.
		if(moving.user != null){
			// 附近店铺及范围服务商标志判断
			if(moving.user.isnearshop == 0){
				viewHolder.nearlyShopMarkLayout.setVisibility(View.GONE);
			}else if(moving.user.isnearshop == 1){
				viewHolder.nearlyShopMarkLayout.setVisibility(View.VISIBLE);
			}
			if(moving.user.isservice == 0){
				viewHolder.communityMarkLayout.setVisibility(View.GONE);
			}else if(moving.user.isservice == 1){
				viewHolder.communityMarkLayout.setVisibility(View.VISIBLE);
			}
		}
		// createtime is in seconds; the L suffix makes the product long, so 1500000000 becomes
		// 1500000000000 ms without 32-bit overflow.
		String timehtml = FeatureFunction.calculaterReleasedTime(mContext, new Date(moving.createtime * 1000L));
		// Distance is appended only when present, giving text such as "<time> | <converted
		// distance>".
		if(!TextUtils.isEmpty(moving.distance)){
			timehtml += " | " + FeatureFunction.convertDistance(moving.distance);
		}
		viewHolder.mTimeTextView.setText(timehtml);
		// Filled icon for 1, outline icon for 0; other values leave the current icon.
		if(moving.ispraise == 1){
			viewHolder.mPraiseIcon.setImageResource(R.drawable.home_item_prise_d);// 已点赞
		}else if(moving.ispraise == 0){
			viewHolder.mPraiseIcon.setImageResource(R.drawable.home_item_prise_n);// 未点赞
		}
		// Normal support and oppose icons when ishavevote is 1, gray ones when it is 0.
		if(moving.ishavevote == 1){
			viewHolder.mSupportIcon.setImageResource(R.drawable.home_item_support_n);
			viewHolder.mOpposeIcon.setImageResource(R.drawable.home_item_oppose_n);
		}else if(moving.ishavevote == 0){
			viewHolder.mSupportIcon.setImageResource(R.drawable.home_item_gray_support);
			viewHolder.mOpposeIcon.setImageResource(R.drawable.home_item_gray_oppose);
		}
		// With no vote object the previous counts are kept on a recycled row.
		if(moving.vote != null){
			viewHolder.mSupportCount.setText(moving.vote.support + "人");
			viewHolder.mOpposeCount.setText(moving.vote.oppose + "人");
		}
		if(moving.user != null){
			if(!TextUtils.isEmpty(moving.user.name)){
				viewHolder.mUserNameTextView.setText(moving.user.name);
			}
			if(!TextUtils.isEmpty(moving.user.gender)){
				// "男" and any unrecognised non-empty value get the male icon; only "女" gets the
				// female icon.
				if(moving.user.gender.equals("男")){
					viewHolder.mGenderIcon.setImageResource(R.drawable.male);
				}else if(moving.user.gender.equals("女")){
					viewHolder.mGenderIcon.setImageResource(R.drawable.female);
				}else{
					viewHolder.mGenderIcon.setImageResource(R.drawable.male);
				}
			}
			// A 9- or 10-digit birthday is treated as seconds and formatted as is; any other
			// length is divided by 1000 first. For example, 631152000 (9 digits) is used directly,
			// and 631152000000 (12 digits) becomes 631152000; the formatted yyyy/MM/dd date is
			// then turned into an age with "岁" appended.
			if(moving.user.birthday != 0){
				String b = String.valueOf(moving.user.birthday);
				if(!TextUtils.isEmpty(b)){
					if(b.length()!=9 && b.length() != 10){
						b = FeatureFunction.formartTime(moving.user.birthday / 1000, "yyyy/MM/dd");
						b = FeatureFunction.dateToAge(b) + "岁  ";
					}else{
						b = FeatureFunction.formartTime(moving.user.birthday, "yyyy/MM/dd");
						b = FeatureFunction.dateToAge(b) + "岁  ";
					}
				}else{
					b = "";
				}
				viewHolder.mAgeTextView.setText(b);
			}
			// A missing avatar URL falls back to the default header drawable, so a recycled row
			// does not keep the previous user's picture.
			if(!TextUtils.isEmpty(moving.user.head)){
				mImageLoader.loadImage(mContext, viewHolder.mHeaderIcon, moving.user.head);
			}else{
				viewHolder.mHeaderIcon.setImageResource(R.drawable.contact_default_header);
			}
		}
		// For forwarded entries, other is turned back into a string and parsed with fastjson into
		// the entity class that matches type; without other, the forward card is hidden.
		if(moving.other != null){
			// The card is shown only when the parsed entry has non-null content or a non-null
			// picture list.
			if(moving.type == 1){// 转发动态
				CommunityMoving forwardMoving = JSONObject.parseObject(moving.other.toString(), CommunityMoving.class);
				if(forwardMoving != null && (forwardMoving.content != null || forwardMoving.picList != null)){
					viewHolder.mForwardLayout.setVisibility(View.VISIBLE);
					// Inside the forward card, the picture grid is always hidden; only the text
					// and one thumbnail are used.
					LinearLayout contentTypeLayout = (LinearLayout)viewHolder.mForwardLayout.findViewById(R.id.content_type_layout);
					contentTypeLayout.setVisibility(View.GONE);
					if(forwardMoving != null){
						TextView content = (TextView)viewHolder.mForwardLayout.findViewById(R.id.content);
						content.setVisibility(View.VISIBLE);
						if(!TextUtils.isEmpty(forwardMoving.content)){
							content.setText(EmojiUtil.getExpressionString(mContext, forwardMoving.content, "emoji_[\\d]{0,3}"));
						}else{
							content.setText("");
						}
						TextView rewardMark = (TextView)viewHolder.mForwardLayout.findViewById(R.id.reward_mark);
						rewardMark.setVisibility(View.GONE);
						ImageView imageView = (ImageView)viewHolder.mForwardLayout.findViewById(R.id.zhuanfa_imageView);
						imageView.setVisibility(View.VISIBLE);
						// The thumbnail is the first picture's small URL, or else the forwarded
						// author's avatar; if neither exists, the ImageView keeps its current
						// image.
						if(forwardMoving.picList != null && forwardMoving.picList.size() > 0){
							mImageLoader.loadImage(mContext, imageView, forwardMoving.picList.get(0).smallUrl);
						}else{
							if(forwardMoving.user != null && !TextUtils.isEmpty(forwardMoving.user.head)){
								mImageLoader.loadImage(mContext, imageView, forwardMoving.user.head);
							}
						}
						// The listener receives the card view itself, so it can tell a card click
						// apart from the other row buttons.
						viewHolder.mForwardLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mListener.onItemBtnClick(v, position);
							}
						});
					}else{
						viewHolder.mForwardLayout.setVisibility(View.GONE);
					}
				}else{
					viewHolder.mForwardLayout.setVisibility(View.GONE);
				}
			}else if(moving.type == 2){// 转发活动
				// Forwarded activities keep their images in picture rather than picList, but
				// otherwise follow the same rules as forwarded posts.
				ActivityEntity forwardActivity = JSONObject.parseObject(moving.other.toString(), ActivityEntity.class);
				if(forwardActivity != null && (forwardActivity.content != null || forwardActivity.picture != null)){
					viewHolder.mForwardLayout.setVisibility(View.VISIBLE);
					LinearLayout contentTypeLayout = (LinearLayout)viewHolder.mForwardLayout.findViewById(R.id.content_type_layout);
					contentTypeLayout.setVisibility(View.GONE);
					if(forwardActivity != null){
						TextView content = (TextView)viewHolder.mForwardLayout.findViewById(R.id.content);
						content.setVisibility(View.VISIBLE);
						if(!TextUtils.isEmpty(forwardActivity.content)){
							content.setText(EmojiUtil.getExpressionString(mContext, forwardActivity.content, "emoji_[\\d]{0,3}"));
						}else{
							content.setText("");
						}
						TextView rewardMark = (TextView)viewHolder.mForwardLayout.findViewById(R.id.reward_mark);
						rewardMark.setVisibility(View.GONE);
						ImageView imageView = (ImageView)viewHolder.mForwardLayout.findViewById(R.id.zhuanfa_imageView);
						imageView.setVisibility(View.VISIBLE);
						if(forwardActivity.picture != null && forwardActivity.picture.size() > 0){
							mImageLoader.loadImage(mContext, imageView, forwardActivity.picture.get(0).smallUrl);
						}else{
							if(forwardActivity.user != null && !TextUtils.isEmpty(forwardActivity.user.head)){
								mImageLoader.loadImage(mContext, imageView, forwardActivity.user.head);
							}
						}
						viewHolder.mForwardLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mListener.onItemBtnClick(v, position);
							}
						});
					}else{
						viewHolder.mForwardLayout.setVisibility(View.GONE);
					}
				}else{
					viewHolder.mForwardLayout.setVisibility(View.GONE);
				}
			}else if(moving.type == 3){// 转发商品
				// Goods are shown when they have a non-null description or a non-empty logo;
				// without a logo the normal placeholder drawable is used.
				GoodsDetailEntity forwardGoods = JSONObject.parseObject(moving.other.toString(), GoodsDetailEntity.class);
				if(forwardGoods != null && (forwardGoods.description != null || !TextUtils.isEmpty(forwardGoods.logo))){
					viewHolder.mForwardLayout.setVisibility(View.VISIBLE);
					LinearLayout contentTypeLayout = (LinearLayout)viewHolder.mForwardLayout.findViewById(R.id.content_type_layout);
					contentTypeLayout.setVisibility(View.GONE);
					if(forwardGoods != null){
						TextView content = (TextView)viewHolder.mForwardLayout.findViewById(R.id.content);
						content.setVisibility(View.VISIBLE);
						if(!TextUtils.isEmpty(forwardGoods.description)){
							content.setText(EmojiUtil.getExpressionString(mContext, forwardGoods.description, "emoji_[\\d]{0,3}"));
						}else{
							content.setText("");
						}
						ImageView imageView = (ImageView)viewHolder.mForwardLayout.findViewById(R.id.zhuanfa_imageView);
						TextView rewardMark = (TextView)viewHolder.mForwardLayout.findViewById(R.id.reward_mark);
						imageView.setVisibility(View.VISIBLE);
						if(!TextUtils.isEmpty(forwardGoods.logo)){
							mImageLoader.loadImage(mContext, imageView, forwardGoods.logo);
						}else{
							imageView.setImageResource(R.drawable.normal);
						}
						
						//判断是否参与拆券
						if(forwardGoods.isreward == 0){
							rewardMark.setVisibility(View.GONE);
						}else if(forwardGoods.isreward == 1){
							rewardMark.setVisibility(View.VISIBLE);
						}
						viewHolder.mForwardLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mListener.onItemBtnClick(v, position);
							}
						});
					}else{
						viewHolder.mForwardLayout.setVisibility(View.GONE);
					}
				}else{
					viewHolder.mForwardLayout.setVisibility(View.GONE);
				}
			}else if(moving.type == 4){

				// Types 4 and 6 never show a forward card, even when other is set.
				viewHolder.mForwardLayout.setVisibility(View.GONE);
			}else if(moving.type == 5){// 转发供求
				// Forwarded supply entries use content and picList with the same thumbnail
				// fallback as posts.
				SupplyEntity forwardSupply = JSONObject.parseObject(moving.other.toString(), SupplyEntity.class);
				if(forwardSupply != null && (forwardSupply.content != null || forwardSupply.picList != null)){
					viewHolder.mForwardLayout.setVisibility(View.VISIBLE);
					LinearLayout contentTypeLayout = (LinearLayout)viewHolder.mForwardLayout.findViewById(R.id.content_type_layout);
					contentTypeLayout.setVisibility(View.GONE);
					if(forwardSupply != null){
						TextView content = (TextView)viewHolder.mForwardLayout.findViewById(R.id.content);
						content.setVisibility(View.VISIBLE);
						if(!TextUtils.isEmpty(forwardSupply.content)){
							content.setText(EmojiUtil.getExpressionString(mContext, forwardSupply.content, "emoji_[\\d]{0,3}"));
						}else{
							content.setText("");
						}
						TextView rewardMark = (TextView)viewHolder.mForwardLayout.findViewById(R.id.reward_mark);
						rewardMark.setVisibility(View.GONE);
						ImageView imageView = (ImageView)viewHolder.mForwardLayout.findViewById(R.id.zhuanfa_imageView);
						imageView.setVisibility(View.VISIBLE);
						if(forwardSupply.picList != null && forwardSupply.picList.size() > 0){
							mImageLoader.loadImage(mContext, imageView, forwardSupply.picList.get(0).smallUrl);
						}else{
							if(forwardSupply.user != null && !TextUtils.isEmpty(forwardSupply.user.head)){
								mImageLoader.loadImage(mContext, imageView, forwardSupply.user.head);
							}
						}
						viewHolder.mForwardLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mListener.onItemBtnClick(v, position);
							}
						});
					}else{
						viewHolder.mForwardLayout.setVisibility(View.GONE);
					}
				}else{
					viewHolder.mForwardLayout.setVisibility(View.GONE);
				}
			}else if(moving.type == 6){

				viewHolder.mForwardLayout.setVisibility(View.GONE);
			}else if(moving.type == 7){// 转发店内优惠劵
				// An empty serialized value hides the card before any parsing; otherwise the raw
				// JSON is logged at error level and then parsed.
				if(TextUtils.isEmpty(moving.other.toString())){
					viewHolder.mForwardLayout.setVisibility(View.GONE);
				}else{
					Log.e("item.other", moving.other.toString());
					NearlyShopConpusEntity forwardNearlyShopConpus = JSONObject.parseObject(moving.other.toString(), NearlyShopConpusEntity.class);
					if(forwardNearlyShopConpus != null && (forwardNearlyShopConpus.content != null || !TextUtils.isEmpty(forwardNearlyShopConpus.image))){
						viewHolder.mForwardLayout.setVisibility(View.VISIBLE);
						LinearLayout contentTypeLayout = (LinearLayout)viewHolder.mForwardLayout.findViewById(R.id.content_type_layout);
						contentTypeLayout.setVisibility(View.GONE);
						if(forwardNearlyShopConpus != null){
							TextView content = (TextView)viewHolder.mForwardLayout.findViewById(R.id.content);
							content.setVisibility(View.VISIBLE);
							if(!TextUtils.isEmpty(forwardNearlyShopConpus.content)){
								content.setText(EmojiUtil.getExpressionString(mContext, forwardNearlyShopConpus.content, "emoji_[\\d]{0,3}"));
							}else{
								content.setText("");
							}
							TextView rewardMark = (TextView)viewHolder.mForwardLayout.findViewById(R.id.reward_mark);
							rewardMark.setVisibility(View.GONE);
							ImageView imageView = (ImageView)viewHolder.mForwardLayout.findViewById(R.id.zhuanfa_imageView);
							imageView.setVisibility(View.VISIBLE);
							// The image is loaded only when present; there is no avatar fallback
							// here.
							if(!TextUtils.isEmpty(forwardNearlyShopConpus.image)){
								mImageLoader.loadImage(mContext, imageView, forwardNearlyShopConpus.image);
							}
							viewHolder.mForwardLayout.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									mListener.onItemBtnClick(v, position);
								}
							});
						}else{
							viewHolder.mForwardLayout.setVisibility(View.GONE);
						}
					}else{
						viewHolder.mForwardLayout.setVisibility(View.GONE);
					}
				}
			}else{
				// Any type outside 1 to 7 gets no forward card.
				viewHolder.mForwardLayout.setVisibility(View.GONE);
			}
		}else{
			viewHolder.mForwardLayout.setVisibility(View.GONE);
		}
		// The main content TextView is reset to unlimited lines and no ellipsis, because a
		// recycled row may still carry the 6-line limit set for type 0 below.
		TextView mainContent = (TextView)viewHolder.mMainBodyLayout.findViewById(R.id.content);
		mainContent.setMaxLines(Integer.MAX_VALUE);
		mainContent.setEllipsize(null);
		// Ordinary posts are type 0; a type 1 forward also shows its own main body when rootid is
		// non-empty and not "0", otherwise type 1 falls through to the final else and the main
		// body is hidden.
		if(moving.type == 0 || (moving.type == 1 && !TextUtils.isEmpty(moving.rootid) && !moving.rootid.equals("0"))){// 普通动态
			viewHolder.mMainBodyLayout.setVisibility(View.VISIBLE);
			TextView content = (TextView)viewHolder.mMainBodyLayout.findViewById(R.id.content);
			if(moving.content != null && !moving.content.equals("")){
				content.setVisibility(View.VISIBLE);
				// Ordinary post text is capped at 6 lines, ending in an ellipsis.
				content.setMaxLines(6);
				content.setEllipsize(TextUtils.TruncateAt.END);
				content.setText(EmojiUtil.getExpressionString(mContext, moving.content, "emoji_[\\d]{0,3}"));
			}else{
				content.setVisibility(View.GONE);
			}
			if(moving.picList != null && moving.picList.size() > 0){
				LinearLayout linearLayout = (LinearLayout)viewHolder.mMainBodyLayout.findViewById(R.id.content_type_layout);
				// Old thumbnail rows from a recycled row are removed before the grid is rebuilt.
				if(linearLayout.getChildCount() > 0){
					linearLayout.removeAllViews();
				}
				linearLayout.setVisibility(View.VISIBLE);
				// Despite its name, column counts grid rows, i.e. the picture count divided by 3
				// and rounded up; for 7 pictures, 7 % 3 = 1, so 7 / 3 + 1 = 3 rows holding 3, 3
				// and 1.
				int column;
				if(moving.picList.size() % 3 == 0){
					column = moving.picList.size() / 3;
				}else{
					column = moving.picList.size() / 3 + 1;
				}
				// Each cell gets a 2dp inner padding on all sides inside its mItemWidth square.
				int padding = FeatureFunction.dip2px(mContext, 2);
				for (int i = 0; i < column; i++) {
					LinearLayout subLineraLayout = new LinearLayout(mContext);
					subLineraLayout.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					subLineraLayout.setLayoutParams(params);

					for (int j = 0; j < 3; j++) {
						// pos is the picture index for row i, column j, e.g. i = 2, j = 0 gives 6;
						// positions at or past the list size are skipped, so the last row may be
						// short.
						final int pos = i * 3 + j;
						if(pos<moving.picList.size()){
							View subView = mInflater.inflate(R.layout.picture_item, null);
							LinearLayout.LayoutParams pictureParams = new LinearLayout.LayoutParams(mItemWidth, mItemWidth);
							subView.setLayoutParams(pictureParams);
							subView.setPadding(padding, padding, padding, padding);
							// Returning true consumes long presses on a thumbnail, so they do
							// nothing further.
							subView.setOnLongClickListener(new View.OnLongClickListener() {

								@Override
								public boolean onLongClick(View v) {
									return true;
								}
							});
							subView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// If the entry has any video, every cell opens the first
									// video's origin URL instead of its own picture; .mp4 opens a
									// video viewer, .mp3 opens an audio viewer, and anything else
									// opens ShowMultiImageActivity at this picture's index.
									String url = moving.picList.get(pos).smallUrl;
									if(moving.video != null && moving.video.size()>0){
										url =  moving.video.get(0).originUrl;
									}
									if(!TextUtils.isEmpty(url) && url.endsWith(".mp4")){
										Intent intent = new Intent(Intent.ACTION_VIEW);
										// These extras and the clear-top flag go to whichever app
										// handles the video Intent.
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.putExtra("oneshot", 0);
										intent.putExtra("configchange", 0);
										intent.setDataAndType(Uri.parse(url), "video/*");
										mContext.startActivity(intent);
									}else if(!TextUtils.isEmpty(url) && url.endsWith(".mp3")){
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setDataAndType(Uri.parse(url), "audio/*");
										mContext.startActivity(intent);
									}else{
										Intent intent = new Intent(mContext, ShowMultiImageActivity.class);
										// The cast requires the runtime list to be Serializable,
										// or startActivity is never reached because the cast
										// throws ClassCastException.
										intent.putExtra("picList", (Serializable)moving.picList);
										intent.putExtra("hide", 1);
										intent.putExtra("pos", pos);
										mContext.startActivity(intent);
									}
								}
							});
							ImageView imageView = (ImageView)subView.findViewById(R.id.pic);
							// The placeholder is set before the load so the cell shows a neutral
							// image until loading finishes.
							imageView.setImageResource(R.drawable.normal);
							Button video_icon = (Button)subView.findViewById(R.id.video_icon);
							String url = moving.picList.get(pos).smallUrl;
							if (!TextUtils.isEmpty(url)) {
								mImageLoader.loadImage(mContext, imageView, url);
							}
							// The play icon is shown on every cell whenever the entry has a video,
							// not only on the first cell.
							if(moving.video != null && moving.video.size()>0){
								video_icon.setVisibility(View.VISIBLE);
							}else{
								video_icon.setVisibility(View.GONE);
							}
							subLineraLayout.addView(subView);
						}
					}
					linearLayout.addView(subLineraLayout);
				}
			}else{	
				LinearLayout linearLayout = (LinearLayout)viewHolder.mMainBodyLayout.findViewById(R.id.content_type_layout);
				linearLayout.setVisibility(View.GONE);
			}
			// isvote 0 hides all four extra sections; any other value shows only the vote section.
			if(moving.isvote == 0){
				viewHolder.mMainBodyLayout.findViewById(R.id.activity_layout).setVisibility(View.GONE);
				viewHolder.mMainBodyLayout.findViewById(R.id.vote_layout).setVisibility(View.GONE);
				viewHolder.mMainBodyLayout.findViewById(R.id.red_paper_layout).setVisibility(View.GONE);
				viewHolder.mMainBodyLayout.findViewById(R.id.goods_layout).setVisibility(View.GONE);
			}else{
				viewHolder.mMainBodyLayout.findViewById(R.id.vote_layout).setVisibility(View.VISIBLE);
				viewHolder.mMainBodyLayout.findViewById(R.id.activity_layout).setVisibility(View.GONE);
				viewHolder.mMainBodyLayout.findViewById(R.id.red_paper_layout).setVisibility(View.GONE);
				viewHolder.mMainBodyLayout.findViewById(R.id.goods_layout).setVisibility(View.GONE);
			}
		}else if(moving.type == 2){// 发布活动
			viewHolder.mMainBodyLayout.setVisibility(View.VISIBLE);
			TextView content = (TextView)viewHolder.mMainBodyLayout.findViewById(R.id.content);
			if(moving.content != null && !moving.content.equals("")){
				content.setVisibility(View.VISIBLE);
				content.setText(EmojiUtil.getExpressionString(mContext, moving.content, "emoji_[\\d]{0,3}"));
			}else{
				content.setVisibility(View.GONE);
			}
			viewHolder.mMainBodyLayout.findViewById(R.id.activity_layout).setVisibility(View.GONE);
			viewHolder.mMainBodyLayout.findViewById(R.id.content_type_layout).setVisibility(View.GONE);
			viewHolder.mMainBodyLayout.findViewById(R.id.vote_layout).setVisibility(View.GONE);
			viewHolder.mMainBodyLayout.findViewById(R.id.red_paper_layout).setVisibility(View.GONE);
			viewHolder.mMainBodyLayout.findViewById(R.id.goods_layout).setVisibility(View.GONE);

		}else if(moving.type == 3){// 发布商品
			viewHolder.mMainBodyLayout.setVisibility(View.VISIBLE);
			TextView content = (TextView)viewHolder.mMainBodyLayout.findViewById(R.id.content);
			if(moving.content != null && !moving.content.equals("")){
				content.setVisibility(View.VISIBLE);
				content.setText(EmojiUtil.getExpressionString(mContext, moving.content, "emoji_[\\d]{0,3}"));
			}else{
				content.setVisibility(View.GONE);
			}
			viewHolder.mMainBodyLayout.findViewById(R.id.red_paper_layout).setVisibility(View.GONE);
			viewHolder.mMainBodyLayout.findViewById(R.id.goods_layout).setVisibility(View.GONE);
			viewHolder.mMainBodyLayout.findViewById(R.id.activity_layout).setVisibility(View.GONE);
			viewHolder.mMainBodyLayout.findViewById(R.id.content_type_layout).setVisibility(View.GONE);
			viewHolder.mMainBodyLayout.findViewById(R.id.vote_layout).setVisibility(View.GONE);
		}else if(moving.type == 4){
			viewHolder.mMainBodyLayout.setVisibility(View.VISIBLE);
			viewHolder.mMainBodyLayout.findViewById(R.id.goods_layout).setVisibility(View.VISIBLE);
			TextView goodsName = (TextView)viewHolder.mMainBodyLayout.findViewById(R.id.goods_name);
			if(moving.content != null && !moving.content.equals("")){
				goodsName.setText(moving.content);
			}else{
				goodsName.setText("");
			}
			viewHolder.mMainBodyLayout.findViewById(R.id.red_paper_layout).setVisibility(View.GONE);
			viewHolder.mMainBodyLayout.findViewById(R.id.content).setVisibility(View.GONE);
			viewHolder.mMainBodyLayout.findViewById(R.id.activity_layout).setVisibility(View.GONE);
			viewHolder.mMainBodyLayout.findViewById(R.id.content_type_layout).setVisibility(View.GONE);
			viewHolder.mMainBodyLayout.findViewById(R.id.vote_layout).setVisibility(View.GONE);
		}else if(moving.type == 5){// 供求信息
			viewHolder.mMainBodyLayout.setVisibility(View.VISIBLE);
			TextView content = (TextView)viewHolder.mMainBodyLayout.findViewById(R.id.content);
			if(moving.content != null && !moving.content.equals("")){
				content.setVisibility(View.VISIBLE);
				content.setText(EmojiUtil.getExpressionString(mContext, moving.content, "emoji_[\\d]{0,3}"));
			}else{
				content.setVisibility(View.GONE);
			}
			viewHolder.mMainBodyLayout.findViewById(R.id.activity_layout).setVisibility(View.GONE);
			viewHolder.mMainBodyLayout.findViewById(R.id.content_type_layout).setVisibility(View.GONE);
			viewHolder.mMainBodyLayout.findViewById(R.id.vote_layout).setVisibility(View.GONE);
			viewHolder.mMainBodyLayout.findViewById(R.id.red_paper_layout).setVisibility(View.GONE);
			viewHolder.mMainBodyLayout.findViewById(R.id.goods_layout).setVisibility(View.GONE);
		}else if(moving.type == 6){// 发红包
			viewHolder.mMainBodyLayout.setVisibility(View.VISIBLE);
			viewHolder.mMainBodyLayout.findViewById(R.id.red_paper_layout).setVisibility(View.VISIBLE);
			RelativeLayout red_layout = (RelativeLayout)viewHolder.mMainBodyLayout.findViewById(R.id.red_layout);
			red_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mListener.onItemBtnClick(v, position);
				}
			});
			viewHolder.mMainBodyLayout.findViewById(R.id.content).setVisibility(View.GONE);
			viewHolder.mMainBodyLayout.findViewById(R.id.activity_layout).setVisibility(View.GONE);
			viewHolder.mMainBodyLayout.findViewById(R.id.content_type_layout).setVisibility(View.GONE);
			viewHolder.mMainBodyLayout.findViewById(R.id.vote_layout).setVisibility(View.GONE);
			viewHolder.mMainBodyLayout.findViewById(R.id.goods_layout).setVisibility(View.GONE);
		}else if(moving.type == 7){// 店内优惠劵
			viewHolder.mMainBodyLayout.setVisibility(View.VISIBLE);
			TextView content = (TextView)viewHolder.mMainBodyLayout.findViewById(R.id.content);
			if(moving.content != null && !moving.content.equals("")){
				content.setVisibility(View.VISIBLE);
				content.setText(EmojiUtil.getExpressionString(mContext, moving.content, "emoji_[\\d]{0,3}"));
			}else{
				content.setVisibility(View.GONE);
			}
			viewHolder.mMainBodyLayout.findViewById(R.id.activity_layout).setVisibility(View.GONE);
			viewHolder.mMainBodyLayout.findViewById(R.id.content_type_layout).setVisibility(View.GONE);
			viewHolder.mMainBodyLayout.findViewById(R.id.vote_layout).setVisibility(View.GONE);
			viewHolder.mMainBodyLayout.findViewById(R.id.red_paper_layout).setVisibility(View.GONE);
			viewHolder.mMainBodyLayout.findViewById(R.id.goods_layout).setVisibility(View.GONE);
		}else{
			viewHolder.mMainBodyLayout.setVisibility(View.GONE);
		}
		// Handlers are recreated on every bind so the captured position always matches the item
		// now in this recycled row; the listener tells the buttons apart by the view passed in.
		viewHolder.mHeaderIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onItemBtnClick(v, position);
			}
		});
		viewHolder.mMoreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onItemBtnClick(v, position);
			}
		});
		viewHolder.mPraiseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onItemBtnClick(v, position);
			}
		});
		viewHolder.mCommentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onItemBtnClick(v, position);
			}
		});
		viewHolder.mSupportLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onItemBtnClick(v, position);
			}
		});
		viewHolder.mOpposeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onItemBtnClick(v, position);
			}
		});
		return convertView;
	}

	/**
	 * Caches the child views looked up once in getView; fields without public are still reachable
	 * from the enclosing adapter because it is an inner class.
	 */
	class ViewHolder {
		public LinearLayout mMainBodyLayout;
		public LinearLayout mForwardLayout;
		public LinearLayout mMoreLayout;
		public TextView mPraiseCount;
		public TextView mCommmentCount;
		public TextView mBrowseCount;
		public TextView mTimeTextView;
		public TextView mUserNameTextView;
		public ImageView mGenderIcon;
		public TextView mAgeTextView;
		public ImageView mHeaderIcon;
		private ImageView mPraiseIcon;
		private TextView mSupportCount;
		private TextView mOpposeCount;
		public LinearLayout mPraiseLayout;
		public LinearLayout mCommentLayout;
		public LinearLayout mSupportLayout;
		public LinearLayout mOpposeLayout;
		private ImageView mSupportIcon;
		private ImageView mOpposeIcon;
		private RelativeLayout communityMarkLayout;// 小区信息标示布局
		private RelativeLayout nearlyShopMarkLayout;// 附近店铺标识布局
		private RelativeLayout menuLayout;// 菜单布局
		private RelativeLayout topLayout;// 最顶部布局，即上半段布局
		private LinearLayout mCenterBg_layout;// 上半部分中部内容布局

		/**
		 * Adds up the hash codes of 22 of the held views, with int addition wrapping on overflow;
		 * mPraiseIcon and the two badge layouts are left out, and equals is not overridden, so
		 * equality is still identity.
		 */
		@Override
		public int hashCode(){
			return mMainBodyLayout.hashCode() + mForwardLayout.hashCode() + mMoreLayout.hashCode() + mPraiseCount.hashCode()+  mCommmentCount.hashCode() + mBrowseCount.hashCode()
					+ mTimeTextView.hashCode() + mUserNameTextView.hashCode() + mGenderIcon.hashCode() + mAgeTextView.hashCode() 
					+ mHeaderIcon.hashCode() + mPraiseLayout.hashCode() + mSupportLayout.hashCode() + mOpposeLayout.hashCode() 
					+ mCommentLayout.hashCode() + mSupportCount.hashCode() + mOpposeCount.hashCode() + mSupportIcon.hashCode()
					+ mOpposeIcon.hashCode() + menuLayout.hashCode() + topLayout.hashCode() + mCenterBg_layout.hashCode();
		}
	}
}
