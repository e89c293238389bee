/*
 * Shows one community post with its author, body, media grid and forwarded item, the list of users
 * who praised it and a pageable comment list, and lets the user vote, praise, collect, comment,
 * reply, forward, share or delete it. setupViews reads the launch extras, resolves a location,
 * builds the header and list, then requests the post detail, whose callback fills the header
 * through showValue; showValue in turn starts the browse-count, praise-list and comment-list
 * requests. mMoving, mCommentList and mIsReply are shared state: the actions read mMoving, the
 * adapter renders mCommentList, and mIsReply decides whether a send comments, replies or forwards.
 * After a change succeeds, broadcasts ask other screens to refresh.
 */
package com.ixdelix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.ixdelix.activity.GoodsDetailActivity;
import com.ixdelix.activity.SameCityConpusDetailsActivity;
import com.ixdelix.adapter.MovingDetailAdapter;
import com.ixdelix.entity.ActivityEntity;
import com.ixdelix.entity.Browse;
import com.ixdelix.entity.CommunityEntity;
import com.ixdelix.entity.CommunityMoving;
import com.ixdelix.entity.GoodsDetailEntity;
import com.ixdelix.entity.MapInfo;
import com.ixdelix.entity.MovingComment;
import com.ixdelix.entity.NearlyShopConpusEntity;
import com.ixdelix.entity.ParamsKey;
import com.ixdelix.entity.SupplyEntity;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.EmojiUtil;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.global.ScreenUtils;
import com.ixdelix.listener.ListViewItemListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.cynora.framework.XZImageLoader;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.util.ToolUtil;
import com.cynora.framework.view.XZToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends the emoji list base, so mListView, mCommentEdit, getData, getListData and the emoji
 * panel helpers come from there. It implements OnTouchListener so touches on the comment list can
 * close the input bar and go back to the action buttons.
 */
public class MovingDetailActivity extends EmojiBaseListActivity implements View.OnTouchListener {

    /**
     * Header row added to the top of mListView in initView; most header widgets are looked up
     * inside it, not in the activity layout.
     */
    private View mHeaderView;
    private RelativeLayout movingDetailLayout;
    private LinearLayout mBtnLayout;
    private LinearLayout mCommentMenuLayout;
    private LinearLayout mForwardBtn;
    private LinearLayout mPraiseBtn;
    private LinearLayout mShareBtn;
    private LinearLayout mCommentBtn;
    private LinearLayout mCollectionBtn;

    private ImageView mPraiseIcon;
    private ImageView mCollectionIcon;

    private TextView mPraiseUserTextView;
    private TextView mChildPraiseUserTextView;
    private Button mEmojiBtn;
    private Button sendBtn;

    private TextView mDelBtn;
    private ImageView mHeaderIcon;
    private TextView mUserNameTextView;
    private ImageView mGenderIcon;
    private TextView mAgeTextView;
    private TextView mTimeTextView;
    private LinearLayout mMainBodyLayout;
    private LinearLayout mForwardLayout;
    private LinearLayout browseLayout;
    private LinearLayout priaseLayout;
    /**
     * Send mode shared by the send button and the keyboard send action: 1 comments on the post, 2
     * replies to one comment, 3 forwards the post. Any other value, including the default 0, makes
     * a send do nothing.
     */
    private int mIsReply;
    /**
     * Id of the comment being replied to; it is only set by the reply button, and a reply is
     * refused while it is 0.
     */
    private int mParentId;
    /**
     * User id of the author being replied to; it starts empty, and a reply in mode 2 is only sent
     * when it is not empty.
     */
    private String mReplyUserId = "";

    /**
     * Row callback passed to MovingDetailAdapter; only the reply button on a comment row does
     * anything, and long presses are ignored.
     */
    private ListViewItemListener mListener = new ListViewItemListener() {
        @Override
        public void onItemBtnClick(View view, int position) {
            // Moves into reply mode: it keeps the target author and parent comment id from the
            // tapped row, swaps the action buttons for the input bar and puts the author name into
            // the hint. The position is used directly as an index into mCommentList, the same list
            // the adapter was given.
            if (view.getId() == R.id.reply) {
                mIsReply = 2;
                mReplyUserId = mCommentList.get(position).uid;
                mParentId = mCommentList.get(position).id;
                mBtnLayout.setVisibility(View.GONE);
                mCommentMenuLayout.setVisibility(View.VISIBLE);
                String userName = mCommentList.get(position).user.name;
                mCommentEdit.setHint("回复" + userName + ":");
            }
        }

        @Override
        public void onItemBtnLongClick(View view, int position) {
        }
    };

