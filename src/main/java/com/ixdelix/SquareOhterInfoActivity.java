/*
 * Shows another user's profile header and their posts, identified by the "fuid" intent extra, and
 * lets the viewer message, befriend, follow or unfollow them and like their posts. One endpoint
 * returns both the profile and a page of posts. squareUserInfo sends the request, its callback
 * replaces or appends to mList according to state, and showData rewrites the header on every
 * response before building or notifying the RecyclerView adapter. Like and follow requests show
 * the progress dialog and on success call refreshData with isShowDialog cleared, so the profile
 * reload's callback is what hides the dialog. EventBus delivers UpdateFriednCircle between
 * onCreate and onDestroy to trigger a refresh.
 */
package com.ixdelix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.ImageEnity;
import com.ixdelix.entity.SquareEnity;
import com.ixdelix.entity.SquareUserEnity;
import com.ixdelix.entity.User;
import com.ixdelix.event.UpdateFriednCircle;
import com.ixdelix.global.Common;
import com.ixdelix.global.FeatureFunction;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.util.GlideUtils;
import com.ixdelix.widget.CircleImageView;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCSession;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 广场他人资料
 */
public class SquareOhterInfoActivity extends IndexActivity {
    RecyclerView mRecyclerView;
    MaterialRefreshLayout mRefreshLaout;
    /**
     * Created once in the STATE_NORMAL branch of showData over mList; it stays null until the
     * first successful load.
     */
    private CommonAdapter<SquareEnity> mAdapter;
    /**
     * Cleared and appended in place, because the adapter and the click handlers read this same
     * list.
     */
    private List<SquareEnity> mList = new ArrayList<SquareEnity>();
    /**
     * Replaced on every successful response and null until then, which onClick guards against.
     */
    private SquareUserEnity squareUserEnity;
    /**
     * A 1-based page, overwritten by the page the server reports whenever the response carries
     * page info.
     */
    private int currPage = 1;// 当前页
    private int totalPage = 1;// 总页数
    private int pageSize = 20;// 每页多少条记录

    private ImageView iv_location;//位置小图标
    private ImageView iv_head;//头像
    private TextView tv_name;//名字
    private ImageView iv_sex;//性别
    private TextView tv_location;//文字地址
    private TextView tv_attention;//关注

    private TextView tv_one;//1 广场数量
    private TextView tv_two;//2 关注数量
    private TextView tv_three;//3 粉丝数量
    private TextView tv_four;//4 赏金
    private TextView tv_five;//5 点赞数

    private final static int STATE_NORMAL = 0;// 正常状态，直接显示，无刷新
    private final static int STATE_REFREH = 1;// 下拉刷新
    private final static int STATE_MORE = 2;// 点击加载更多
    /**
     * Set by setupViews, refreshData or loadMoreData before each request; the callback, showData
     * and onLoadFailed all read it.
     */
    private int state = STATE_NORMAL;// 当前状态

