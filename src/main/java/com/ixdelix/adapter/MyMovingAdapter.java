/*
 * Binds a list of CommunityMoving posts, each shown as one row of a feed. The constructor keeps
 * the caller's list, the listener and the uid, and works out the picture-cell sizes and two
 * reference date strings once. getView then fills a recycled or new row in a fixed order: first
 * the "send" header for row 0 when the list belongs to the signed-in user, then a date header that
 * is hidden when the previous row has the same day, then the distance, praise and vote counters.
 * After those it fills a forwarded-item preview parsed from po.other by po.type, and last a main
 * body chosen by po.type that may include a three-column picture grid. Every tap on a row control
 * goes to ListViewItemListener.onItemBtnClick with the tapped view and the row position, and the
 * listener decides what happens.
 */
package com.ixdelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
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
import com.ixdelix.global.Common;
import com.ixdelix.global.EmojiUtil;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.listener.ListViewItemListener;
import com.cynora.framework.XZBaseAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyMovingAdapter extends XZBaseAdapter {
    /**
     * Replaced in the constructor by the caller's own list reference, so the rows always reflect
     * that list. getCount and getItem read it directly, so a null list passed to the constructor
     * fails on the first getCount.
     */
    private List<CommunityMoving> mMovingList = new ArrayList<CommunityMoving>();

    /**
     * Receives every row click handled by this adapter. The view argument tells it which control
     * was tapped and the position tells it which post.
     */
    private ListViewItemListener mListener;

    /**
     * Side length in pixels of each square cell in the main-body picture grid, so that three cells
     * fit across one grid row.
     */
    private int mItemWidth;

    /**
     * Today's date in yyyy-MM-dd form. A post whose formatted createtime equals it gets the "今天"
     * header instead of day, month and year.
     */
    private String mTodayTime;

    /**
     * A second yyyy-MM-dd string from FeatureFunction.dateTime. A post whose date equals it gets
     * the "昨天" header.
     */
    private String mPreTime;

    private int mForwardItemWidth;

    /**
     * Owner of the listed posts. Compared with Common.getUid to decide whether row 0 shows the
     * send button, so it must not be null.
     */
    private String mUid;

    public MyMovingAdapter(Context context, List<CommunityMoving> list,
            ListViewItemListener lis, String uid) {
        // The superclass constructor is called first because it sets mContext, which the width and
        // date calculations below rely on.
        super(context);
        mMovingList = list;
        mListener = lis;
        // Subtracts a 78dp margin from the screen width and splits the rest into three, with
        // integer division dropping the remainder. For example, on a 1080px-wide screen at density
        // 3, 78dp is 234px and (1080 - 234) / 3 = 282px per cell.
        mItemWidth = (ScreenUtils.getScreenWidth(mContext) - FeatureFunction
                .dip2px(mContext, 78)) / 3;
        // Same calculation with an 88dp margin: on that 1080px screen at density 3, (1080 - 264) /
        // 3 = 272px.
        mForwardItemWidth = (ScreenUtils.getScreenWidth(mContext) - FeatureFunction
                .dip2px(mContext, 88)) / 3;
        // The current time is passed in seconds, the same unit as the createtime values formatted
        // in getView. The pattern matches there too, so the equality tests compare strings built
        // the same way.
        mTodayTime = FeatureFunction.formartTime(System.currentTimeMillis() / 1000,
                "yyyy-MM-dd");
        mPreTime = FeatureFunction.dateTime("yyyy-MM-dd");
        mUid = uid;
    }

    @Override
    public int getCount() {
        // The row count equals the list size, and row 0 is counted even when it shows the send
        // button instead of a post.
        return mMovingList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMovingList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when posts are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated and its views looked up once. The lookups are stored in a
        // ViewHolder so that recycled rows skip findViewById for these fields.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.my_moving_list_item, null);

            holder.mSendPhoto = (Button)convertView.findViewById(R.id.send_photo);
            holder.mToday = (TextView)convertView.findViewById(R.id.today);

            holder.mMonthText = (TextView)convertView.findViewById(R.id.moth);
            holder.mYearText = (TextView)convertView.findViewById(R.id.year);
            holder.mTimeLayout = (LinearLayout)convertView
                    .findViewById(R.id.time_layout);
            holder.mMenuLayout = (RelativeLayout)convertView
                    .findViewById(R.id.menu_layout);
            holder.mMovingLayout = (LinearLayout)convertView
                    .findViewById(R.id.moving_layout);
            holder.mCommentLayout = (LinearLayout)convertView
                    .findViewById(R.id.comment_layout);
            holder.mDistanceText = (TextView)convertView.findViewById(R.id.distance);

            holder.mMainBodyLayout = (LinearLayout)convertView
                    .findViewById(R.id.main_body_layout);
            holder.mForwardLayout = (LinearLayout)convertView.findViewById(R.id.forward_layout);

            holder.mPraiseCount = (TextView)convertView.findViewById(R.id.praise_count);
            holder.mCommmentCount = (TextView)convertView.findViewById(R.id.comment_count);
            holder.mPraiseLayout = (LinearLayout)convertView.findViewById(R.id.praise_layout);
            holder.mMoreLayout = (LinearLayout)convertView.findViewById(R.id.more_layout);
            holder.mSupportLayout = (LinearLayout)convertView
                    .findViewById(R.id.support_layout);
            holder.mOpposeLayout = (LinearLayout)convertView.findViewById(R.id.oppose_layout);

            holder.mPraiseIcon = (ImageView)convertView.findViewById(R.id.praise_icon);
            holder.mSupportCount = (TextView)convertView.findViewById(R.id.support_count);
            holder.mOpposeCount = (TextView)convertView.findViewById(R.id.oppose_count);
            holder.mSupportIcon = (ImageView)convertView.findViewById(R.id.support_icon);
            holder.mOpposeIcon = (ImageView)convertView.findViewById(R.id.oppose_icon);

            // The holder is stored as the view's tag, and the else branch reads it back from a
            // recycled view.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // 仅在浏览自己的动态时，第一项显示发布动态
        if (position == 0 && mUid.equals(Common.getUid(mContext))) {
            // Row 0 of the user's own list shows only the send button and hides the post and menu
            // layouts. Its post data is still bound below, but it stays hidden.
            holder.mSendPhoto.setVisibility(View.VISIBLE);
            holder.mMovingLayout.setVisibility(View.GONE);
            holder.mSendPhoto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener receives the send button itself and position 0, so it can tell
                    // this tap apart from the other row controls.
                    mListener.onItemBtnClick(v, position);
                }
            });
            holder.mMenuLayout.setVisibility(View.GONE);
        } else {
            // Restores the post and menu layouts, because a recycled view may have last been used
            // as the send row.
            holder.mSendPhoto.setVisibility(View.GONE);
            holder.mMovingLayout.setVisibility(View.VISIBLE);
            holder.mMenuLayout.setVisibility(View.VISIBLE);
        }

        final CommunityMoving po = mMovingList.get(position);
        // Formatted with the same pattern as mTodayTime and mPreTime, so the date tests below are
        // plain string comparisons.
        String currentTime = FeatureFunction.formartTime(po.createtime, "yyyy-MM-dd");
        String preTime = "";
        // Row 0 has no earlier row, so preTime stays empty there and the header is shown unless
        // the formatted date is empty as well.
        if (position > 0) {
            preTime = FeatureFunction.formartTime(
                    mMovingList.get(position - 1).createtime, "yyyy-MM-dd");
        }
        // 若与上一层日期相同，则本层不显示日期
        if (preTime.equals(currentTime)) {
            // INVISIBLE hides the header but keeps its space in the layout, unlike GONE, which the
            // month and year texts use elsewhere. The day text is cleared as well.
            holder.mToday.setText("");
            holder.mTimeLayout.setVisibility(View.INVISIBLE);
        } else {
            // The header must be made visible again because a recycled row may have hidden it for
            // a same-day post.
            holder.mTimeLayout.setVisibility(View.VISIBLE);
            if (currentTime.equals(mTodayTime)) {
                // The month and year texts are hidden so that only the single label shows.
                holder.mToday.setText("今天");
                holder.mMonthText.setVisibility(View.GONE);
                holder.mYearText.setVisibility(View.GONE);
            } else if (currentTime.equals(mPreTime)) {
                holder.mToday.setText("昨天");
                holder.mMonthText.setVisibility(View.GONE);
                holder.mYearText.setVisibility(View.GONE);
            } else if (mTodayTime != null && currentTime != null) {
                // Both texts are made visible again because the today and yesterday branches hide
                // them on recycled rows.
                holder.mMonthText.setVisibility(View.VISIBLE);
                holder.mYearText.setVisibility(View.VISIBLE);
                // Splitting yyyy-MM-dd gives {year, month, day}, and only the year parts are
                // compared between today and the post.
                String[] arrayTodayTime = mTodayTime.split("-");
                String[] currentTimeArray = currentTime.split("-");
                if (arrayTodayTime != null && arrayTodayTime.length > 0
                        && currentTimeArray != null && currentTimeArray.length > 0) {
                    // In the current year the day, month and year are filled in. Earlier years fill
                    // in the same three texts.
                    if (arrayTodayTime[0].equals(currentTimeArray[0])) {
                        // 今年
                        holder.mToday.setText(currentTimeArray[2]);
                        String month = currentTimeArray[1];
                        // Only one leading zero is removed: "03" becomes "3" and is shown as "3月",
                        // while "10" stays "10月".
                        if (month.startsWith("0")) {
                            month = month.substring(1);
                        }
                        holder.mMonthText.setText(month + "月");
                        holder.mYearText.setText(currentTimeArray[0]);
                    } else {
                        // 往年
                        holder.mToday.setText(currentTimeArray[2]);
                        // The inline ternary trims the leading zero in the same way as the
                        // current-year branch.
                        holder.mMonthText.setText((currentTimeArray[1].startsWith("0")
                                ? currentTimeArray[1].substring(1) : currentTimeArray[1]) + "月");
                        holder.mYearText.setText(currentTimeArray[0]);
                    }
                }
            } else {
                // Reached only when mTodayTime or currentTime is null, and shows the raw string.
                holder.mToday.setText(currentTime);
            }
        }

        // 距离
        if (!TextUtils.isEmpty(po.distance)) {
            // The raw distance is formatted by FeatureFunction.convertDistance, and the text is
            // cleared when the distance is empty so a recycled row does not keep an old value.
            holder.mDistanceText.setText(FeatureFunction.convertDistance(po.distance));
        } else {
            holder.mDistanceText.setText("");
        }

        // The count is joined with "" to make it a String, because TextView.setText(int) would
        // treat a bare int as a string resource id.
        holder.mPraiseCount.setText(po.praiseCount + "");
        holder.mCommmentCount.setText(po.commentCount + "");

        // Only the values 1 and 0 change the praise icon. Any other value leaves the icon from the
        // row's previous use.
        if (po.ispraise == 1) {
            holder.mPraiseIcon.setImageResource(R.drawable.home_item_prise_d);
        } else if (po.ispraise == 0) {
            holder.mPraiseIcon.setImageResource(R.drawable.home_item_prise_n);
        }

        // When ishavevote is 1 the normal support and oppose icons are used, and when it is 0 the
        // gray ones. Other values leave the icons as they were.
        if (po.ishavevote == 1) {
            holder.mSupportIcon.setImageResource(R.drawable.home_item_support_n);
            holder.mOpposeIcon.setImageResource(R.drawable.home_item_oppose_n);
        } else if (po.ishavevote == 0) {
            holder.mSupportIcon.setImageResource(R.drawable.home_item_gray_support);
            holder.mOpposeIcon.setImageResource(R.drawable.home_item_gray_oppose);
        }
        if (po.vote != null) {
            // Each count gets the "人" suffix. When vote is null both counts keep whatever a
            // recycled row last showed.
            holder.mSupportCount.setText(po.vote.support + "人");
            holder.mOpposeCount.setText(po.vote.oppose + "人");
        }

        // type = 0为非转发内容；type!=0为转发内容；
        if (po.other != null) {
            // For each forwardable type, po.other is turned back into JSON text with toString and
            // parsed by fastjson into the entity class for that type. Types 1, 2, 3, 5 and 7 build
            // the preview; any other value except 4 and 6 hides it.
            if (po.type == 1) {
                // Type 1 previews are parsed as another CommunityMoving.
                final CommunityMoving item = JSONObject.parseObject(po.other.toString(),
                        CommunityMoving.class);
                // The preview is shown only if the parsed post has text or a picture list. The
                // content_type_layout inside the forward area is always hidden, so a preview shows
                // one image and text, never a grid.
                if (item != null && (item.content != null || item.picList != null)) {
                    holder.mForwardLayout.setVisibility(View.VISIBLE);
                    ((LinearLayout)holder.mForwardLayout.findViewById(R.id.content_type_layout))
                            .setVisibility(View.GONE);
                    if (item != null) {
                        final TextView mContent = (TextView)holder.mForwardLayout
                                .findViewById(R.id.content);
                        mContent.setVisibility(View.VISIBLE);
                        // Text is passed through EmojiUtil with a pattern that matches "emoji_"
                        // followed by up to three digits, so those tokens are rendered by
                        // EmojiUtil rather than shown as plain text.
                        if (!TextUtils.isEmpty(item.content)) {
                            mContent.setText(EmojiUtil.getExpressionString(mContext,
                                    item.content, "emoji_[\\d]{0,3}"));
                        } else {
                            mContent.setText("");
                        }

                        TextView reward_mark = (TextView)holder.mForwardLayout
                                .findViewById(R.id.reward_mark);
                        // The reward mark is hidden for this type because it applies only to type
                        // 3 goods.
                        reward_mark.setVisibility(View.GONE);

                        ImageView forward_imageView = (ImageView)
                                holder.mForwardLayout.findViewById(R.id.zhuanfa_imageView);
                        forward_imageView.setVisibility(View.VISIBLE);
                        // The first picture's small URL is used as the thumbnail, with the
                        // author's head image as a fallback. If neither exists, no load is started
                        // and the view keeps its earlier image.
                        if (item.picList != null && item.picList.size() > 0) {
                            mImageLoader.loadImage(mContext, forward_imageView,
                                    item.picList.get(0).smallUrl);
                        } else {
                            if (item.user != null) {
                                if (!TextUtils.isEmpty(item.user.head)) {
                                    mImageLoader.loadImage(mContext,
                                            forward_imageView, item.user.head);
                                }
                            }
                        }

                        // Tapping anywhere on the preview reports the forward layout view and the
                        // position, and the listener handles opening the forwarded item.
                        holder.mForwardLayout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mListener.onItemBtnClick(v, position);
                            }
                        });
                    } else {
                        // This branch cannot run, because item was already checked for null in the
                        // enclosing condition.
                        holder.mForwardLayout.setVisibility(View.GONE);
                    }

                } else {
                    holder.mForwardLayout.setVisibility(View.GONE);
                }

            } else if (po.type == 2) {
                // Type 2 previews are parsed as ActivityEntity. The steps match type 1, except the
                // image list is item.picture.
                ActivityEntity item = JSONObject.parseObject(po.other.toString(),
                        ActivityEntity.class);
                if (item != null && (item.content != null || item.picture != null)) {
                    holder.mForwardLayout.setVisibility(View.VISIBLE);
                    ((LinearLayout)holder.mForwardLayout.findViewById(R.id.content_type_layout))
                            .setVisibility(View.GONE);
                    if (item != null) {
                        final TextView mContent = (TextView)holder.mForwardLayout
                                .findViewById(R.id.content);
                        mContent.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(item.content)) {
                            mContent.setText(EmojiUtil.getExpressionString(mContext,
                                    item.content, "emoji_[\\d]{0,3}"));
                        } else {
                            mContent.setText("");
                        }

                        TextView reward_mark = (TextView)holder.mForwardLayout
                                .findViewById(R.id.reward_mark);
                        reward_mark.setVisibility(View.GONE);

                        ImageView forward_imageView = (ImageView)
                                holder.mForwardLayout.findViewById(R.id.zhuanfa_imageView);
                        forward_imageView.setVisibility(View.VISIBLE);
                        // Thumbnail priority: the first picture's small URL, then the author's
                        // head image, otherwise unchanged.
                        if (item.picture != null && item.picture.size() > 0) {
                            mImageLoader.loadImage(mContext, forward_imageView,
                                    item.picture.get(0).smallUrl);
                        } else {
                            if (item.user != null) {
                                if (!TextUtils.isEmpty(item.user.head)) {
                                    mImageLoader.loadImage(mContext,
                                            forward_imageView, item.user.head);
                                }
                            }
                        }

                        holder.mForwardLayout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mListener.onItemBtnClick(v, position);
                            }
                        });
                    } else {
                        holder.mForwardLayout.setVisibility(View.GONE);
                    }

                } else {
                    holder.mForwardLayout.setVisibility(View.GONE);
                }

            } else if (po.type == 3) {
                // Type 3 previews are parsed as GoodsDetailEntity. The shown text is description
                // and the image is logo.
                GoodsDetailEntity item = JSONObject.parseObject(po.other.toString(),
                        GoodsDetailEntity.class);
                // Unlike types 1, 2 and 5, an empty logo string counts as having no image, because
                // TextUtils.isEmpty is used instead of a null check.
                if (item != null && (item.description != null || !TextUtils.isEmpty(item.logo))) {
                    holder.mForwardLayout.setVisibility(View.VISIBLE);
                    ((LinearLayout)holder.mForwardLayout.findViewById(R.id.content_type_layout))
                            .setVisibility(View.GONE);
                    if (item != null) {
                        final TextView mContent = (TextView)holder.mForwardLayout
                                .findViewById(R.id.content);
                        mContent.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(item.description)) {
                            mContent.setText(EmojiUtil.getExpressionString(mContext,
                                    item.description, "emoji_[\\d]{0,3}"));
                        } else {
                            mContent.setText("");
                        }

                        ImageView forward_imageView = (ImageView)
                                holder.mForwardLayout.findViewById(R.id.zhuanfa_imageView);
                        forward_imageView.setVisibility(View.VISIBLE);

                        TextView reward_mark = (TextView)holder.mForwardLayout
                                .findViewById(R.id.reward_mark);
                        // Without a logo, no load is started, so a recycled image view keeps its
                        // previous picture.
                        if (!TextUtils.isEmpty(item.logo)) {
                            mImageLoader.loadImage(mContext, forward_imageView, item.logo);
                        }
                        // The reward mark is shown for isreward 1 and hidden for 0. Other values
                        // leave it as it was.
                        if (item.isreward == 0) {
                            reward_mark.setVisibility(View.GONE);
                        } else if (item.isreward == 1) {
                            reward_mark.setVisibility(View.VISIBLE);
                        }

                        holder.mForwardLayout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mListener.onItemBtnClick(v, position);
                            }
                        });
                    } else {
                        holder.mForwardLayout.setVisibility(View.GONE);
                    }

                } else {
                    holder.mForwardLayout.setVisibility(View.GONE);
                }

            } else if (po.type == 4) {
                // 转发区保持不变
            } else if (po.type == 5) {
                // Types 4 and 6 skip the block above, so the forward area keeps the visibility and
                // content of the row's previous use. Type 5 previews are parsed as SupplyEntity
                // and built the same way as type 1.
                SupplyEntity item = JSONObject.parseObject(po.other.toString(),
                        SupplyEntity.class);
                if (item != null && (item.content != null || item.picList != null)) {
                    holder.mForwardLayout.setVisibility(View.VISIBLE);
                    ((LinearLayout)holder.mForwardLayout.findViewById(R.id.content_type_layout))
                            .setVisibility(View.GONE);
                    if (item != null) {
                        final TextView mContent = (TextView)holder.mForwardLayout
                                .findViewById(R.id.content);
                        mContent.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(item.content)) {
                            mContent.setText(EmojiUtil.getExpressionString(mContext,
                                    item.content, "emoji_[\\d]{0,3}"));
                        } else {
                            mContent.setText("");
                        }

                        TextView reward_mark = (TextView)holder.mForwardLayout
                                .findViewById(R.id.reward_mark);
                        reward_mark.setVisibility(View.GONE);

                        ImageView forward_imageView = (ImageView)
                                holder.mForwardLayout.findViewById(R.id.zhuanfa_imageView);
                        forward_imageView.setVisibility(View.VISIBLE);
                        if (item.picList != null && item.picList.size() > 0) {
                            mImageLoader.loadImage(mContext, forward_imageView,
                                    item.picList.get(0).smallUrl);
                        } else {
                            if (item.user != null) {
                                if (!TextUtils.isEmpty(item.user.head)) {
                                    mImageLoader.loadImage(mContext,
                                            forward_imageView, item.user.head);
                                }
                            }
                        }

                        holder.mForwardLayout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mListener.onItemBtnClick(v, position);
                            }
                        });
                    } else {
                        holder.mForwardLayout.setVisibility(View.GONE);
                    }

                } else {
                    holder.mForwardLayout.setVisibility(View.GONE);
                }

            } else if (po.type == 6) {
                // 转发区保持不变
            } else if (po.type == 7) {
                // Type 7 previews are parsed as NearlyShopConpusEntity and use a single image
                // string instead of a list.
                NearlyShopConpusEntity item = JSONObject.parseObject(
                        po.other.toString(), NearlyShopConpusEntity.class);
                if (item != null && (item.content != null || !TextUtils.isEmpty(item.image))) {
                    holder.mForwardLayout.setVisibility(View.VISIBLE);
                    ((LinearLayout)holder.mForwardLayout.findViewById(R.id.content_type_layout))
                            .setVisibility(View.GONE);
                    if (item != null) {
                        final TextView mContent = (TextView)holder.mForwardLayout
                                .findViewById(R.id.content);
                        mContent.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(item.content)) {
                            mContent.setText(EmojiUtil.getExpressionString(mContext,
                                    item.content, "emoji_[\\d]{0,3}"));
                        } else {
                            mContent.setText("");
                        }

                        TextView reward_mark = (TextView)holder.mForwardLayout
                                .findViewById(R.id.reward_mark);
                        reward_mark.setVisibility(View.GONE);

                        ImageView forward_imageView = (ImageView)
                                holder.mForwardLayout.findViewById(R.id.zhuanfa_imageView);
                        forward_imageView.setVisibility(View.VISIBLE);
                        // There is no author-head fallback here: without an image the view keeps
                        // its earlier content.
                        if (!TextUtils.isEmpty(item.image)) {
                            mImageLoader.loadImage(mContext, forward_imageView, item.image);
                        }

                        holder.mForwardLayout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mListener.onItemBtnClick(v, position);
                            }
                        });
                    } else {
                        holder.mForwardLayout.setVisibility(View.GONE);
                    }

                } else {
                    holder.mForwardLayout.setVisibility(View.GONE);
                }
            } else {
                // A non-null other with any type not listed above hides the preview.
                holder.mForwardLayout.setVisibility(View.GONE);
            }

        } else {
            // With no other payload there is nothing to preview, whatever the type.
            holder.mForwardLayout.setVisibility(View.GONE);
        }

        // Type 0 posts, and type 1 posts with a rootid that is neither empty nor "0", use the full
        // body with text, picture grid and vote section. A type 1 post whose rootid is empty or
        // "0" matches none of the branches and ends in the final else, which hides the body.
        if (po.type == 0 || (po.type == 1 && !TextUtils.isEmpty(po.rootid) && !po.rootid.equals("0"))) {
            holder.mMainBodyLayout.setVisibility(View.VISIBLE);

            // 文字内容
            if (po.content != null && !po.content.equals("")) {
                // This content view is the one inside the main body, separate from the preview
                // text view with the same id inside the forward area.
                final TextView mContent = (TextView)holder.mMainBodyLayout.findViewById(R.id.content);
                mContent.setVisibility(View.VISIBLE);
                // Long posts are limited to six lines and end with an ellipsis.
                mContent.setMaxLines(6);
                mContent.setEllipsize(TextUtils.TruncateAt.END);
                if (!TextUtils.isEmpty(po.content)) {
                    mContent.setText(EmojiUtil.getExpressionString(mContext,
                            po.content, "emoji_[\\d]{0,3}"));
                } else {
                    mContent.setText("");
                }
            } else {
                holder.mMainBodyLayout.findViewById(R.id.content).setVisibility(View.GONE);
            }

            // 其他内容
            if (po.picList != null && po.picList.size() > 0) {
                // Old child rows are removed first, because a recycled row would otherwise add its
                // new grid after the grid built for an earlier post.
                LinearLayout contentTypeLayout = (LinearLayout)holder.mMainBodyLayout
                        .findViewById(R.id.content_type_layout);
                if (contentTypeLayout.getChildCount() > 0) {
                    contentTypeLayout.removeAllViews();
                }
                contentTypeLayout.setVisibility(View.VISIBLE);
                int row = 0; // 行数
                // The row count is the picture count divided by three, rounded up. Seven pictures
                // give 7 / 3 = 2 with a remainder, so 3 rows, and six pictures give exactly 2
                // rows.
                if (po.picList.size() % 3 == 0) {
                    row = po.picList.size() / 3;
                } else {
                    row = po.picList.size() / 3 + 1;
                }
                int padding = FeatureFunction.dip2px(mContext, 2);
                for (int j = 0; j < row; j++) {
                    LinearLayout linearLayout = new LinearLayout(mContext);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
                    for (int i = 0; i < 3; i++) {
                        // Cells are numbered row by row. With seven pictures, grid row 2 gets only
                        // pos 6, and pos 7 and 8 fail the size check, so no empty cells are added.
                        final int pos = j * 3 + i;
                        if (pos < po.picList.size()) {
                            View v = mInflater.inflate(R.layout.picture_item, null);
                            // Each cell is a square of mItemWidth with 2dp padding on each side,
                            // so the padding takes space from the image inside the cell.
                            v.setLayoutParams(new LinearLayout.LayoutParams(mItemWidth, mItemWidth));
                            v.setPadding(padding, padding, padding, padding);
                            // Returning true marks the long press as handled, so it does nothing
                            // further.
                            v.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    return true;
                                }
                            });
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The URL is chosen again when tapped, from the list the post
                                    // holds at that moment. An .mp4 URL opens a video viewer, an
                                    // .mp3 URL opens an audio player, and anything else, including
                                    // an empty URL, opens ShowMultiImageActivity at this picture.
                                    String url = po.picList.get(pos).smallUrl;
                                    if (!TextUtils.isEmpty(url) && url.endsWith(".mp4")) {
                                        Intent it = new Intent(Intent.ACTION_VIEW);
                                        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        it.putExtra("oneshot", 0);
                                        it.putExtra("configchange", 0);
                                        it.setDataAndType(Uri.parse(url), "video/*");
                                        mContext.startActivity(it);
                                    } else if (!TextUtils.isEmpty(url) && url.endsWith(".mp3")) {
                                        Intent it = new Intent(Intent.ACTION_VIEW);
                                        it.setDataAndType(Uri.parse(url), "audio/*");
                                        mContext.startActivity(it);
                                    } else {
                                        Intent it = new Intent(mContext, ShowMultiImageActivity.class);
                                        // The whole list is passed along with the tapped index, so
                                        // the viewer can page through every picture of the post.
                                        // The cast requires the list object to be Serializable.
                                        it.putExtra("picList", (Serializable)po.picList);
                                        it.putExtra("hide", 1);
                                        it.putExtra("pos", pos);
                                        mContext.startActivity(it);
                                    }
                                }
                            });
                            ImageView imageView = (ImageView)v.findViewById(R.id.pic);
                            Button video_icon = (Button)v.findViewById(R.id.video_icon);

                            // Thumbnail by extension: a video gets a placeholder image plus the
                            // play icon, audio gets the music drawable, and other URLs are loaded
                            // by mImageLoader. An empty URL gets the placeholder with no icon.
                            String imageUrl = po.picList.get(pos).smallUrl;
                            if (!TextUtils.isEmpty(imageUrl)) {
                                if (imageUrl.endsWith(".mp4")) {
                                    imageView.setImageResource(R.drawable.normal);
                                    video_icon.setVisibility(View.VISIBLE);
                                } else if (imageUrl.endsWith(".mp3")) {
                                    video_icon.setVisibility(View.GONE);
                                    imageView.setImageResource(R.drawable.selector_home_item_music);
                                } else {
                                    video_icon.setVisibility(View.GONE);
                                    mImageLoader.loadImage(mContext, imageView, imageUrl);
                                }
                            } else {
                                imageView.setImageResource(R.drawable.normal);
                                video_icon.setVisibility(View.GONE);
                            }
                            linearLayout.addView(v);
                        }
                    }
                    // Each filled grid row is added after its cells, so grid rows appear top to
                    // bottom in pos order.
                    contentTypeLayout.addView(linearLayout);
                }
            } else {
                // A post without pictures hides the grid, but its old children stay until a later
                // post with pictures clears them.
                holder.mMainBodyLayout.findViewById(R.id.content_type_layout).setVisibility(View.GONE);
            }

            // Any non-zero isvote shows the vote section. Both branches hide the activity,
            // red-paper and goods sections, which type 0 and 1 bodies never use.
            if (po.isvote != 0) {
                // 投票
                holder.mMainBodyLayout.findViewById(R.id.vote_layout).setVisibility(View.VISIBLE);
                holder.mMainBodyLayout.findViewById(R.id.activity_layout).setVisibility(View.GONE);
                holder.mMainBodyLayout.findViewById(R.id.red_paper_layout).setVisibility(View.GONE);
                holder.mMainBodyLayout.findViewById(R.id.goods_layout).setVisibility(View.GONE);
            } else {
                holder.mMainBodyLayout.findViewById(R.id.activity_layout).setVisibility(View.GONE);
                holder.mMainBodyLayout.findViewById(R.id.vote_layout).setVisibility(View.GONE);
                holder.mMainBodyLayout.findViewById(R.id.red_paper_layout).setVisibility(View.GONE);
                holder.mMainBodyLayout.findViewById(R.id.goods_layout).setVisibility(View.GONE);
            }
        } else if (po.type == 2) {
            // Type 2 shows only its own text in the body, and every other body section is hidden.
            holder.mMainBodyLayout.setVisibility(View.VISIBLE);
            TextView content = (TextView)holder.mMainBodyLayout.findViewById(R.id.content);
            if (po.content == null || po.content.equals("")) {
                content.setVisibility(View.GONE);
            } else {
                content.setVisibility(View.VISIBLE);
                content.setText(EmojiUtil.getExpressionString(mContext,
                        po.content, "emoji_[\\d]{0,3}"));
            }

            holder.mMainBodyLayout.findViewById(R.id.activity_layout).setVisibility(View.GONE);
            holder.mMainBodyLayout.findViewById(R.id.content_type_layout).setVisibility(View.GONE);
            holder.mMainBodyLayout.findViewById(R.id.vote_layout).setVisibility(View.GONE);
            holder.mMainBodyLayout.findViewById(R.id.red_paper_layout).setVisibility(View.GONE);
            holder.mMainBodyLayout.findViewById(R.id.goods_layout).setVisibility(View.GONE);
        } else if (po.type == 3) {// 商品兑换转发
            // Type 3 works like type 2, with TextUtils.isEmpty deciding whether the text is shown.
            holder.mMainBodyLayout.setVisibility(View.VISIBLE);

            TextView content = (TextView)holder.mMainBodyLayout.findViewById(R.id.content);
            if (!TextUtils.isEmpty(po.content)) {
                content.setVisibility(View.VISIBLE);
                content.setText(EmojiUtil.getExpressionString(mContext,
                        po.content, "emoji_[\\d]{0,3}"));
            } else {
                content.setVisibility(View.GONE);
            }

            holder.mMainBodyLayout.findViewById(R.id.red_paper_layout).setVisibility(View.GONE);
            holder.mMainBodyLayout.findViewById(R.id.goods_layout).setVisibility(View.GONE);
            holder.mMainBodyLayout.findViewById(R.id.activity_layout).setVisibility(View.GONE);
            holder.mMainBodyLayout.findViewById(R.id.content_type_layout).setVisibility(View.GONE);
            holder.mMainBodyLayout.findViewById(R.id.vote_layout).setVisibility(View.GONE);
        } else if (po.type == 4) {
            // Type 4 shows the goods section with the post content as the goods name. The plain
            // content text is hidden.
            holder.mMainBodyLayout.setVisibility(View.VISIBLE);
            holder.mMainBodyLayout.findViewById(R.id.goods_layout).setVisibility(View.VISIBLE);
            ((TextView)holder.mMainBodyLayout.findViewById(R.id.goods_name)).setText(po.content);
            holder.mMainBodyLayout.findViewById(R.id.red_paper_layout).setVisibility(View.GONE);
            holder.mMainBodyLayout.findViewById(R.id.content).setVisibility(View.GONE);
            holder.mMainBodyLayout.findViewById(R.id.activity_layout).setVisibility(View.GONE);
            holder.mMainBodyLayout.findViewById(R.id.content_type_layout).setVisibility(View.GONE);
            holder.mMainBodyLayout.findViewById(R.id.vote_layout).setVisibility(View.GONE);
        } else if (po.type == 5) {
            // Type 5 shows only the post text in the body, the same as type 2.
            holder.mMainBodyLayout.setVisibility(View.VISIBLE);
            TextView content = (TextView)holder.mMainBodyLayout.findViewById(R.id.content);
            if (po.content == null || po.content.equals("")) {
                content.setVisibility(View.GONE);
            } else {
                content.setVisibility(View.VISIBLE);
                content.setText(EmojiUtil.getExpressionString(mContext,
                        po.content, "emoji_[\\d]{0,3}"));
            }

            holder.mMainBodyLayout.findViewById(R.id.activity_layout).setVisibility(View.GONE);
            holder.mMainBodyLayout.findViewById(R.id.content_type_layout).setVisibility(View.GONE);
            holder.mMainBodyLayout.findViewById(R.id.vote_layout).setVisibility(View.GONE);
            holder.mMainBodyLayout.findViewById(R.id.red_paper_layout).setVisibility(View.GONE);
            holder.mMainBodyLayout.findViewById(R.id.goods_layout).setVisibility(View.GONE);
        } else if (po.type == 6) {
            // Type 6 shows the red-paper section, and a tap on its inner red_layout goes to the
            // listener.
            holder.mMainBodyLayout.setVisibility(View.VISIBLE);
            holder.mMainBodyLayout.findViewById(R.id.red_paper_layout).setVisibility(View.VISIBLE);
            ((RelativeLayout)holder.mMainBodyLayout.findViewById(R.id.red_layout))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mListener.onItemBtnClick(v, position);
                        }
                    });
            holder.mMainBodyLayout.findViewById(R.id.content).setVisibility(View.GONE);
            holder.mMainBodyLayout.findViewById(R.id.activity_layout).setVisibility(View.GONE);
            holder.mMainBodyLayout.findViewById(R.id.content_type_layout).setVisibility(View.GONE);
            holder.mMainBodyLayout.findViewById(R.id.vote_layout).setVisibility(View.GONE);
            holder.mMainBodyLayout.findViewById(R.id.goods_layout).setVisibility(View.GONE);
        } else if (po.type == 7) {
            // Type 7 shows only its own text in the body.
            holder.mMainBodyLayout.setVisibility(View.VISIBLE);
            TextView content = (TextView)holder.mMainBodyLayout.findViewById(R.id.content);
            if (po.content == null || po.content.equals("")) {
                content.setVisibility(View.GONE);
            } else {
                content.setVisibility(View.VISIBLE);
                content.setText(EmojiUtil.getExpressionString(mContext,
                        po.content, "emoji_[\\d]{0,3}"));
            }

            holder.mMainBodyLayout.findViewById(R.id.activity_layout).setVisibility(View.GONE);
            holder.mMainBodyLayout.findViewById(R.id.content_type_layout).setVisibility(View.GONE);
            holder.mMainBodyLayout.findViewById(R.id.vote_layout).setVisibility(View.GONE);
            holder.mMainBodyLayout.findViewById(R.id.red_paper_layout).setVisibility(View.GONE);
            holder.mMainBodyLayout.findViewById(R.id.goods_layout).setVisibility(View.GONE);
        } else {
            // Any other type hides the whole body and leaves only the header, counters and menu.
            holder.mMainBodyLayout.setVisibility(View.GONE);
        }

        // These listeners are set again on every bind so that each one captures the current
        // position, not the position from the row's earlier use.
        holder.mCommentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.onItemBtnClick(v, position);
            }
        });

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

        // The same view returned here is the one the list may later pass back as convertView.
        return convertView;
    }

    /**
     * Holds the row's looked-up views so a recycled row reuses them without searching again.
     */
    class ViewHolder {
        public LinearLayout mCommentLayout;

        private ImageView mOpposeIcon;

        private ImageView mSupportIcon;

        private TextView mOpposeCount;

        private TextView mSupportCount;

        private ImageView mPraiseIcon;

        public LinearLayout mOpposeLayout;

        public LinearLayout mSupportLayout;

        public LinearLayout mMoreLayout;

        public LinearLayout mPraiseLayout;

        public TextView mCommmentCount;

        public TextView mPraiseCount;

        public LinearLayout mForwardLayout;

        public LinearLayout mMainBodyLayout;

        public LinearLayout mMovingLayout;

        public RelativeLayout mMenuLayout;

        public TextView mDistanceText;

        public LinearLayout mTimeLayout;

        public Button mSendPhoto;

        public TextView mToday;

        public TextView mMonthText;

        public TextView mYearText;

        /**
         * Sums the hash codes of all the held views, so every field must be non-null before this
         * is called.
         */
        @Override
        public int hashCode() {
            return mToday.hashCode() + mMonthText.hashCode() + mYearText.hashCode()
                    + mTimeLayout.hashCode() + mMainBodyLayout.hashCode()
                    + mSendPhoto.hashCode() + mForwardLayout.hashCode()
                    + mMenuLayout.hashCode() + mDistanceText.hashCode()
                    + mPraiseCount.hashCode() + mCommmentCount.hashCode()
                    + mPraiseLayout.hashCode() + mPraiseIcon.hashCode()
                    + mSupportLayout.hashCode() + mOpposeLayout.hashCode()
                    + mSupportCount.hashCode() + mOpposeCount.hashCode()
                    + mSupportIcon.hashCode() + mOpposeIcon.hashCode()
                    + mMovingLayout.hashCode() + mCommentLayout.hashCode();
        }
    }
}