    /**
     * Created in setupViews and shared by the header avatar, the media thumbnails and the
     * forwarded-item preview.
     */
    private XZImageLoader mImageLoader;
    /**
     * The post on screen; it stays null until the detail request returns a parsed object, which is
     * why most actions return early on null.
     */
    private CommunityMoving mMoving;
    private MovingDetailAdapter mAdapter;
    /**
     * Owned by this activity and given to the adapter by reference, so clearing or appending here
     * followed by notifyDataSetChanged is how the list updates.
     */
    private List<MovingComment> mCommentList = new ArrayList<MovingComment>();
    private String communityId;
    private String mUid;
    /**
     * Side length in pixels of one square cell in the three-column media grid, set once in
     * setupViews.
     */
    private int mItemWidth;
    /**
     * Latitude and longitude as strings; empty means unknown, and the detail request only sends
     * them when both are filled.
     */
    private String mLat = "";
    private String mLng = "";
    /**
     * Location client held only while a fix is pending; the fix callback and onDestroy both stop
     * it and set it to null.
     */
    private LocationClient mLocationClient;
    /**
     * Address text from the location fix; it is only filled by that callback, so it stays null
     * when a cached location was used, and forwardDynamics passes it as it is.
     */
    private String mAddress;
    private TextView mSupportCountTv;
    private TextView mOpposeCountTv;
    private ImageView mSupportIcon;
    private ImageView mOpposeIcon;
    public LinearLayout mSupportLayout;
    public LinearLayout mOpposeLayout;
    /**
     * Keyboard send action for the comment box, doing the same mode switch as the send button so
     * either can submit.
     */
    private TextView.OnEditorActionListener mEditActionLister = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only acts while the input bar is showing; returning false otherwise leaves the
            // editor to handle the action in its default way.
            if (actionId == EditorInfo.IME_ACTION_SEND && mCommentMenuLayout.getVisibility() == View.VISIBLE) {
                // Mode 1 comments on the post itself, so the post owner's uid is the target and
                // the parent id is 0, which leaves out the parentid parameter.
                if (mIsReply == 1) {
                    dynamicsAddcomment(mMoving.uid, 0);
                } else if (mIsReply == 2) {
                    hideKeyboard();
                    // A reply needs both the target author and a non-zero parent id from the row
                    // callback; otherwise only a toast is shown and nothing is sent.
                    if (!TextUtils.isEmpty(mReplyUserId) && mParentId != 0) {
                        dynamicsAddcomment(mReplyUserId, mParentId);
                    } else {
                        XZToast toast = new XZToast(mContext, "主评论不存在!");
                    }
                } else if (mIsReply == 3) {
                    forwardDynamics();
                }
                // Returning true consumes the send action, so the keyboard does not also run its
                // default for it.
                return true;
            }
            return false;
        }
    };
    /**
     * Upper limit on the raw length of comment and forward text; longer input gets the same toast
     * as empty input.
     */
    public static final int MESSAGE_CONTENT_LEN = 5000;
    /**
     * Launch flags: when set, the screen opens straight into comment or forward mode and keeps the
     * input bar showing instead of the action buttons.
     */
    private boolean isComment = false;
    private boolean isForward = false;

    /**
     * Whether the emoji panel is open; the emoji button flips it, and focusing the edit box,
     * touching the list or a successful send sets it to false.
     */
    protected boolean mIsShowEmojiView;

    /**
     * Only sets the content view; the base class is expected to call setupViews, where the widgets
     * are wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moving_detail_view);
    }

    /**
     * Order matters: the location and uid are read first, initView must find the buttons before
     * performClick can use them, and the detail request comes last because its callback needs the
     * header views.
     */
    @Override
    public void setupViews() {
        super.setupViews();
        setTitleContent(R.drawable.back_btn, 0,
                mContext.getResources().getString(R.string.moving_detail));
        // The title bar colour is set from resources after setTitleContent so it overrides
        // whatever that call leaves.
        mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));

        // Both flags default to false when the extras are missing; if both are set, the comment
        // mode wins because it is checked first below.
        isComment = getIntent().getBooleanExtra("isComment", false);
        isForward = getIntent().getBooleanExtra("isForward", false);

        // A cached location is used as it is; only when none is stored is a fresh fix requested,
        // and that fix arrives later, after the detail request has already been sent.
        MapInfo info = Common.getCurrentLocation(mContext);
        if (info != null) {
            mLat = info.getLat();
            mLng = info.getLon();
        }
        if (info == null) {
            getLocation();
        }

        mImageLoader = new XZImageLoader(mContext);
        communityId = getIntent().getStringExtra("communityId");

        // Cell width is the screen width minus the pixel value dip2px gives for 78, split into
        // three. For example, with a 1080-wide screen and 234 for the margin, each cell is (1080 -
        // 234) / 3 = 282 pixels square.
        mItemWidth = (ScreenUtils.getScreenWidth(mContext) - FeatureFunction.dip2px(mContext, 78)) / 3;
        mUid = Common.getUid(mContext);
        initView();

        // Clicking the button through code runs the same onClick branch a tap would, which sets
        // mIsReply and shows the input bar before the post has loaded.
        if (isComment) {
            mCommentBtn.performClick();
        } else if (isForward) {
            mForwardBtn.performClick();
        }
        // false selects the full render path: the progress dialog is hidden on completion and
        // showValue fills the header.
        getCommunityDetail(false);
    }

    /**
     * Starts one location request unless one is already pending; the fix fills mLat, mLng and
     * mAddress and is saved as the current location for later screens.
     */
    private void getLocation() {
        if (mLocationClient == null) {
            mLocationClient = ToolUtil.getLocation(mContext,
                    new BDLocationListener() {

                        @Override
                        public void onReceiveLocation(BDLocation location) {
                            // A fix that arrives after the client was cleared, for example after
                            // onDestroy, is dropped here.
                            if (mLocationClient == null) {
                                return;
                            }
                            // One fix is enough, so the client is stopped and released before the
                            // values are used.
                            mLocationClient.stop();
                            mLocationClient = null;
                            mLat = String.valueOf(location.getLatitude());
                            mLng = String.valueOf(location.getLongitude());
                            mAddress = location.getAddrStr();
                            MapInfo info = new MapInfo();
                            info.setLat(String.valueOf(mLat));
                            info.setLon(String.valueOf(mLng));
                            // Saving the fix makes Common.getCurrentLocation return it next time,
                            // so later launches skip the location request.
                            Common.saveCurrentLocation(mContext, info);
                        }

                    });
        }

    }

    /**
     * Looks up the bottom bar and input widgets in the activity layout and the post widgets in an
     * inflated header, wires the clicks, and attaches the header and adapter to the list.
     */
    private void initView() {
        mForwardBtn = (LinearLayout) findViewById(R.id.forward_btn);
        mPraiseBtn = (LinearLayout) findViewById(R.id.praise_btn);
        mCommentBtn = (LinearLayout) findViewById(R.id.comment_btn);
        mCollectionBtn = (LinearLayout) findViewById(R.id.collection_btn);
        mShareBtn = (LinearLayout) findViewById(R.id.share_btn);

        // All action buttons share this activity's onClick, which dispatches on the view id.
        mForwardBtn.setOnClickListener(this);
        mPraiseBtn.setOnClickListener(this);
        mCommentBtn.setOnClickListener(this);
        mCollectionBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);

        mPraiseIcon = (ImageView) findViewById(R.id.praice_icon);
        mCollectionIcon = (ImageView) findViewById(R.id.collection_icon);

        mBtnLayout = (LinearLayout) findViewById(R.id.btn_layout);
        mCommentMenuLayout = (LinearLayout) findViewById(R.id.comment_menu_layout);
        mCommentEdit = (EditText) findViewById(R.id.comment_edit);
        mCommentEdit.setOnFocusChangeListener(sendTextFocusChangeListener);
        mCommentEdit.setOnClickListener(sendTextClickListener);

        mEmojiBtn = (Button) findViewById(R.id.emoji_btn);
        mEmojiBtn.setOnClickListener(this);
        sendBtn = (Button) findViewById(R.id.send_btn);
        sendBtn.setOnClickListener(this);
        // Inflated with no parent, so it gets its layout from the list once added as a header
        // below.
        mHeaderView = LayoutInflater.from(mContext).inflate(
                R.layout.moving_detail_header, null);
        movingDetailLayout = (RelativeLayout) mHeaderView
                .findViewById(R.id.moving_detail_layout);
        browseLayout = (LinearLayout) mHeaderView
                .findViewById(R.id.browse_layout);
        priaseLayout = (LinearLayout) mHeaderView
                .findViewById(R.id.praise_layout);

        mDelBtn = (TextView) mHeaderView.findViewById(R.id.del);
        mDelBtn.setOnClickListener(this);
        mPraiseUserTextView = (TextView) mHeaderView
                .findViewById(R.id.praise_user);
        mChildPraiseUserTextView = (TextView) mHeaderView
                .findViewById(R.id.child_praise_user);
        mHeaderIcon = (ImageView) mHeaderView.findViewById(R.id.header);
        mHeaderIcon.setOnClickListener(this);
        mUserNameTextView = (TextView) mHeaderView
                .findViewById(R.id.user_name);
        mGenderIcon = (ImageView) mHeaderView.findViewById(R.id.gender_icon);
        mAgeTextView = (TextView) mHeaderView.findViewById(R.id.age);
        mTimeTextView = (TextView) mHeaderView.findViewById(R.id.time);
        mMainBodyLayout = (LinearLayout) mHeaderView
                .findViewById(R.id.main_body_layout);
        mForwardLayout = (LinearLayout) mHeaderView
                .findViewById(R.id.forward_layout);

        mSupportLayout = (LinearLayout) mHeaderView
                .findViewById(R.id.support_layout);
        mOpposeLayout = (LinearLayout) mHeaderView
                .findViewById(R.id.oppose_layout);
        mSupportIcon = (ImageView) mHeaderView.findViewById(R.id.support_icon);
        mOpposeIcon = (ImageView) mHeaderView.findViewById(R.id.oppose_icon);
        mSupportCountTv = (TextView) mHeaderView
                .findViewById(R.id.support_count);
        mOpposeCountTv = (TextView) mHeaderView.findViewById(R.id.oppose_count);
        mSupportLayout.setOnClickListener(this);
        mOpposeLayout.setOnClickListener(this);

        // The touch listener on the list closes the input bar or restores the button bar when the
        // user touches the comments.
        mListView.setOnTouchListener(this);
        // The header is added before setAdapter, so it shows above the comment rows.
        mListView.addHeaderView(mHeaderView);
        mListView.setDivider(null);
        mListView.setHeaderDividersEnabled(false);
        // The adapter holds mCommentList itself, so updateListView only has to notify it.
        mAdapter = new MovingDetailAdapter(mCommentList, mContext, mListener);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Loads the post by communityId, adding the uid and location when known. With isRefreshPrise
     * false the result is drawn by showValue; with true the dialog is left for the praise list
     * request, and only the praise user list is reloaded after mMoving is replaced.
     */
    private void getCommunityDetail(final boolean isRefreshPrise) {
        String uid = Common.getUid(mContext);
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }
        // communityId comes from the launch extra and is sent as did; String.valueOf turns a
        // missing extra into the text "null" rather than leaving the key out.
        params.put("did", String.valueOf(communityId));
        if (!TextUtils.isEmpty(mLat) && !TextUtils.isEmpty(mLng)) {
            params.put("lat", mLat);
            params.put("lng", mLng);
        }
        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject result) {
                // On a praise refresh the dialog is not hidden here, because
                // dynamicsPraiseUserlist shows it again and hides it when its own request
                // finishes.
                if (!isRefreshPrise) {
                    hideProgressDialog();
                }
                if (!isSuccess) {
                    return;
                }
                CommunityMoving m = JSONObject.parseObject(
                        result.getString("data"), CommunityMoving.class);
                // A null parse keeps the previous mMoving, so a refresh that returns no data
                // leaves the screen on the last known post.
                if (m != null) {
                    mMoving = m;
                }
                if (isRefreshPrise) {
                    dynamicsPraiseUserlist();
                } else {
                    showValue();
                }
            }
        }, "https://www.server.example/index.php" + GlobalInterface.DYNAMICSDETAIL, params);
    }

    /**
     * Picks the vote icons from ishavevote: 1 gives the normal support and oppose icons, 0 gives
     * the grey ones, and any other value leaves the icons as they were.
     */
    private void initVoteLayoutData() {
        if (mMoving == null) {
            return;
        }
        if (mMoving.ishavevote == 1) {
            mSupportIcon.setImageResource(R.drawable.home_item_support_n);
            mOpposeIcon.setImageResource(R.drawable.home_item_oppose_n);
        } else if (mMoving.ishavevote == 0) {
            mSupportIcon.setImageResource(R.drawable.home_item_gray_support);
            mOpposeIcon.setImageResource(R.drawable.home_item_gray_oppose);
        }
    }

    /**
     * Refreshes the comment rows, building and attaching a new adapter only if none exists yet.
     */
    private void updateListView() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new MovingDetailAdapter(mCommentList, mContext,
                    mListener);
            mListView.setAdapter(mAdapter);
        }
    }

    /**
     * Fills the whole header from mMoving and starts the follow-up requests. The body block is
     * chosen by type and the forwarded preview by type when other is present, then the author row
     * is drawn.
     */
    private void showValue() {
        if (mMoving == null) {
            return;
        }
        movingDetailLayout.setVisibility(View.VISIBLE);
        priaseLayout.setVisibility(View.VISIBLE);
        // In comment or forward mode the button bar stays hidden, because the input bar was opened
        // by the simulated click in setupViews.
        if (isComment || isForward) {
            mBtnLayout.setVisibility(View.GONE);
        } else {
            mBtnLayout.setVisibility(View.VISIBLE);
        }
        // Each render records a browse and reloads the praise users; comments are only requested
        // for a logged-in user, since dynamicsCommentlist sends anyone else to the login screen.
        browserCount();
        initVoteLayoutData();
        dynamicsPraiseUserlist();
        if (!TextUtils.isEmpty(Common.getUid(mContext))) {
            dynamicsCommentlist(false);
        }
        // Sets the send mode again once the post is loaded, matching the mode the simulated click
        // chose.
        if (isComment) {
            mCommentEdit.setHint("说点什么：");
            mIsReply = 1;
        }
        if (isForward) {
            mCommentEdit.setHint("说点什么：");
            mIsReply = 3;
        }
        // Only type 0 posts show the forward button; every other type hides it.
        if (mMoving != null && mMoving.type == 0) {
            mForwardBtn.setVisibility(View.VISIBLE);
        } else {
            mForwardBtn.setVisibility(View.GONE);
        }
        // The praise and collection icons follow the server flags: 1 shows the active drawable,
        // and any other value the inactive one.
        if (mMoving.ispraise == 1) {
            mPraiseIcon.setImageResource(R.drawable.big_praise_d);
        } else {
            mPraiseIcon.setImageResource(R.drawable.big_praise_n);
        }
        if (mMoving.iscollection == 1) {
            mCollectionIcon.setImageResource(R.drawable.collection_d);
        } else {
            mCollectionIcon.setImageResource(R.drawable.collection_n);
        }
        // The delete control is only shown to the post's owner; this compares the post's uid with
        // the logged-in uid.
        if (mMoving.uid.equals(Common.getUid(mContext))) {
            mDelBtn.setVisibility(View.VISIBLE);
        } else {
            mDelBtn.setVisibility(View.GONE);
        }
        // Vote counts are only written when the server sent a vote object, and each count gets the
        // same suffix.
        if (mMoving.vote != null) {
            mSupportCountTv.setText(mMoving.vote.support + "人");
            mOpposeCountTv.setText(mMoving.vote.oppose + "人");
        }
        TextView browseCount = (TextView) mHeaderView
                .findViewById(R.id.browse_count);
        browseCount.setText("浏览" + mMoving.browseCount + "次");
        // Type 0, or type 1 with a rootid other than empty or "0", gets the full body: text, media
        // grid and the vote block. A type 1 post with no root falls through to the last else,
        // which hides the body.
        if (mMoving.type == 0 || (mMoving.type == 1 && (!TextUtils.isEmpty(mMoving.rootid)) && (!mMoving.rootid.equals("0")))) {
            mMainBodyLayout.setVisibility(View.VISIBLE);
            // Text is run through EmojiUtil with a pattern that matches "emoji_" followed by up to
            // three digits, so stored emoji codes render as images.
            if (mMoving.content != null && !mMoving.content.equals("")) {
                TextView contentTextView = (TextView) mMainBodyLayout
                        .findViewById(R.id.content);
                contentTextView.setVisibility(View.VISIBLE);
                contentTextView.setText(EmojiUtil.getExpressionString(
                        mContext, mMoving.content, "emoji_[\\d]{0,3}"));
            }
            //如果图片或视频存在的话再显示出来
            if (mMoving.picList != null && mMoving.picList.size() > 0) {
                // The grid is rebuilt from scratch: old rows are removed first, so a repeated call
                // rebuilds the grid rather than adding more rows.
                LinearLayout picLayout = (LinearLayout) mMainBodyLayout
                        .findViewById(R.id.content_type_layout);
                if (picLayout.getChildCount() > 0) {
                    picLayout.removeAllViews();
                }
                picLayout.setVisibility(View.VISIBLE);
                // Rows are the picture count divided by three, rounded up. For 7 items, 7 % 3 = 1,
                // so 7 / 3 + 1 = 3 rows; for 6 items, 6 / 3 = 2 rows.
                int line = mMoving.picList.size() % 3 == 0 ? mMoving.picList
                        .size() / 3 : (mMoving.picList.size() / 3 + 1);
                int padding = FeatureFunction.dip2px(mContext, 2);
                // Each row is a horizontal LinearLayout that fills the width and wraps its height,
                // holding up to three square cells.
                for (int i = 0; i < line; i++) {
                    LinearLayout linear = new LinearLayout(mContext);
                    linear.setOrientation(LinearLayout.HORIZONTAL);
                    linear.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                    for (int j = 0; j < 3; j++) {
                        // pos maps row i and column j to a list index. With 7 items the third row
                        // (i = 2) gives positions 6, 7 and 8, and only 6 is below the size, so
                        // that row holds one cell.
                        final int pos = i * 3 + j;
                        if (pos < mMoving.picList.size()) {
                            View itemView = LayoutInflater.from(mContext)
                                    .inflate(R.layout.picture_item, null);
                            // Cells take the square width computed in setupViews, with a 2 dp
                            // padding from dip2px on every side.
                            itemView.setLayoutParams(new LinearLayout.LayoutParams(
                                    mItemWidth, mItemWidth));
                            itemView.setPadding(padding, padding, padding, padding);
                            // Long presses on a cell are consumed and do nothing.
                            itemView.setOnLongClickListener(new View.OnLongClickListener() {

                                @Override
                                public boolean onLongClick(View v) {
                                    return true;
                                }
                            });
                            // pos is final, so each cell's click reads its own entry; the file
                            // extension picks how the item opens.
                            itemView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    String media = mMoving.picList.get(pos).smallUrl;
                                    if (!TextUtils.isEmpty(media) && media.endsWith(".mp4")) {
                                        Intent intent = new Intent(
                                                Intent.ACTION_VIEW);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("oneshot", 0);
                                        intent.putExtra("configchange", 0);

                                        Uri uri = Uri.parse(media);
                                        intent.setDataAndType(uri, "video/*");
                                        mContext.startActivity(intent);
                                    } else if (!TextUtils.isEmpty(media) && media.endsWith(".mp3")) {
                                        Intent intent = new Intent(
                                                Intent.ACTION_VIEW);
                                        Uri uri = Uri.parse(media);
                                        intent.setDataAndType(uri, "audio/*");
                                        mContext.startActivity(intent);

                                    } else {
                                        // Anything else opens the image viewer with the whole list
                                        // and the tapped position, so the user can page through
                                        // from there.
                                        Intent intent = new Intent(
                                                mContext,
                                                ShowMultiImageActivity.class);
                                        intent.putExtra("picList",
                                                (Serializable) mMoving.picList);
                                        intent.putExtra("hide", 1);
                                        intent.putExtra("pos", pos);
                                        mContext.startActivity(intent);
                                    }
                                }
                            });
                            ImageView imageView = (ImageView) itemView
                                    .findViewById(R.id.pic);
                            Button videoIcon = (Button) itemView.findViewById(R.id.video_icon);
                            // The thumbnail follows the same extension rule as the click: video
                            // gets the placeholder with the play icon, audio gets the music
                            // drawable, other URLs are loaded as images, and an empty URL shows
                            // the placeholder.
                            String media = mMoving.picList.get(pos).smallUrl;
                            if (!TextUtils.isEmpty(media)) {
                                if (media.endsWith(".mp4")) {
                                    imageView.setImageResource(R.drawable.normal);
                                    videoIcon.setVisibility(View.VISIBLE);
                                } else if (media.endsWith(".mp3")) {
                                    videoIcon.setVisibility(View.GONE);
                                    imageView.setImageResource(com.ixdelix.R.drawable.selector_home_item_music);

                                } else {
                                    videoIcon.setVisibility(View.GONE);
                                    mImageLoader.loadImage(mContext, imageView, media);
                                }
                            } else {
                                imageView.setImageResource(R.drawable.normal);
                                videoIcon.setVisibility(View.GONE);
                            }

                            linear.addView(itemView);
                        }
                    }
                    picLayout.addView(linear);
                }
            } else {
                LinearLayout picLayout = (LinearLayout) mMainBodyLayout.findViewById(R.id.content_type_layout);
                picLayout.setVisibility(View.GONE);
            }
            // With isvote 0 every extra block is hidden; otherwise only the vote block is shown.
            // Activity, red packet and goods blocks stay hidden for these types either way.
            if (mMoving.isvote == 0) {
                mMainBodyLayout.findViewById(R.id.activity_layout).setVisibility(View.GONE);
                mMainBodyLayout.findViewById(R.id.vote_layout).setVisibility(View.GONE);
                mMainBodyLayout.findViewById(R.id.red_paper_layout).setVisibility(View.GONE);
                mMainBodyLayout.findViewById(R.id.goods_layout).setVisibility(View.GONE);
            } else {
                mMainBodyLayout.findViewById(R.id.activity_layout).setVisibility(View.GONE);
                mMainBodyLayout.findViewById(R.id.vote_layout).setVisibility(View.VISIBLE);
                mMainBodyLayout.findViewById(R.id.red_paper_layout).setVisibility(View.GONE);
                mMainBodyLayout.findViewById(R.id.goods_layout).setVisibility(View.GONE);
            }
        } else if (mMoving.type == 2) {
            // Type 2 shows only the text, or hides it when empty, and hides every other body
            // block.
            mMainBodyLayout.setVisibility(View.VISIBLE);
            TextView content = (TextView) mMainBodyLayout
                    .findViewById(R.id.content);
            if (mMoving.content != null && !mMoving.content.equals("")) {

                content.setVisibility(View.VISIBLE);
                content.setText(EmojiUtil.getExpressionString(mContext,
                        mMoving.content, "emoji_[\\d]{0,3}"));
            } else {
                content.setVisibility(View.GONE);
            }
            mMainBodyLayout.findViewById(R.id.activity_layout).setVisibility(
                    View.GONE);
            mMainBodyLayout.findViewById(R.id.content_type_layout).setVisibility(
                    View.GONE);
            mMainBodyLayout.findViewById(R.id.vote_layout).setVisibility(
                    View.GONE);
            mMainBodyLayout.findViewById(R.id.red_paper_layout).setVisibility(
                    View.GONE);
            mMainBodyLayout.findViewById(R.id.goods_layout).setVisibility(
                    View.GONE);
        } else if (mMoving.type == 3) {
            // Type 3 works like type 2 but does not touch the goods block, so that block keeps
            // whatever visibility the layout gave it.
            mMainBodyLayout.setVisibility(View.VISIBLE);
            TextView content = (TextView) mMainBodyLayout
                    .findViewById(R.id.content);
            if (!TextUtils.isEmpty(mMoving.content)) {
                content.setVisibility(View.VISIBLE);
                content.setText(EmojiUtil.getExpressionString(mContext,
                        mMoving.content, "emoji_[\\d]{0,3}"));
            } else {
                content.setVisibility(View.GONE);
            }
            mMainBodyLayout.findViewById(R.id.red_paper_layout).setVisibility(
                    View.GONE);
            mMainBodyLayout.findViewById(R.id.activity_layout)
                    .setVisibility(View.GONE);
            mMainBodyLayout.findViewById(R.id.content_type_layout)
                    .setVisibility(View.GONE);
            mMainBodyLayout.findViewById(R.id.vote_layout).setVisibility(
                    View.GONE);
        } else if (mMoving.type == 4) {
            // Type 4 shows the goods block with the post content as the goods name and hides the
            // plain text and the other blocks.
            mMainBodyLayout.setVisibility(View.VISIBLE);
            LinearLayout goods_layout = (LinearLayout) mMainBodyLayout
                    .findViewById(R.id.goods_layout);
            goods_layout.setVisibility(View.VISIBLE);
            TextView goods_name = (TextView) mMainBodyLayout
                    .findViewById(R.id.goods_name);
            goods_name.setText(mMoving.content);
            mMainBodyLayout.findViewById(R.id.red_paper_layout).setVisibility(
                    View.GONE);
            mMainBodyLayout.findViewById(R.id.content).setVisibility(View.GONE);
            mMainBodyLayout.findViewById(R.id.activity_layout)
                    .setVisibility(View.GONE);
            mMainBodyLayout.findViewById(R.id.content_type_layout)
                    .setVisibility(View.GONE);
            mMainBodyLayout.findViewById(R.id.vote_layout).setVisibility(
                    View.GONE);
        } else if (mMoving.type == 5) {
            // Type 5 shows only the text, or hides it when empty, like type 2.
            mMainBodyLayout.setVisibility(View.VISIBLE);
            TextView content = (TextView) mMainBodyLayout
                    .findViewById(R.id.content);
            if (mMoving.content != null && !mMoving.content.equals("")) {
                content.setVisibility(View.VISIBLE);
                content.setText(EmojiUtil.getExpressionString(mContext,
                        mMoving.content, "emoji_[\\d]{0,3}"));
            } else {
                content.setVisibility(View.GONE);
            }
            mMainBodyLayout.findViewById(R.id.activity_layout).setVisibility(
                    View.GONE);
            mMainBodyLayout.findViewById(R.id.content_type_layout).setVisibility(
                    View.GONE);
            mMainBodyLayout.findViewById(R.id.vote_layout).setVisibility(
                    View.GONE);
            mMainBodyLayout.findViewById(R.id.red_paper_layout).setVisibility(
                    View.GONE);
            mMainBodyLayout.findViewById(R.id.goods_layout).setVisibility(
                    View.GONE);
        } else if (mMoving.type == 6) {
            // Type 6 shows the red packet block; its inner layout gets a click listener with an
            // empty body, so taps on it do nothing.
            mMainBodyLayout.setVisibility(View.VISIBLE);
            mMainBodyLayout.findViewById(R.id.red_paper_layout).setVisibility(
                    View.VISIBLE);
            RelativeLayout redLayout = (RelativeLayout) mMainBodyLayout
                    .findViewById(R.id.red_layout);
            // The listener consumes taps on the red packet area without acting on them.
            redLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            mMainBodyLayout.findViewById(R.id.content).setVisibility(View.GONE);
            mMainBodyLayout.findViewById(R.id.activity_layout)
                    .setVisibility(View.GONE);
            mMainBodyLayout.findViewById(R.id.content_type_layout)
                    .setVisibility(View.GONE);
            mMainBodyLayout.findViewById(R.id.vote_layout).setVisibility(
                    View.GONE);
            mMainBodyLayout.findViewById(R.id.goods_layout).setVisibility(
                    View.GONE);
        } else if (mMoving.type == 7) {
            // Type 7 shows only the text, or hides it when empty, like type 2.
            mMainBodyLayout.setVisibility(View.VISIBLE);
            TextView content = (TextView) mMainBodyLayout
                    .findViewById(R.id.content);
            if (mMoving.content != null && !mMoving.content.equals("")) {
                content.setVisibility(View.VISIBLE);
                content.setText(EmojiUtil.getExpressionString(mContext,
                        mMoving.content, "emoji_[\\d]{0,3}"));
            } else {
                content.setVisibility(View.GONE);
            }
            mMainBodyLayout.findViewById(R.id.activity_layout).setVisibility(
                    View.GONE);
            mMainBodyLayout.findViewById(R.id.content_type_layout).setVisibility(
                    View.GONE);
            mMainBodyLayout.findViewById(R.id.vote_layout).setVisibility(
                    View.GONE);
            mMainBodyLayout.findViewById(R.id.red_paper_layout).setVisibility(
                    View.GONE);
            mMainBodyLayout.findViewById(R.id.goods_layout).setVisibility(
                    View.GONE);
        } else {
            // Any type not handled above hides the whole body.
            mMainBodyLayout.setVisibility(View.GONE);
        }
        // other holds the forwarded item as JSON; its shape depends on type, so each branch parses
        // it into a different entity and opens a different detail screen on tap.
        if (mMoving.other != null) {
            if (mMoving.type == 1) {
                // A type 1 post forwards another post, parsed as CommunityMoving; the preview
                // shows its text and its first picture, or the author's avatar when there are no
                // pictures.
                CommunityMoving m = JSONObject.parseObject(mMoving.other.toString(), CommunityMoving.class);
                //转发的动态内容为空时，整个信息隐藏掉
                if (m.content != null || m.picList != null) {
                    // The preview is shown when the forwarded item has text or a picture list,
                    // even an empty one; when both are null it is hidden.
                    mForwardLayout.setVisibility(View.VISIBLE);
                    LinearLayout img_layout = (LinearLayout) mForwardLayout
                            .findViewById(R.id.content_type_layout);
                    img_layout.setVisibility(View.GONE);
                    if (m != null) {
                        TextView content = (TextView) mForwardLayout
                                .findViewById(R.id.content);
                        content.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(m.content)) {
                            content.setText(EmojiUtil.getExpressionString(
                                    mContext, m.content, "emoji_[\\d]{0,3}"));
                        }
                        TextView markTextView = (TextView) mForwardLayout
                                .findViewById(R.id.reward_mark);
                        markTextView.setVisibility(View.GONE);
                        ImageView image = (ImageView) mForwardLayout
                                .findViewById(R.id.zhuanfa_imageView);
                        image.setVisibility(View.VISIBLE);
                        if (m.picList != null && m.picList.size() > 0) {
                            mImageLoader.loadImage(mContext, image,
                                    m.picList.get(0).smallUrl);
                        } else {
                            if (m.user != null) {
                                if (!TextUtils.isEmpty(m.user.head)) {
                                    mImageLoader.loadImage(mContext, image, m.user.head);
                                }
                            }
                        }
                        // other is parsed again inside the click, so the screen opened always uses
                        // the post's current data.
                        mForwardLayout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                CommunityMoving m = JSONObject.parseObject(
                                        mMoving.other.toString(),
                                        CommunityMoving.class);
                                Intent intent = new Intent();
                                // Opens this same activity for the forwarded post, passing its id
                                // as communityId, which setupViews reads to load it.
                                intent.setClass(mContext, MovingDetailActivity.class);
                                intent.putExtra("moving", m);
                                intent.putExtra("communityId", m.id);
                                mContext.startActivity(intent);
                            }
                        });
                    } else {
                        mForwardLayout.setVisibility(View.GONE);
                    }
                } else {
                    mForwardLayout.setVisibility(View.GONE);
                }
            } else if (mMoving.type == 2) { //活动转发
                // A type 2 post forwards an activity; the preview uses its content and first
                // picture, else the author avatar, and a tap opens the activity detail screen by
                // id.
                ActivityEntity m = JSONObject.parseObject(mMoving.other.toString(), ActivityEntity.class);
                if (m.content != null || m.picture != null) {
                    mForwardLayout.setVisibility(View.VISIBLE);
                    LinearLayout img_layout = (LinearLayout) mForwardLayout
                            .findViewById(R.id.content_type_layout);
                    img_layout.setVisibility(View.GONE);
                    if (m != null) {
                        TextView content = (TextView) mForwardLayout
                                .findViewById(R.id.content);
                        content.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(m.content)) {
                            content.setText(EmojiUtil.getExpressionString(
                                    mContext, m.content, "emoji_[\\d]{0,3}"));
                        }
                        TextView markTextView = (TextView) mForwardLayout
                                .findViewById(R.id.reward_mark);
                        markTextView.setVisibility(View.GONE);
                        ImageView image = (ImageView) mForwardLayout
                                .findViewById(R.id.zhuanfa_imageView);
                        image.setVisibility(View.VISIBLE);
                        if (m.picture != null && m.picture.size() > 0) {
                            mImageLoader.loadImage(mContext, image,
                                    m.picture.get(0).smallUrl);
                        } else {
                            if (m.user != null) {
                                if (!TextUtils.isEmpty(m.user.head)) {
                                    mImageLoader.loadImage(mContext, image, m.user.head);
                                }
                            }
                        }
                        mForwardLayout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ActivityEntity m = JSONObject.parseObject(
                                        mMoving.other.toString(),
                                        ActivityEntity.class);
                                Intent intent = new Intent();
                                intent.setClass(mContext, ActivityFirstDetailActivity.class);
                                intent.putExtra("activityId", m.id);
                                startActivity(intent);
                            }
                        });
                    } else {
                        mForwardLayout.setVisibility(View.GONE);
                    }
                } else {
                    mForwardLayout.setVisibility(View.GONE);
                }
            } else if (mMoving.type == 3) {
                // A type 3 post forwards goods; the preview shows its description and logo, and is
                // hidden when the description is null and the logo is empty.
                GoodsDetailEntity goodsDetailEntity = JSONObject.parseObject(mMoving.other.toString(), GoodsDetailEntity.class);
                if (goodsDetailEntity.description != null
                        || !TextUtils.isEmpty(goodsDetailEntity.logo)) {
                    mForwardLayout.setVisibility(View.VISIBLE);
                    LinearLayout img_layout = (LinearLayout) mForwardLayout
                            .findViewById(R.id.content_type_layout);
                    img_layout.setVisibility(View.GONE);
                    if (goodsDetailEntity != null) {
                        TextView content = (TextView) mForwardLayout
                                .findViewById(R.id.content);
                        content.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(goodsDetailEntity.description)) {
                            content.setText(EmojiUtil.getExpressionString(
                                    mContext, goodsDetailEntity.description, "emoji_[\\d]{0,3}"));
                        }
                        ImageView image = (ImageView) mForwardLayout.findViewById(R.id.zhuanfa_imageView);
                        TextView markTextView = (TextView) mForwardLayout.findViewById(R.id.reward_mark);
                        image.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(goodsDetailEntity.logo)) {
                            mImageLoader.loadImage(mContext, image, goodsDetailEntity.logo);
                        }
                        // The reward mark shows for isreward 1 and hides for 0; other values leave
                        // it as it was.
                        if (goodsDetailEntity.isreward == 0) {

                            markTextView.setVisibility(View.GONE);
                        } else if (goodsDetailEntity.isreward == 1) {
                            markTextView.setVisibility(View.VISIBLE);
                        }
                        // The goods id goes to GoodsDetailActivity as a string under goodsId.
                        mForwardLayout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String goodsId = "";
                                GoodsDetailEntity m = JSONObject.parseObject(mMoving.other.toString(), GoodsDetailEntity.class);
                                goodsId = String.valueOf(m.id);

                                Intent intent = new Intent();
                                intent.putExtra("goodsId", goodsId);
                                intent.setClass(mContext,
                                        GoodsDetailActivity.class);
                                startActivity(intent);
                            }
                        });
                    } else {
                        mForwardLayout.setVisibility(View.GONE);
                    }
                } else {
                    mForwardLayout.setVisibility(View.GONE);
                }
            } else if (mMoving.type == 4) {  // 不处理
            } else if (mMoving.type == 5) {
                // A type 5 post forwards a supply item; the preview uses its content and first
                // picture, else the author avatar, and a tap passes its id and its own type to
                // SupplyDetailActivity.
                SupplyEntity m = JSONObject.parseObject(mMoving.other.toString(), SupplyEntity.class);
                if (m.content != null || m.picList != null) {
                    mForwardLayout.setVisibility(View.VISIBLE);
                    LinearLayout img_layout = (LinearLayout) mForwardLayout
                            .findViewById(R.id.content_type_layout);
                    img_layout.setVisibility(View.GONE);
                    if (m != null) {
                        TextView content = (TextView) mForwardLayout
                                .findViewById(R.id.content);
                        content.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(m.content)) {
                            content.setText(EmojiUtil.getExpressionString(
                                    mContext, m.content, "emoji_[\\d]{0,3}"));
                        }

                        TextView markTextView = (TextView) mForwardLayout
                                .findViewById(R.id.reward_mark);
                        markTextView.setVisibility(View.GONE);
                        ImageView image = (ImageView) mForwardLayout
                                .findViewById(R.id.zhuanfa_imageView);
                        image.setVisibility(View.VISIBLE);
                        if (m.picList != null && m.picList.size() > 0) {
                            mImageLoader.loadImage(mContext, image,
                                    m.picList.get(0).smallUrl);
                        } else {
                            if (m.user != null) {
                                if (!TextUtils.isEmpty(m.user.head)) {
                                    mImageLoader.loadImage(mContext, image, m.user.head);
                                }
                            }
                        }
                        mForwardLayout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(mContext, SupplyDetailActivity.class);
                                SupplyEntity m = JSONObject.parseObject(mMoving.other.toString(), SupplyEntity.class);
                                intent.putExtra("supplyId", m.id);
                                intent.putExtra("type", m.type);
                                startActivity(intent);
                            }
                        });
                    } else {
                        mForwardLayout.setVisibility(View.GONE);
                    }
                } else {
                    mForwardLayout.setVisibility(View.GONE);
                }
            } else if (mMoving.type == 6) {   // 不处理
            } else if (mMoving.type == 7) {
                // A type 7 post forwards a shop coupon; it is shown when there is content or a
                // non-empty image.
                NearlyShopConpusEntity m = JSONObject.parseObject(mMoving.other.toString(), NearlyShopConpusEntity.class);
                if (m.content != null || !TextUtils.isEmpty(m.image)) {
                    mForwardLayout.setVisibility(View.VISIBLE);
                    LinearLayout img_layout = (LinearLayout) mForwardLayout
                            .findViewById(R.id.content_type_layout);
                    img_layout.setVisibility(View.GONE);
                    if (m != null) {
                        TextView content = (TextView) mForwardLayout
                                .findViewById(R.id.content);
                        content.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(m.content)) {
                            content.setText(EmojiUtil.getExpressionString(
                                    mContext, m.content, "emoji_[\\d]{0,3}"));
                        } else {
                            // Empty coupon content clears the text, so no text from an earlier
                            // render is left in the preview.
                            content.setText("");
                        }

                        TextView markTextView = (TextView) mForwardLayout
                                .findViewById(R.id.reward_mark);
                        markTextView.setVisibility(View.GONE);
                        ImageView image = (ImageView) mForwardLayout
                                .findViewById(R.id.zhuanfa_imageView);
                        image.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(m.image)) {
                            mImageLoader.loadImage(mContext, image, m.image);
                        }
                        mForwardLayout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                NearlyShopConpusEntity shopConpusEntity = JSONObject.parseObject(mMoving.other.toString(), NearlyShopConpusEntity.class);
                                Intent intent = new Intent();
                                // The parsed coupon entity itself is put in the intent, with a
                                // flag telling the coupon screen to fetch by id.
                                intent.putExtra("shopConpus", shopConpusEntity);
                                intent.putExtra("isGetConpusById", true);
                                intent.setClass(mContext,
                                        SameCityConpusDetailsActivity.class);
                                startActivity(intent);
                            }
                        });
                    } else {
                        mForwardLayout.setVisibility(View.GONE);
                    }
                } else {
                    mForwardLayout.setVisibility(View.GONE);
                }
            } else {
                // Types without a branch above, and any post with no other object, hide the
                // preview. Types 4 and 6 above leave it as it was.
                mForwardLayout.setVisibility(View.GONE);
            }
        } else {
            mForwardLayout.setVisibility(View.GONE);
        }
        // The author row is only filled when the post carries a user; an empty head URL falls back
        // to the default avatar.
        if (mMoving.user != null) {
            if (!TextUtils.isEmpty(mMoving.user.head)) {
                mImageLoader.loadImage(mContext, mHeaderIcon,
                        mMoving.user.head);
            } else {
                mHeaderIcon.setImageResource(R.drawable.contact_default_header);
            }

            mUserNameTextView.setText(mMoving.user.name);
            // The birthday is formatted with the pattern yyyy/MM/dd before dateToAge turns it into
            // an age, which is then followed by a suffix.
            mAgeTextView.setText(FeatureFunction.dateToAge(FeatureFunction
                    .formartTime(mMoving.user.birthday, "yyyy/MM/dd")) + "岁  ");
            // createtime is in seconds and Date wants milliseconds, hence the multiply by 1000L;
            // the long literal keeps the product from overflowing int arithmetic.
            Date createtime = new Date(mMoving.createtime * 1000L);
            String timeStr = FeatureFunction.calculaterReleasedTime(mContext,
                    createtime);
            // When the server sent a distance, it is joined to the time text with " | ".
            if (!TextUtils.isEmpty(mMoving.distance)) {
                timeStr += " | " + FeatureFunction.convertDistance(mMoving.distance);
            }
            mTimeTextView.setText(timeStr);
            // The two known gender values pick the female or male icon, and any other non-empty
            // value also gets the male icon; an empty gender leaves the icon unchanged.
            if (!TextUtils.isEmpty(mMoving.user.gender)) {
                if (mMoving.user.gender.equals("女")) {
                    mGenderIcon.setImageResource(R.drawable.female);
                } else if (mMoving.user.gender.equals("男")) {
                    mGenderIcon.setImageResource(R.drawable.male);
                } else {
                    mGenderIcon.setImageResource(R.drawable.male);
                }
            }
        }
    }

    /**
     * Central click handler for the title bar, header and bottom bar. The base handler runs first,
     * and the keyboard is hidden before any action.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        switch (v.getId()) {
            // The left title button closes the screen.
            case R.id.leftlayout:
                finish();
                break;
            // Tapping the avatar opens the author's profile with their uid and user object, or the
            // login screen when nobody is logged in.
            case R.id.header:
                if (mMoving == null) {
                    return;
                }
                if (TextUtils.isEmpty(Common.getUid(mContext))) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(mContext, OtherUserInfoActivity.class);
                    intent.putExtra("fuid", mMoving.uid);
                    intent.putExtra("user", mMoving.user);
                    startActivity(intent);
                }
                break;
            // The support layout sends team 1 and the oppose layout team 2.
            case R.id.support_layout:
                dynamicsVote(1);
                break;

            case R.id.oppose_layout:
                dynamicsVote(2);
                break;
            // Forward mode swaps the button bar for the input bar; when launched for forwarding,
            // the edit box is also made focusable in touch mode.
            case R.id.forward_btn:
                mIsReply = 3;
                mBtnLayout.setVisibility(View.GONE);
                mCommentMenuLayout.setVisibility(View.VISIBLE);
                if (isForward) {
                    mCommentEdit.findFocus();
                    mCommentEdit.setFocusable(true);
                    mCommentEdit.setFocusableInTouchMode(true);
                }
                mCommentEdit.setHint("说点什么：");
                break;
            // Praise and collection each send an action that depends on the post's current flag;
            // see their methods.
            case R.id.praise_btn:
                praiseMoving();
                break;
            case R.id.share_btn:
                shareAll();
                break;
            // Comment mode works like forward mode but sets mIsReply to 1.
            case R.id.comment_btn:
                mIsReply = 1;
                mBtnLayout.setVisibility(View.GONE);
                mCommentMenuLayout.setVisibility(View.VISIBLE);
                if (isComment) {
                    mCommentEdit.findFocus();
                    mCommentEdit.setFocusable(true);
                    mCommentEdit.setFocusableInTouchMode(true);
                }
                mCommentEdit.setHint("说点什么：");
                break;
            case R.id.del:
                delDynamics();
                break;
            case R.id.collection_btn:
                collection();
                break;
            // Flips the emoji panel each time and keeps mIsShowEmojiView in step with it.
            case R.id.emoji_btn:
                if (mIsShowEmojiView) {
                    mIsShowEmojiView = false;
                    hideEmojiGridView();
                } else {
                    mIsShowEmojiView = true;
                    // 显示表情GridView
                    showEmojiGridView();
                }
                break;
            // Same mode dispatch as the keyboard send action; for mode 1 a null post passes a null
            // target, and dynamicsAddcomment then returns because mMoving is null.
            case R.id.send_btn:
                if (mIsReply == 1) {
                    dynamicsAddcomment(mMoving != null ? mMoving.uid : null, 0);
                } else if (mIsReply == 2) {
                    hideKeyboard();
                    if (!TextUtils.isEmpty(mReplyUserId) && mParentId != 0) {
                        dynamicsAddcomment(mReplyUserId, mParentId);
                    } else {
                        XZToast toast = new XZToast(mContext, "主评论不存在!");
                    }

                } else if (mIsReply == 3) {
                    hideKeyboard();
                    forwardDynamics();
                }
                break;
        }
    }

    /**
     * Pull to refresh reloads the first page and clears old rows; pulling up appends the next
     * page.
     */
    @Override
    protected void onRefreshStateChanged(int refreshState, PullToRefreshBase refreshView) {
        super.onRefreshStateChanged(refreshState, refreshView);
        // 1: 刷新, 2: 加载更多
        if (refreshState == 1) {
            dynamicsCommentlist(false);
        } else if (refreshState == 2) {
            dynamicsCommentlist(true);
        }
    }

    /**
     * Sends the user to the login screen; the vote request uses it when there is no uid.
     */
    public void jumpLogin() {
        Intent intent = new Intent();
        intent.setClass(mContext, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * 支持/反对投票
     */
    private void dynamicsVote(final int team) {
        // Voting needs a logged-in user; otherwise the login screen opens and nothing is sent.
        String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            jumpLogin();
            return;
        }
        // Reads mMoving.id directly, so a vote can only be sent once the post has loaded.
        String did = mMoving.id;
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("did", String.valueOf(did));
        // team is 1 for support and 2 for oppose, as chosen in onClick.
        params.put("team", String.valueOf(team));
        getData(new CallBack<JSONObject>() {

            @Override
            public void onComplete(boolean isSuccess, JSONObject result) {
                hideProgressDialog();
                if (!isSuccess) {
                    return;
                }
                Log.e("vote", result.toString());
                // The response holds the new totals; they replace the local counts and ishavevote
                // is set to 1, so initVoteLayoutData switches to the normal icons.
                JSONObject data = result.getJSONObject("data");
                int oppose = data.getIntValue("oppose");
                int support = data.getIntValue("support");
                mMoving.ishavevote = 1;
                mMoving.vote.oppose = oppose;
                mMoving.vote.support = support;
                initVoteLayoutData();
                mSupportCountTv.setText(support + "人");
                mOpposeCountTv.setText(oppose + "人");
                // Two refresh broadcasts let the post lists elsewhere pick up the new counts.
                sendBroadcast(new Intent(
                        "com.xizuelife.intent.action.refresh.moving.list"));
                sendBroadcast(new Intent(
                        "com.lovelife.intent.action.refresh.my.moving.list"));
            }

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                XZToast toast = new XZToast(mContext, error.errorMsg);
            }
        }, "https://www.server.example/index.php" + GlobalInterface.DYNAMICSVOTE, params);

    }

    /**
     * Shares fixed text and links from string resources; nothing from the post is included, but a
     * post must have loaded first.
     */
    private void shareAll() {
        if (mMoving == null) {
            return;
        }
        shareContent(
                mContext.getResources().getString(R.string.share_title),
                mContext.getResources().getString(R.string.share_url),
                mContext.getResources().getString(R.string.share_content),
                mContext.getResources().getString(
                        R.string.share_download_url), 0, "", "", "");
    }

    /**
     * Records one view of the post and shows the count the server returns. It skips when the post
     * id is empty or "0", and sends the uid only when logged in.
     */
    private void browserCount() {
        if (mMoving == null || mMoving.equals("")) {
            return;
        }
        String did = mMoving.id;
        if (TextUtils.isEmpty(did) || did.equals("0")) {
            return;
        }
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("did", String.valueOf(did));
        String uid = Common.getUid(mContext);
        if (!TextUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject result) {
                hideProgressDialog();
                if (!isSuccess) {
                    return;
                }
                // The returned Browse object fills the view counter and is broadcast, with the
                // post, to screens that show browse counts; a second broadcast refreshes goods
                // collections.
                Browse data = JSONObject.parseObject(
                        result.getString("data"), Browse.class);
                TextView browseCount = (TextView) mHeaderView
                        .findViewById(R.id.browse_count);
                browseCount.setText("浏览" + data.browseCount + "次");
                Intent intent = new Intent(
                        "com.xizuelife.intent.action.refresh.browse.count");
                intent.putExtra("browse", data);
                intent.putExtra("moving", mMoving);
                sendBroadcast(intent);
                sendBroadcast(new Intent(
                        "com.lovelife.intent.action.REFRESH_GOODS_COLLECTION"));
            }
        }, "https://www.server.example/index.php" + GlobalInterface.DYNAMICSBROWSE, params);
    }

    /**
     * Loads the users who praised the post and shows their names in two text views. A missing
     * login opens the login screen, and an empty or "0" post id skips the request.
     */
    private void dynamicsPraiseUserlist() {
        final String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }
        if (mMoving == null || mMoving.equals("")) {
            return;
        }
        String did = mMoving.id;
        if (TextUtils.isEmpty(did) || did.equals("0")) {
            return;
        }
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("did", String.valueOf(did));
        if (!TextUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject result) {
                hideProgressDialog();
                if (!isSuccess) {
                    return;
                }
                // Names are joined with commas and no comma after the last, for example
                // "aaaa,bbbb,cccc".
                List<User> data = JSONObject.parseArray(
                        result.getString("data"), User.class);
                if (data != null && data.size() > 0) {
                    String userNames = "";
                    for (int i = 0; i < data.size(); i++) {
                        if (i != data.size() - 1) {
                            userNames += data.get(i).name + ",";
                        } else {
                            userNames += data.get(i).name;
                        }
                    }
                    if (!TextUtils.isEmpty(userNames)) {
                        try {
                            // Long lists are split across two views at index 19. For a
                            // 24-character string the first view gets characters 0 to 18 and the
                            // second gets 19 to 23; strings shorter than 20 go wholly into the
                            // first view and the second is cleared.
                            if (userNames.length() >= 20) {
                                mPraiseUserTextView.setText(userNames.subSequence(0, 19));
                                mChildPraiseUserTextView.setText(userNames.substring(19));
                            } else {
                                mPraiseUserTextView.setText(userNames);
                                mChildPraiseUserTextView.setText("");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    mPraiseUserTextView.setText("");
                    mChildPraiseUserTextView.setText("");
                }
            }
        }, "https://www.server.example/index.php" + GlobalInterface.DYNAMICSPRAISEUSERLIST, params);
    }

    /**
     * Deletes the post for a logged-in user; on success it shows a toast, broadcasts list
     * refreshes and closes this screen.
     */
    private void delDynamics() {
        final String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }
        if (mMoving == null || mMoving.equals("")) {
            return;
        }
        String did = mMoving.id;
        if (TextUtils.isEmpty(did) || did.equals("0")) {
            return;
        }
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("did", String.valueOf(did));
        if (!TextUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject result) {
                hideProgressDialog();
                if (!isSuccess) {
                    return;
                }
                XZToast toast = new XZToast(mContext, "删除成功");
                sendBroadcast(new Intent(
                        "com.xizuelife.intent.action.refresh.moving.list"));
                sendBroadcast(new Intent(
                        "com.lovelife.intent.action.refresh.my.moving.list"));
                // The screen is closed only after a successful delete; a failed request leaves it
                // open.
                finish();
            }
        }, "https://www.server.example/index.php" + GlobalInterface.DELETEDYNAMICS, params);
    }

    /**
     * Loads comments into mCommentList. getListData gets the load-more flag, and on success a
     * refresh clears the list before adding, while load more appends. A null data array adds
     * nothing but still refreshes the view.
     */
    private void dynamicsCommentlist(final boolean isLoadMore) {
        String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }
        if (mMoving == null || mMoving.equals("")) {
            return;
        }
        String did = mMoving.id;
        if (TextUtils.isEmpty(did) || did.equals("0")) {
            return;
        }
        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("did", String.valueOf(did));
        if (!TextUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }
        getListData(isLoadMore, new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject result) {
                hideProgressDialog();
                if (!isSuccess) {
                    return;
                }
                List<MovingComment> data = JSONObject.parseArray(
                        result.getString("data"), MovingComment.class);
                // Clearing only on refresh keeps earlier pages when more are loaded.
                if (!isLoadMore) {
                    if (mCommentList != null && mCommentList.size() > 0) {
                        mCommentList.clear();
                    }
                }
                if (data != null) {
                    mCommentList.addAll(data);
                }
                updateListView();
            }
        }, "https://www.server.example/index.php" + GlobalInterface.DYNAMICSCOMMENTLIST, params);
    }

    /**
     * Toggles praise for a logged-in user on a loaded post. The action sent is 1 when the post is
     * praised and 0 when it is not.
     */
    private void praiseMoving() {
        if (mMoving == null) {
            return;
        }
        String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }
        String did = mMoving.id;
        // Starts at 0, so a flag other than 0 or 1 is sent as action 0.
        int type = 0;
        if (mMoving.ispraise == 1) {
            type = 1;
        } else if (mMoving.ispraise == 0) {
            type = 0;
        }
        // Copied to a final local so the callback sees the action that was sent.
        final int actionState = type;
        List<ParamsKey> paramKeys = new ArrayList<ParamsKey>();
        paramKeys.add(new ParamsKey(true, "uid", uid));
        paramKeys.add(new ParamsKey(true, "did", String.valueOf(did)));
        paramKeys.add(new ParamsKey(true, "action", String.valueOf(type)));

        // Parameters go through FeatureFunction.spellParams from ParamsKey entries, unlike the
        // other requests here, which pass a plain map.
        getData(new CallBack<JSONObject>() {

            @Override
            public void onComplete(boolean isSuccess, JSONObject result) {
                hideProgressDialog();
                if (!isSuccess) {
                    return;
                }
                Browse data = JSONObject.parseObject(
                        result.getString("data"), Browse.class);
                // Action 0 lights the praise icon and action 1 clears it; the post itself is not
                // changed here.
                if (actionState == 0) {
                    mPraiseIcon.setImageResource(R.drawable.big_praise_d);
                } else if (actionState == 1) {
                    mPraiseIcon.setImageResource(R.drawable.big_praise_n);
                }
                // Reloads the post with the refresh flag, which replaces mMoving, including its
                // praise flag, and then reloads the praise user list.
                getCommunityDetail(true);
                TextView browseCount = (TextView) mHeaderView
                        .findViewById(R.id.browse_count);
                browseCount.setText("浏览" + data.browseCount + "次");
                Intent intent = new Intent(
                        "com.xizuelife.intent.action.refresh.browse.count");
                intent.putExtra("browse", data);
                intent.putExtra("moving", mMoving);
                sendBroadcast(intent);
                sendBroadcast(new Intent(
                        "com.xizuelife.intent.action.refresh.moving.list"));
                sendBroadcast(new Intent(
                        "com.lovelife.intent.action.refresh.my.moving.list"));
            }

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

        }, "https://www.server.example/index.php" + GlobalInterface.DYNAMICSPRAISE,
                FeatureFunction.spellParams(paramKeys));
    }

    /**
     * Collection state after the last successful toggle, 1 collected and 0 not, kept beside
     * mMoving.iscollection.
     */
    int collectionState = 0;

    /**
     * Toggles collection for a logged-in user on a loaded post. Action 0 collects and 1 removes,
     * chosen from iscollection.
     */
    private void collection() {
        if (mMoving == null) {
            return;
        }
        String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }
        String did = mMoving.id;
        // Starts at 0, so an unknown flag is treated as not collected.
        int type = 0;
        if (mMoving.iscollection == 0) {
            type = 0;
        } else if (mMoving.iscollection == 1) {
            type = 1;
        }
        final int actionState = type;
        List<ParamsKey> paramKeys = new ArrayList<ParamsKey>();
        paramKeys.add(new ParamsKey(true, "uid", uid));
        paramKeys.add(new ParamsKey(true, "did", String.valueOf(did)));
        paramKeys.add(new ParamsKey(true, "action", String.valueOf(type)));

        getData(new CallBack<JSONObject>() {

            @Override
            public void onComplete(boolean isSuccess, JSONObject result) {
                hideProgressDialog();
                if (!isSuccess) {
                    return;
                }
                // The local flag is flipped on success, so the next tap sends the opposite action
                // without reloading the post.
                if (actionState == 0) {
                    mCollectionIcon.setImageResource(R.drawable.collection_d);
                    collectionState = 1;
                    mMoving.iscollection = 1;
                } else if (actionState == 1) {
                    mCollectionIcon.setImageResource(R.drawable.collection_n);
                    collectionState = 0;
                    mMoving.iscollection = 0;
                }
                Log.e("collection_string", result.toString());
                Browse data = JSONObject.parseObject(
                        result.getString("data"), Browse.class);
                TextView browseCount1 = (TextView) mHeaderView
                        .findViewById(R.id.browse_count);
                Intent intent = new Intent(
                        "com.xizuelife.intent.action.refresh.browse.count");
                intent.putExtra("browse", data);
                intent.putExtra("moving", mMoving);
                sendBroadcast(intent);
                sendBroadcast(new Intent(
                        "com.lovelife.intent.action.REFRESH_GOODS_COLLECTION"));
                sendBroadcast(new Intent(
                        "com.xizuelife.intent.action.refresh.moving.list"));
                sendBroadcast(new Intent(
                        "com.lovelife.intent.action.refresh.my.moving.list"));
            }

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

        }, "https://www.server.example/index.php" + GlobalInterface.DYNAMICSCOLLECTION,
                FeatureFunction.spellParams(paramKeys));
    }

    /**
     * Sends a comment from the edit box. fuid is the user addressed: the post owner for a
     * top-level comment, or the reply target. A non-zero parentId makes it a reply.
     */
    private void dynamicsAddcomment(String fuid, int parentId) {
        if (mMoving == null) {
            return;
        }
        String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }
        String content = mCommentEdit.getText().toString();
        // Input is rejected when nothing is left after trimming and removing \r, \t, \n and \f, or
        // when the raw text is longer than MESSAGE_CONTENT_LEN. For example " \n\t " is rejected
        // as empty, and 5001 characters is rejected as too long.
        if (content == null
                || content.trim().replaceAll("\r", "").replaceAll("\t", "")
                .replaceAll("\n", "").replaceAll("\f", "").equals("")
                || content.length() > MESSAGE_CONTENT_LEN) {
            XZToast toast = new XZToast(mContext,
                    "请输入评论内容");
            return;
        }

        showProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("content", content);
        params.put("did", "" + mMoving.id + "");
        params.put("fuid", fuid);
        // Leaving parentid out when it is 0 is what separates a top-level comment from a reply.
        if (parentId != 0) {
            params.put("parentid", "" + parentId);
        }
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject result) {
                hideProgressDialog();
                if (!isSuccess) {
                    return;
                }
                // On success the box is cleared, the comments reload from the first page so the
                // new one shows, the emoji panel closes and other lists are told to refresh.
                mCommentEdit.setText("");
                dynamicsCommentlist(false);
                mIsShowEmojiView = false;
                hideEmojiGridView();
                Log.e("评论-string", result.toString());
                sendBroadcast(new Intent(
                        "com.xizuelife.intent.action.refresh.moving.list"));
                sendBroadcast(new Intent(
                        "com.lovelife.intent.action.refresh.my.moving.list"));
            }
        }, "https://www.server.example/index.php" + GlobalInterface.DYNAMICSADDCOMMENT, params);
    }

    /**
     * Forwards the post with the typed text. It needs a loaded post, a login, a chosen community
     * city, valid text and a network connection, and each check returns with a toast or the login
     * screen.
     */
    private void forwardDynamics() {
        if (mMoving == null) {
            XZToast toast = new XZToast(mContext, "动态不存在");
            return;
        }
        String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }
        // The city id comes from the stored community, not from the post, so a forward is refused
        // until a city has been chosen.
        CommunityEntity community = Common.getCommunity(mContext);
        if (community == null || community.city == null) {
            XZToast toast = new XZToast(mContext, "请选择城市");
            return;
        }
        // Same text rule as comments: blank after removing whitespace control characters, or over
        // MESSAGE_CONTENT_LEN, is rejected.
        String content = mCommentEdit.getText().toString();
        if (content == null
                || content.trim().replaceAll("\r", "").replaceAll("\t", "")
                .replaceAll("\n", "").replaceAll("\f", "").equals("")
                || content.length() > MESSAGE_CONTENT_LEN) {
            XZToast toast = new XZToast(mContext,
                    "请输入评论内容");
            return;
        }

        mCommentEdit.setText("");
        int cityId = community.city.id;

        // The network check comes after the text is cleared, so the typed text is gone even if
        // this check stops the send.
        if (!Common.getNetWorkState()) {
            XZToast toast = new XZToast(mContext, "网络异常请检查您的网络");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("lat", mLat);
        params.put("lng", mLng);
        // Location values are the current fields: strings filled from the cache or a fix, and the
        // address only from a fix.
        params.put("address", mAddress);
        params.put("content", content);
        params.put("did", String.valueOf(mMoving.id));
        params.put("cityid", String.valueOf(cityId));
        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject result) {
                hideProgressDialog();
                if (!isSuccess) {
                    return;
                }
                // On success only the community list broadcast is sent, unlike comments, which
                // also refresh the user's own list.
                XZToast toast = new XZToast(mContext, "转发成功");
                sendBroadcast(new Intent(
                        "com.xizuelife.intent.action.refresh.moving.list"));
                mIsShowEmojiView = false;
                hideEmojiGridView();
            }
        }, "https://www.server.example/index.php" + GlobalInterface.FORWARDDAYNAMICS, params);
    }

    /**
     * Focusing the comment box closes the emoji panel so the keyboard and the panel do not show
     * together.
     */
    private View.OnFocusChangeListener sendTextFocusChangeListener = new View.OnFocusChangeListener() {

        @Override

        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // 隐藏表情选择框
                mIsShowEmojiView = false;
                hideEmojiGridView();
            }
        }

    };

    /**
     * Tapping the box also closes the panel, which covers taps when the box already has focus and
     * no focus change fires.
     */
    private View.OnClickListener sendTextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 隐藏表情选择框
            mIsShowEmojiView = false;
            hideEmojiGridView();
        }
    };

    /**
     * A finger down on the list leaves input: in comment or forward mode the input bar stays and
     * only the keyboard hides; otherwise the button bar comes back and the typed text and emoji
     * panel are cleared.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isComment || isForward) {
                mBtnLayout.setVisibility(View.GONE);
                mCommentMenuLayout.setVisibility(View.VISIBLE);
                mCommentEdit.setHint("说点什么：");
                hideKeyboard();
            } else {
                mBtnLayout.setVisibility(View.VISIBLE);
                mCommentMenuLayout.setVisibility(View.GONE);
                mCommentEdit.setText("");
                hideEmojiGridView();
                mIsShowEmojiView = false;
                hideKeyboard();
            }
        }
        // Returns the activity's own onTouchEvent result for the event instead of a fixed value.
        return super.onTouchEvent(event);
    }

    /**
     * Stops a pending location request so no fix is delivered once the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the client to null also makes a late callback return at its null check.
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

}