    /**
     * Id of the user whose profile is shown; it is sent with every profile, follow and friend
     * request.
     */
    String fuid = "";
    /**
     * When false, the next squareUserInfo call skips showing the dialog because one is already up
     * from a like or follow; the flag is reset to true right after it is read, so only one request
     * is silent.
     */
    boolean isShowDialog = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square_other_info);
        EventBus.getDefault().register(this);
    }

    @Override
    public void setupViews() {
        // fuid is read first because squareUserInfo sends it; the views and the refresh listener
        // are set up before the request because its callbacks use them.
        fuid = getIntent().getStringExtra("fuid");
        setTitleLayout("个人资料");
        mTitleLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRefreshLaout = (MaterialRefreshLayout) findViewById(R.id.refresh_view);

        iv_location = (ImageView) findViewById(R.id.iv_location);//位置小图标
        iv_head = (ImageView) findViewById(R.id.iv_head);//头像
        tv_name = (TextView) findViewById(R.id.tv_name);//名字
        iv_sex = (ImageView) findViewById(R.id.iv_sex);//性别
        tv_location = (TextView) findViewById(R.id.tv_location);//文字地址
        tv_attention = (TextView) findViewById(R.id.tv_attention);//关注

        tv_one = (TextView) findViewById(R.id.tv_one);//1 广场数量
        tv_two = (TextView) findViewById(R.id.tv_two);//2 关注数量
        tv_three = (TextView) findViewById(R.id.tv_three);//3 粉丝数量
        tv_four = (TextView) findViewById(R.id.tv_four);//4 赏金
        tv_five = (TextView) findViewById(R.id.tv_five);//5 点赞数

        // rl_one, rl_two and the follow text all route to this activity's onClick.
        findViewById(R.id.rl_one).setOnClickListener(this);
        findViewById(R.id.rl_two).setOnClickListener(this);
        tv_attention.setOnClickListener(this);

        initRefreshLayout();
        state = STATE_NORMAL;
        currPage = 1;
        squareUserInfo();

    }

    /**
     * 联网获取数据
     */
    public void squareUserInfo() {
        // Sends fuid with the viewer's uid, token and currPage; the response holds the profile,
        // the follow state, the counters and one page of posts.
        Map<String, String> inputs = new HashMap<>();
        inputs.put("fuid", fuid);
        inputs.put("uid", Common.getUid(mContext));
        inputs.put("token", Common.getToken(mContext));
        inputs.put("page", currPage + "");
        if (isShowDialog) {
            showProgressDialog();
        }
        isShowDialog = true;
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                onLoadFailed();
            }

            @Override
            public void onComplete(boolean result, JSONObject data) {
                hideProgressDialog();
                if (!result) {
                    onLoadFailed();
                    return;
                }
                // 2 is STATE_MORE: only a load-more keeps the existing rows.
                if (state != 2 && mList != null && mList.size() > 0) {
                    mList.clear();
                }
                squareUserEnity = JSONArray.parseObject(data.getString("data"), SquareUserEnity.class);
                // pageCount and page come from the nested squares page object; without it the old
                // paging values stay.
                if(squareUserEnity.getSquares().getPage()!=null){
                    totalPage=squareUserEnity.getSquares().getPage().getPageCount();
                    currPage=squareUserEnity.getSquares().getPage().getPage();
                }
                List<SquareEnity> enities = squareUserEnity.getSquares().getData();
                if(enities!=null&&enities.size()>0){
                    mList.addAll(enities);
                }
                // Runs even when the post page is empty, so the header updates and the refresh
                // indicator stops.
                showData();
            }

        }, "https://www.square-app.example/index.php" + GlobalInterface.SQUAREUSERINFO, inputs);
    }

    private void showData() {
        // The header fields are rewritten on every response, including load-more pages, from the
        // latest profile.
        GlideUtils.loadHead(mContext, squareUserEnity.getUser().head, iv_head);//头像
        tv_name.setText(squareUserEnity.getUser().name);//名字
        // A null city, or one that is blank after trimming, hides both the address text and its
        // icon.
        String address = squareUserEnity.getUser().city;
        if (address != null) {
            address = address.trim();
        }
        if (!TextUtils.isEmpty(address)) {
            tv_location.setText(address);//地址
        } else {
            tv_location.setVisibility(View.GONE);
            iv_location.setVisibility(View.GONE);
        }
        // Only the female gender value selects the female icon; null or any other value shows the
        // male icon.
        if (squareUserEnity.getUser().gender != null && squareUserEnity.getUser().gender.equals("女")) {
            iv_sex.setImageDrawable(mContext.getResources().getDrawable(R.drawable.female_icon));
        } else {
            iv_sex.setImageDrawable(mContext.getResources().getDrawable(R.drawable.male_icon));
        }
        // is_follow "1" means the viewer already follows this user, so the button offers to
        // unfollow.
        if (!TextUtils.isEmpty(squareUserEnity.getIs_follow()) && squareUserEnity.getIs_follow().equals("1")) {
            tv_attention.setText("取消关注");
        } else {
            tv_attention.setText("关注");
        }
        tv_one.setText(squareUserEnity.getSquare_count());
        tv_two.setText(squareUserEnity.getFollow_count());
        tv_three.setText(squareUserEnity.getFans_count());
        tv_four.setText(squareUserEnity.getReward_money());
        tv_five.setText(squareUserEnity.getZan_count());

        switch (state) {
            case STATE_NORMAL:
                mAdapter = new CommonAdapter<SquareEnity>(mContext, R.layout.item_square_other_info, mList) {
                    @Override
                    protected void convert(ViewHolder holder, SquareEnity s, final int position) {
                        CircleImageView civ_head = holder.getView(R.id.iv_head);
                        ImageView iv_pic = holder.getView(R.id.iv_pic);
                        String url = "";
                        String cover = "";
                        // Only the first image of a post is shown; a post with no images yields an
                        // empty url and cover.
                        List<ImageEnity> images = s.getImage();
                        if (images != null && images.size() > 0) {
                            url = images.get(0).getSmallUrl();
                            cover = images.get(0).getFengmian();
                        }
                        // A video shows its cover with the play icon; an image loads the small URL
                        // and hides the icon.
                        if (FeatureFunction.isVideo(url)) {
                            GlideUtils.load(mContext, cover, iv_pic);
                            holder.setVisible(R.id.iv_video, true);
                        } else {
                            GlideUtils.load(mContext, url, iv_pic);
                            holder.setVisible(R.id.iv_video, false);
                        }
                        GlideUtils.loadHead(mContext, s.getHead(), civ_head);
                        if (!TextUtils.isEmpty(s.getName())) {//名字
                            holder.setText(R.id.tv_name, s.getName());
                        }
                        if (!TextUtils.isEmpty(s.getContent())) {//广场内容
                            holder.setText(R.id.tv_content, s.getContent());
                        }
                        if (!TextUtils.isEmpty(s.getCreatetime())) {//时间
                            holder.setText(R.id.tv_time, s.getCreatetime());
                        }
                        if (!TextUtils.isEmpty(s.getZan_count())) {//点赞数
                            holder.setText(R.id.tv_prise, s.getZan_count());
                        }
                        if (!TextUtils.isEmpty(s.getComment_count())) {//评论
                            holder.setText(R.id.tv_comment, s.getComment_count());
                        }
                        // A liked post (is_zan "1") shows the filled praise icon.
                        if (!TextUtils.isEmpty(s.getIs_zan()) && s.getIs_zan().equals("1")) {//点赞
                            holder.setImageDrawable(R.id.iv_prise, mContext.getResources().getDrawable(R.drawable.praise_already_icon));
                        } else {
                            holder.setImageDrawable(R.id.iv_prise, mContext.getResources().getDrawable(R.drawable.prise_icon));
                        }
                        // The listener captures the position at bind time and sends a like of type
                        // 1 for that post's id; on success the list is reloaded.
                        holder.setOnClickListener(R.id.ll_prise, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                userZan(mList.get(position).getId(), 1);
                            }
                        });
                    }
                };
                mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                        // Opens the post detail, passing the post id as "sid".
                        startActivity(new Intent(mContext, SquareDetailActivity.class).putExtra("sid", mList.get(position).getId()));
                    }

                    @Override
                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                        return false;
                    }
                });
                mRecyclerView.setAdapter(mAdapter);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                mRefreshLaout.finishRefresh();
                break;
            case STATE_REFREH:
                mAdapter.notifyDataSetChanged();
                // After a refresh the list jumps back to the top.
                mRecyclerView.scrollToPosition(0);
                mRefreshLaout.finishRefresh();
                break;
            case STATE_MORE:
                mAdapter.notifyDataSetChanged();
                // After a load-more the list scrolls to the end to show the appended rows.
                mRecyclerView.scrollToPosition(mList.size());
                mRefreshLaout.finishRefreshLoadMore();
                break;
        }
    }

    /**
     * A failed load-more undoes the page increment so the same page is requested next time; any
     * other failure just stops the pull-down indicator.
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
     * 获取更多数据
     */
    private void loadMoreData() {
        // Example: at page 1 of 3 this requests page 2.
        state = STATE_MORE;
        currPage++;
        squareUserInfo();
    }

    /**
     * 刷新
     */
    private void refreshData() {
        state = STATE_REFREH;
        currPage = 1;
        // Falls back to a first load when no adapter exists yet, so showData builds one instead of
        // notifying a null one.
        if (mAdapter == null) {
            state = STATE_NORMAL;
        }
        squareUserInfo();
    }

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
                // Example: at page 3 of 3 no request is sent; a toast says there is no more data
                // and the spinner is stopped.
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
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        // 资料可能尚未加载成功
        User u = squareUserEnity != null ? squareUserEnity.getUser() : null;
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            case R.id.rl_one://私信
                // Needs a loaded profile with a uid, because a new chat session is built from its
                // fields.
                if (u == null || TextUtils.isEmpty(u.uid)) {
                    new XZToast(mContext, "用户不存在");
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(mContext, ChatUserActivity.class);
                // Reuses a stored session for fuid with chat type 100 if one exists; otherwise a
                // new one carries the profile's name, head, uid and its is_friend flag as
                // "isfollow".
                TCSession session = TCChatManager.getInstance().getSessionByID(fuid, 100);
                if (session == null) {
                    session = new TCSession();
                    session.setChatType(100);
                    session.setSessionName(u.name);
                    session.setSessionHead(u.head);
                    session.setFromId(u.uid);
                    HashMap<String, String> extendMap = new HashMap<>();
                    extendMap.put("isfollow", String.valueOf(u.is_friend));
                    session.setExtendMap(extendMap);
                }
                intent.putExtra("session", session);
                startActivity(intent);
                break;
            case R.id.rl_two://加好友
                // addFriend sends fuid from the intent, so it does not need the loaded profile.
                addFriend();
                break;
            case R.id.tv_attention://关注
                // Without a loaded profile there is no uid or follow state to act on, so the click
                // is ignored.
                if (u == null) {
                    break;
                }
                // An is_follow that is empty or "0" sends action 0 to follow. Any other value sends
                // action 1, matching the unfollow text set in showData.
                if (TextUtils.isEmpty(squareUserEnity.getIs_follow()) || squareUserEnity.getIs_follow().equals("0")) {
                    follow(u.uid, 0);
                } else {
                    follow(u.uid, 1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 点赞
     *
     * @param targetid
     * @param ctype
     */
    public void userZan(String targetid, int ctype) {
        // Posts a like of type ctype on targetid. On failure the dialog is hidden here; on success
        // it stays up until the silent profile reload started by refreshData gets its response and
        // hides it.
        Map<String, String> inputs = new HashMap<>();
        inputs.put("uid", Common.getUid(mContext));
        inputs.put("token", Common.getToken(mContext));
        inputs.put("targetid", targetid);
        inputs.put("type", ctype + "");
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean result, JSONObject data) {
                if (!result) {
                    hideProgressDialog();
                    return;
                }
                // Clearing the flag keeps squareUserInfo from opening a second dialog over the one
                // still showing.
                isShowDialog = false;
                refreshData();
            }

        }, "https://www.square-app.example/index.php" + GlobalInterface.USERZAN, inputs);
    }

    /**
     * 关注与取关
     *
     * @param fuid
     * @param action
     */
    public void follow(String fuid, int action) {
        // Action 0 follows and 1 unfollows, as chosen in onClick. Success is handled as in
        // userZan, with a silent reload so the button text and counters show the new follow state.
        Map<String, String> inputs = new HashMap<>();
        inputs.put("uid", Common.getUid(mContext));
        inputs.put("token", Common.getToken(mContext));
        inputs.put("fuid", fuid);
        inputs.put("action", action + "");
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean result, JSONObject data) {
                if (!result) {
                    hideProgressDialog();
                    return;
                }
                isShowDialog = false;
                refreshData();
            }

        }, "https://www.square-app.example/index.php" + GlobalInterface.FOLLOW, inputs);
    }

    /**
     * 加好友
     */
    public void addFriend() {
        // Sends a friend request for fuid with add_type 5 and an empty remark.
        Map<String, String> inputs = new HashMap<>();
        inputs.put("uid", Common.getUid(mContext));
        inputs.put("token", Common.getToken(mContext));
        inputs.put("fuid", fuid);
        inputs.put("remark", "");
        inputs.put("add_type", "5");
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean result, JSONObject data) {
                if (!result)
                    return;
                hideProgressDialog();
                // The toast shows the message carried in the response's state field, parsed
                // through AppState.
                AppState state = new AppState(data.getString("state"));
                String msg = "申请成功";
                if (state != null) {
                    msg = state.errorMsg;
                }
                new XZToast(mContext, msg);
            }

        }, "https://www.square-app.example/index.php" + GlobalInterface.ADD_FRIEND, inputs);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateFriednCircle event) {
        refreshData();
    }
}
