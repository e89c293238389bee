/*
 * Shows one feed post, identified by the "sid" intent extra, with its author header, text, media
 * grid, liker avatars and a paged comment list with nested replies, and lets the user like,
 * collect, follow, comment and reply. setupViews binds the views and refresh layout, then starts
 * two requests in parallel: getSquareDetail fills squareEnity and the header through setData, and
 * getCircleFriendCommentList fills mList and the list through showData. The state field, set
 * before each comment fetch, tells showData whether to build the adapter, append rows or replace
 * them, while currPage and totalPage from the server's pageInfo decide whether load-more may run.
 * Each like, follow, collect or comment request reloads the detail or refreshes the comments on
 * success, then posts an UpdateFriednCircle event on EventBus.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.CommentEntiy;
import com.ixdelix.entity.ImageEnity;
import com.ixdelix.entity.SquareEnity;
import com.ixdelix.entity.User;
import com.ixdelix.event.UpdateFriednCircle;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.util.GlideUtils;
import com.ixdelix.widget.CircleImageView;
import com.ixdelix.widget.SoftKeyboardStateHelper;
import com.ixdelix.widget.TextEditTextView;
import com.ixdelix.widget.dialog.BottomDialog;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements OnEditorActionListener so the inline et_content box sends a top-level comment from
 * the keyboard's send action, while taps reach the onClick override below.
 */
public class CircleFriendDetailActivity extends IndexActivity implements TextView.OnEditorActionListener {


    /**
     * STATE_NORMAL makes showData build a new comment adapter, STATE_REFREH reuses it and scrolls
     * to the top, and STATE_MORE reuses it after rows were appended.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_REFREH = 1;
    private static final int STATE_MORE = 2;
    RecyclerView mRecyclerView;
    MaterialRefreshLayout mRefreshLaout;
    private com.zhy.adapter.recyclerview.CommonAdapter<CommentEntiy> mAdapter;
    /**
     * One list instance for the whole activity: it is cleared and refilled in place, so the
     * adapter built on it in showData sees each reload after notifyDataSetChanged.
     */
    private List<CommentEntiy> mList = new ArrayList<>();
    TextEditTextView et_reply;
    TextView tv_send;
    /**
     * currPage is 1-based and is overwritten by the server's pageInfo; totalPage starts at 1, so
     * load-more is refused until a response reports more pages.
     */
    private int currPage = 1;
    private int totalPage = 1;
    private int pageSize = 20;
    private int state = STATE_NORMAL;
    private SquareEnity squareEnity;
    private ImageView iv_head, iv_prise, iv_expend;
    private TextView tv_name, tv_time, tv_attention, tv_content;
    private EditText et_content;
    private ImageView iv_collect, iv_praise;
    private GridView gridview;
    private NineGridView nineGridView;
    private CommonAdapter<User> headAdapter;
    private BottomDialog bottomDialog5;
    /**
     * isExpend picks between showing the first ten likers and all of them; allHeadList holds every
     * liker from the last detail response and nowHeadList is the visible subset that backs
     * headAdapter.
     */
    private boolean isExpend = false;
    private List<User> allHeadList = new ArrayList<>();
    private List<User> nowHeadList = new ArrayList<>();
    /**
     * commentid is the id of the comment last tapped for a reply; it stays set after sending and
     * is null until a comment is tapped.
     */
    private String sid = "", commentid;
    /**
     * True only until the first request runs: the two loads started in setupViews then share one
     * progress dialog, later reloads run without one, and the like, follow, collect and comment
     * requests show it regardless.
     */
    boolean isShowDialog = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_friedn_detail);

    }

    @Override
    public void setupViews() {
        // Read before any request, because every request uses sid as the post id.
        sid = getIntent().getStringExtra("sid");
        setTitleLayout("");
        initView();
        initRefreshLayout();
        // NORMAL here makes the first comment response build the adapter in showData rather than
        // notify one that does not exist.
        state = STATE_NORMAL;
        currPage = 1;
        // The two responses may arrive in either order, since one draws only the header and the
        // other only the list.
        getSquareDetail();
        getCircleFriendCommentList();
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRefreshLaout = (MaterialRefreshLayout) findViewById(R.id.refresh_view);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_attention = (TextView) findViewById(R.id.tv_attention);
        tv_content = (TextView) findViewById(R.id.tv_content);
        nineGridView = (NineGridView) findViewById(R.id.nineGridView);
        iv_prise = (ImageView) findViewById(R.id.iv_prise);
        iv_expend = (ImageView) findViewById(R.id.iv_expend);
        et_content = (EditText) findViewById(R.id.et_content);
        iv_collect = (ImageView) findViewById(R.id.iv_collect);
        iv_praise = (ImageView) findViewById(R.id.iv_praise);
        gridview = (GridView) findViewById(R.id.gridview);
        iv_head.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        tv_attention.setOnClickListener(this);
        iv_expend.setOnClickListener(this);
        findViewById(R.id.ll_collect).setOnClickListener(this);
        findViewById(R.id.ll_praise).setOnClickListener(this);
        et_content.setOnEditorActionListener(this);
        // The reply dialog's layout is inflated once and reused, so et_reply and tv_send must be
        // looked up in this view and not in the activity layout.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_bottom_edite, null);
        bottomDialog5 = new BottomDialog.Builder(this).setLayout(view).create();
        et_reply = (TextEditTextView) view.findViewById(R.id.et_reply);
        tv_send = (TextView) view.findViewById(R.id.tv_send);
        // Dismissing on the keyboard-hide key here, and on keyboard close in
        // setListenerFotEditText, keeps the reply dialog from staying open once the keyboard is
        // gone.
        et_reply.setOnKeyBoardHideListener(new TextEditTextView.OnKeyBoardHideListener() {
            @Override
            public void onKeyHide(int keyCode, KeyEvent event) {
                bottomDialog5.dismiss();
            }
        });
        setListenerFotEditText(et_reply);
        // Routed to onClick, where the R.id.tv_send case posts the reply.
        tv_send.setOnClickListener(this);

    }

    /**
     * Attaches a SoftKeyboardStateHelper to the given view so that closing the soft keyboard
     * dismisses the reply dialog; keyboard opening is ignored.
     */
    private void setListenerFotEditText(View view) {
        SoftKeyboardStateHelper helper = new SoftKeyboardStateHelper(view);
        helper.addSoftKeyboardStateListener(
                new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
                    @Override
                    public void onSoftKeyboardOpened(int keyboardHeightInPx) {

                    }

                    @Override
                    public void onSoftKeyboardClosed() {
                        bottomDialog5.dismiss();
                    }
                }
        );

    }


    /**
     * Converts the post's media into ImageInfo cells and sets a fresh adapter each call. A video
     * keeps its origin URL as the video URL and uses the getFengmian URL as both thumbnail and
     * large image; a picture uses the small URL as thumbnail and the origin URL as large image.
     * The parameter shadows the mList field.
     */
    private void setGirdValue(List<ImageEnity> mList) {
        List<ImageInfo> imageInfo = new ArrayList<>();
        for (ImageEnity str : mList) {
            ImageInfo info = new ImageInfo();
            if (FeatureFunction.isVideo(str.getExt())) {
                info.setVideo(true);
                info.setVideoUrl(str.getOriginUrl());
                info.setThumbnailUrl(str.getFengmian());
                info.setBigImageUrl(str.getFengmian());
            } else {
                info.setThumbnailUrl(str.getSmallUrl());
                info.setBigImageUrl(str.getOriginUrl());
            }
            imageInfo.add(info);
        }
        NineGridViewClickAdapter mAdapter = new NineGridViewClickAdapter(mContext, imageInfo);
        nineGridView.setAdapter(mAdapter);
    }


    //圈子详情
    public void getSquareDetail() {
        // On success the data object replaces squareEnity and setData redraws the header; on
        // failure or error only the dialog is hidden and the old header stays.
        Map<String, String> map = new HashMap<>();
        map.put("sid", sid);
        map.put("uid", Common.getUid(mContext));
        map.put("token", Common.getToken(mContext));
        map.put("type", "9");
        // The flag is cleared even when no dialog was shown, so the comment request started right
        // after in setupViews does not open a second dialog.
        if (isShowDialog) {
            showProgressDialog();
        }
        isShowDialog = false;
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean result, JSONObject response) {
                hideProgressDialog();
                if (!result) {
                    return;
                }
                // parseObject is fastjson's static JSON.parseObject reached through JSONArray, so
                // the data field is read as a single object.
                squareEnity = JSONArray.parseObject(response.getString("data"), SquareEnity.class);
                setData();
            }
        }, "https://www.shop.example/index.php" + GlobalInterface.SQUARE_DETAIL, map);
    }

    /**
     * Redraws the header from squareEnity and does nothing while it is null. For is_follow, "0"
     * shows the follow label and any other value the unfollow label; for is_zan and is_collection,
     * only "1" shows the filled icon.
     */
    private void setData() {

        if (squareEnity != null) {
            GlideUtils.loadHead(mContext, squareEnity.getHead(), iv_head);
            tv_time.setText(squareEnity.getCreatetime());
            if (squareEnity.getIs_follow().equals("0")) {
                tv_attention.setText("关注");
            } else {
                tv_attention.setText("取消关注");
            }
            tv_name.setText(squareEnity.getName());
            tv_content.setText(squareEnity.getContent());
            if (squareEnity.getIs_zan().equals("1")) {
                iv_praise.setImageDrawable(mContext.getResources().getDrawable(R.drawable.praise_bottom_already_icon));
            } else {
                iv_praise.setImageDrawable(mContext.getResources().getDrawable(R.drawable.praise_bottom_icon));
            }
            if (squareEnity.getIs_collection().equals("1")) {
                iv_collect.setImageDrawable(mContext.getResources().getDrawable(R.drawable.collcet_bottom_alreayd_icon));
            } else {
                iv_collect.setImageDrawable(mContext.getResources().getDrawable(R.drawable.collcet_bottom_icon));
            }
            // Both avatar lists are rebuilt from scratch on each detail response, so reloading
            // after a like does not duplicate avatars, while isExpend carries over between
            // reloads.
            nowHeadList.clear();
            allHeadList.clear();
            allHeadList.addAll(squareEnity.getZan_users());

            // The expand arrow appears only above ten likers; with exactly ten, every avatar
            // already fits in the collapsed view.
            if (allHeadList.size() > 10) {
                iv_expend.setVisibility(View.VISIBLE);
            } else {
                iv_expend.setVisibility(View.GONE);
            }
            // Collapsed view copies at most ten avatars: with 25 likers the loop breaks after
            // index 9, leaving 10; with 4 it ends on its own with all 4.
            if (!isExpend) {
                for (int i = 0; i < allHeadList.size(); i++) {
                    nowHeadList.add(allHeadList.get(i));
                    if (i == 9) {
                        break;
                    }
                }

            } else {
                nowHeadList.addAll(allHeadList);
            }
            // headAdapter is the adapter that the expand toggle in onClick notifies after changing
            // nowHeadList in place.
            headAdapter = new CommonAdapter<User>(mContext, R.layout.item_head, nowHeadList) {
                @Override
                protected void convert(ViewHolder viewHolder, User item, int position) {
                    CircleImageView iv_head = viewHolder.getView(R.id.head);
                    GlideUtils.loadHead(mContext, item.head, iv_head);

                }
            };
            gridview.setAdapter(headAdapter);
            setGirdValue(squareEnity.getImage());
        }
    }


    /**
     * 动态评论列表
     */

    public void getCircleFriendCommentList() {

        // Requests page currPage of the comments on this post; the state set by the caller decides
        // how showData renders the result.
        Map<String, String> map = new HashMap<>();
        map.put("type", "0");
        map.put("targetid", sid);
        map.put("uid", Common.getUid(mContext));
        map.put("token", Common.getToken(mContext));
        map.put("page", currPage + "");
        if (isShowDialog) {
            showProgressDialog();
        }
        isShowDialog = false;
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                onLoadFailed();
            }

            @Override
            public void onComplete(boolean result, JSONObject response) {
                hideProgressDialog();
                if (!result) {
                    onLoadFailed();
                    return;
                }
                // Refresh and first load replace the old rows, while load-more keeps them and
                // appends the new page.
                if (state != STATE_MORE && mList != null && mList.size() > 0) {
                    mList.clear();
                }
                // When pageInfo is present the server's page and pageCount replace the local
                // counters, so a locally incremented currPage is corrected by the response.
                JSONObject object = response.getJSONObject("pageInfo");
                if (object != null) {
                    totalPage = object.getIntValue("pageCount");
                    currPage = object.getIntValue("page");
                }
                // A missing or empty data array adds nothing; after a refresh that means an empty
                // list, yet showData still runs so the refresh indicator is finished.
                List<CommentEntiy> list = JSONArray.parseArray(response.getString("data"), CommentEntiy.class);
                if (list != null && list.size() > 0)
                    mList.addAll(list);
                showData();
            }
        }, "https://www.shop.example/index.php" + GlobalInterface.USERCOMMENTLIST, map);
    }

    /**
     * In STATE_NORMAL builds the comment adapter, its nested reply lists and the layout manager;
     * the other states only notify the existing mAdapter. refreshData falls back to STATE_NORMAL
     * when mAdapter is null.
     */
    private void showData() {
        switch (state) {
            case STATE_NORMAL:
                mAdapter = new com.zhy.adapter.recyclerview.CommonAdapter<CommentEntiy>(mContext, R.layout.friend_circle_comment_item, mList) {
                    @Override
                    protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder viewHolder, final CommentEntiy item, final int position) {
                        final CircleImageView iv_head = viewHolder.getView(R.id.iv_head);
                        // A comment's like flag "0" shows the empty icon and any other value the
                        // filled one.
                        if (item.getIs_zan().equals("0")) {
                            viewHolder.setImageDrawable(R.id.iv_zan, mContext.getResources().getDrawable(R.drawable.collcet_bottom_icon));
                        } else {
                            viewHolder.setImageDrawable(R.id.iv_zan, mContext.getResources().getDrawable(R.drawable.collcet_bottom_alreayd_icon));
                        }
                        GlideUtils.loadHead(mContext, item.getHead(), iv_head);
                        viewHolder.setText(R.id.tv_name, item.getName());
                        viewHolder.setText(R.id.tv_parise_count, item.getZan_count());
                        viewHolder.setText(R.id.tv_time, item.getCreatetime());
                        viewHolder.setText(R.id.tv_content, item.getContent());
                        // Tapping the like area likes this comment (type 1); on success userZan
                        // refreshes the list from page 1, which redraws the icon and count.
                        viewHolder.setOnClickListener(R.id.ll_right, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                //点赞
                                userZan(mList.get(position).getId(), 1);
                            }
                        });
                        // Tapping a comment's text opens the reply dialog, saves the comment's id
                        // in commentid and shows the author in the hint; tv_send later posts the
                        // reply with that id.
                        viewHolder.setOnClickListener(R.id.tv_content, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //回复评论
                                bottomDialog5.show();
                                commentid = mList.get(position).getId();
                                et_reply.setHint("回复:" + mList.get(position).getName());
                                showKeyboard(et_reply);
                            }
                        });


                        viewHolder.setOnClickListener(R.id.ll_info, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(mContext, OtherUserInfoActivity.class).putExtra("type", 5).putExtra("fuid", item.getUid()).putExtra("is_add_friend", 1));
                            }
                        });


                        // Replies nest under each comment: with more than one reply, only the
                        // first shows while collapsed and tv_all toggles the rest; with zero or
                        // one, all show and tv_all is hidden. For example, 3 replies show 1
                        // collapsed and 3 expanded. item.isExpend lives on the entity, so it
                        // survives rebinding but not a reload, which replaces the entities.
                        RecyclerView mRecyclerView = (RecyclerView) viewHolder.getView(R.id.recyclerview);
                        final List<CommentEntiy> childList = new ArrayList<>();
                        if (item.getReply().size() > 1) {
                            viewHolder.setVisible(R.id.tv_all, true);
                            if (item.isExpend) {
                                childList.addAll(item.getReply());
                            } else {
                                if (item.getReply() != null && item.getReply().size() > 0)
                                    childList.add(item.getReply().get(0));
                            }
                            if (item.isExpend) {
                                viewHolder.setText(R.id.tv_all, "收起评论");
                            } else {
                                viewHolder.setText(R.id.tv_all, "展示全部评论");
                            }
                        } else {
                            childList.addAll(item.getReply());
                            viewHolder.setVisible(R.id.tv_all, false);
                        }
                        // A new child adapter over childList is created on every bind of the outer
                        // row.
                        mRecyclerView.setAdapter(new com.zhy.adapter.recyclerview.CommonAdapter<CommentEntiy>(mContext, R.layout.friend_circle_comment_child_item, childList) {
                            @Override
                            protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder viewHolder, final CommentEntiy item, int position) {
                                final CircleImageView iv_head = viewHolder.getView(R.id.iv_head);
                                GlideUtils.loadHead(mContext, item.getHead(), iv_head);
                                viewHolder.setText(R.id.tv_name, item.getName());
                                viewHolder.setText(R.id.tv_time, item.getCreatetime());
                                viewHolder.setText(R.id.tv_content, item.getContent());
                                viewHolder.setOnClickListener(R.id.ll_info, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(mContext, OtherUserInfoActivity.class).putExtra("type", 5).putExtra("fuid", item.getUid()).putExtra("is_add_friend", 1));
                                    }
                                });
                            }
                        });
                        LinearLayoutManager layoutManager3 = new LinearLayoutManager(CircleFriendDetailActivity.this);
                        mRecyclerView.setHasFixedSize(true);
                        mRecyclerView.setLayoutManager(layoutManager3);
                        // Flips the row's isExpend and refills childList in place, then notifies
                        // the outer adapter, which rebinds the row with a new child list and the
                        // matching tv_all label.
                        viewHolder.setOnClickListener(R.id.tv_all, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                item.isExpend = !item.isExpend;
                                childList.clear();
                                if (item.isExpend) {
                                    childList.addAll(item.getReply());
                                } else {
                                    if (item.getReply() != null && item.getReply().size() > 0)
                                        childList.add(item.getReply().get(0));
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                };
                mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                        final CommentEntiy item = mList.get(position);
                    }

                    @Override
                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                        return false;
                    }
                });
                // The comment list is wired only on this first build; refresh and load-more reuse
                // the adapter and layout manager set here.
                mRecyclerView.setAdapter(mAdapter);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                mRecyclerView.setLayoutManager(layoutManager);
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setNestedScrollingEnabled(false);
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                // Ends the pull indicator both for the first load and for a refresh that fell back
                // to STATE_NORMAL.
                mRefreshLaout.finishRefresh();
                break;
            case STATE_MORE:
                // New rows were appended to the same mList, so a notify shows them; the list then
                // scrolls toward the end and the load-more indicator stops.
                mAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(mList.size());
                mRefreshLaout.finishRefreshLoadMore();
                break;
            case STATE_REFREH:
                // mList was cleared and refilled in place, so the existing adapter only needs a
                // notify before jumping back to the top.
                mAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(0);
                mRefreshLaout.finishRefresh();

                break;
        }
    }

    /**
     * A failed load-more rolls currPage back so the next attempt asks for the same page: from page
     * 2, loadMoreData moves to 3, and failure returns it to 2. mList is left unchanged in every
     * case.
     */
    private void onLoadFailed() {
        if (state == STATE_MORE) {
            currPage--;
            mRefreshLaout.finishRefreshLoadMore();
        } else {
            mRefreshLaout.finishRefresh();
        }
    }

    /**
     * currPage is raised before the request; the response's pageInfo may then overwrite it.
     */
    private void loadMoreData() {
        state = STATE_MORE;
        currPage++;
        getCircleFriendCommentList();
    }

    /**
     * Restarts from page 1; with no adapter yet, for example after a failed first load,
     * STATE_NORMAL makes showData build one rather than notify null.
     */
    private void refreshData() {
        state = STATE_REFREH;
        currPage = 1;
        if (mAdapter == null) {
            state = STATE_NORMAL;
        }
        getCircleFriendCommentList();
    }

    /**
     * Load-more runs only while currPage < totalPage: on page 2 of 2 it shows a toast and stops
     * the indicator without a request.
     */
    private void initRefreshLayout() {
        mRefreshLaout.setLoadMore(true);
        mRefreshLaout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                refreshData();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
                if (currPage < totalPage) {
                    loadMoreData();
                } else {
                    new XZToast(mContext, "没有更多数据啦");
                    mRefreshLaout.finishRefreshLoadMore();
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The keyboard is hidden on every tap before the view id is handled.
        hideKeyboard();
        switch (view.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            // Header taps read squareEnity, so they depend on the detail request having succeeded.
            case R.id.iv_head:
            case R.id.tv_name:
                startActivity(new Intent(mContext, OtherUserInfoActivity.class).putExtra("fuid", squareEnity.getUid()).putExtra("is_add_friend", 5));
                break;
            case R.id.ll_praise:
                //点赞
                userZan(sid, 0);
                break;
            case R.id.ll_collect:
                userCollection();
                break;
            // Action 0 follows when is_follow is "0" and action 1 unfollows otherwise; the detail
            // reload on success flips the label.
            case R.id.tv_attention:
                if (squareEnity.getIs_follow().equals("0")) {
                    follow(squareEnity.getUid(), 0);
                } else {
                    follow(squareEnity.getUid(), 1);
                }
                break;
            case R.id.iv_expend:

                // Same ten-avatar rule as setData, but nowHeadList is changed in place and the
                // existing headAdapter is notified.
                isExpend = !isExpend;
                nowHeadList.clear();
                if (!isExpend) {
                    for (int i = 0; i < allHeadList.size(); i++) {
                        nowHeadList.add(allHeadList.get(i));
                        if (i == 9) {
                            break;
                        }
                    }
                } else {
                    nowHeadList.addAll(allHeadList);
                }
                headAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_send:
                // Empty text is refused with a toast; otherwise the reply is posted with the
                // commentid saved by the last comment tap, which userComment leaves out when it is
                // null.
                String content = et_reply.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    new XZToast(mContext, "请输入内容");
                    return;
                }
                userComment(content, sid, commentid, 0);
                break;
        }
    }


    //点赞  0 动态  1评论
    public void userZan(String sid, final int type) {

        // The sid parameter shadows the field: for type 1 it carries a comment id. On success the
        // dialog stays up and the follow-up detail reload (type 0) or comment refresh (type 1)
        // hides it in its own callbacks.
        Map<String, String> map = new HashMap<>();
        map.put("uid", Common.getUid(mContext));
        map.put("token", Common.getToken(mContext));
        map.put("targetid", sid);
        map.put("type", "" + type);
        showProgressDialog();
        isShowDialog = false;
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean result, JSONObject response) {
                if (!result) {
                    hideProgressDialog();
                    return;
                }
                if (type == 0) {
                    getSquareDetail();
                } else {
                    refreshData();
                }
                EventBus.getDefault().post(new UpdateFriednCircle());
            }
        }, "https://www.shop.example/index.php" + GlobalInterface.USERZAN, map);
    }

    public void follow(String fuid, final int action) {

        // fuid is the post author's uid and action is 0 or 1 as chosen in onClick; on success the
        // detail reload hides the dialog and redraws the follow label.
        Map<String, String> map = new HashMap<>();
        map.put("uid", Common.getUid(mContext));
        map.put("token", Common.getToken(mContext));
        map.put("fuid", fuid);
        map.put("action", action + "");
        showProgressDialog();
        isShowDialog = false;
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean result, JSONObject response) {
                if (!result) {
                    hideProgressDialog();
                    return;
                }
                getSquareDetail();
                EventBus.getDefault().post(new UpdateFriednCircle());
            }
        }, "https://www.shop.example/index.php" + GlobalInterface.FOLLOW, map);
    }

    public void userCollection() {

        // The post id is sent both as sid and as targetid; on success the detail reload redraws
        // the collect icon and hides the dialog.
        Map<String, String> map = new HashMap<>();
        map.put("sid", sid);
        map.put("uid", Common.getUid(mContext));
        map.put("token", Common.getToken(mContext));
        map.put("targetid", sid);
        map.put("type", "9");
        showProgressDialog();
        isShowDialog = false;
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean result, JSONObject response) {
                if (!result) {
                    hideProgressDialog();
                    return;
                }
                getSquareDetail();
                EventBus.getDefault().post(new UpdateFriednCircle());
            }
        }, "https://www.shop.example/index.php" + GlobalInterface.USERCOLLECTION, map);

    }


    //动态评论
    public void userComment(String content, String targetid, String commentid, int type) {

        // commentid is sent only when non-empty, so a top-level comment passes "" and leaves it
        // out while a reply sends the saved id. On success both inputs are cleared, the reply
        // dialog closes and the list reloads from page 1.
        Map<String, String> map = new HashMap<>();
        map.put("sid", sid);
        map.put("uid", Common.getUid(mContext));
        map.put("token", Common.getToken(mContext));
        map.put("content", content);
        map.put("targetid", targetid);
        map.put("type", type + "");
        if (!TextUtils.isEmpty(commentid))
            map.put("commentid", commentid);
        showProgressDialog();
        isShowDialog = false;
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean result, JSONObject response) {
                if (!result) {
                    hideProgressDialog();
                    return;
                }
                et_reply.setText("");
                et_content.setText("");
                bottomDialog5.dismiss();
                hideKeyboard();
                refreshData();
                EventBus.getDefault().post(new UpdateFriednCircle());
            }
        }, "https://www.shop.example/index.php" + GlobalInterface.USERCOMMENT, map);
    }

    /**
     * Handles only the send action: empty text shows a toast and returns false, leaving the action
     * unconsumed; otherwise a top-level comment is posted and true consumes the action. Any other
     * action returns false.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            hideKeyboard();
            String content = et_content.getText().toString();
            if (TextUtils.isEmpty(content)) {
                new XZToast(mContext, "请输入内容");
                return false;
            }
            userComment(content, sid, "", 0);
            hideKeyboard();
            return true;
        }
        return false;
    }
}
