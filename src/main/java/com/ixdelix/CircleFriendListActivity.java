/*
 * Shows a paged feed of friend-circle posts in a RecyclerView, loads pages from the server with
 * pull-to-refresh and pull-up load-more, and lets the user like a post or comment on it through a
 * bottom dialog. Loading is driven by the shared fields state and currPage: setupViews,
 * refreshData and loadMoreData set them, then getCircleFriednList requests the page and showData
 * either builds the adapter (STATE_NORMAL) or just notifies it. A successful like or comment
 * adjusts the cached counts in mList locally instead of reloading the page. The activity listens
 * on EventBus between onCreate and onDestroy and refreshes from page 1 whenever an
 * UpdateFriednCircle event arrives.
 */
package com.ixdelix;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.ImageEnity;
import com.ixdelix.entity.SquareEnity;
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

public class CircleFriendListActivity extends IndexActivity {
    RecyclerView mRecyclerView;
    MaterialRefreshLayout mRefreshLaout;
    /**
     * Single backing list shared by the adapter, the like and comment callbacks and the click
     * handlers, which all index into it by adapter position; a refresh clears and refills it in
     * place, so the adapter keeps the same reference.
     */
    private List<SquareEnity> mList = new ArrayList<>();
    private CommonAdapter<SquareEnity> mAdapter;

    TextView tv_send;
    TextEditTextView et_reply;
    private BottomDialog bottomDialog5;
    /**
     * Read from the launching Intent; when empty or absent, the list request is sent without a
     * fuid parameter.
     */
    private String fuid; //好友id

    /**
     * currPage is advanced before a load-more request and rolled back by onLoadFailed; after a
     * successful response both currPage and totalPage are overwritten from the server's pageInfo.
     */
    private int currPage = 1;//当前页
    private int totalPage = 1;//总页数
    private int pageSize = 20;//每页记录数
    private static final int STATE_NORMAL = 0;
    private static final int STATE_REFREH = 1;
    private static final int STATE_MORE = 2;
    /**
     * Selects how showData applies a finished load: build the adapter, notify after a refresh, or
     * notify and scroll after a load-more.
     */
    private int state = STATE_NORMAL;
    /**
     * sid and pos record the post whose content text was last tapped; they are read when tv_send
     * is clicked, so the comment always goes to that post.
     */
    String sid;//朋友圈id
    int pos;
    /**
     * Checked and then reset to true by getCircleFriednList, so setting it false suppresses the
     * progress dialog for just the next list request.
     */
    boolean isShowDialog=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_friedn_list);
        // Paired with the unregister in onDestroy; without it onMessageEvent would never be
        // called.
        EventBus.getDefault().register(this);

    }

    @Override
    public void setupViews() {
        // Read before the first request so that request already carries fuid when one was passed.
        fuid = getIntent().getStringExtra("fuid");
        setTitleContent(R.drawable.black_back_icon, R.drawable.circle_friend_crema, "朋友圈");
        mTitleLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRefreshLaout = findViewById(R.id.refresh_view);
        initRefreshLayout();
        initDialog();
        // Starting in STATE_NORMAL on page 1 makes showData create and attach the adapter when
        // this first response arrives.
        state = STATE_NORMAL;
        currPage = 1;
        getCircleFriednList();
    }

    /**
     * 评论浮框
     */
    private void initDialog() {
        // Inflated with no parent because the view is handed to BottomDialog as its whole layout.
        View customView5 = LayoutInflater.from(mContext).inflate(R.layout.dialog_bottom_edite, null);
        bottomDialog5 = new BottomDialog.Builder(this)
                .setLayout(customView5)
                .create();
        et_reply = customView5.findViewById(R.id.et_reply);
        tv_send = customView5.findViewById(R.id.tv_send);
        // Both this key listener and the keyboard-state helper dismiss the dialog, so the comment
        // box does not stay open after the keyboard goes away.
        et_reply.setOnKeyBoardHideListener(new TextEditTextView.OnKeyBoardHideListener() {
            @Override
            public void onKeyHide(int keyCode, KeyEvent event) {
                bottomDialog5.dismiss();
            }
        });
        setListenerFotEditText(et_reply);
        // The send button is routed to this activity's onClick, which reads et_reply and posts the
        // comment.
        tv_send.setOnClickListener(this);
    }

    private void setListenerFotEditText(View edittext) {
        // Only the closed callback acts; opening the keyboard does nothing.
        final SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(edittext);
        softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {

            }

            @Override
            public void onSoftKeyboardClosed() {
                bottomDialog5.dismiss();
            }
        });
    }

    /**
     * 朋友圈列表
     */
    public void getCircleFriednList() {
        // uid and token identify the current user on every request; the page number is sent as a
        // string.
        Map map = new HashMap<>();
        map.put("uid", Common.getUid(mContext));
        map.put("token", Common.getToken(mContext));
        map.put("page", "" + currPage);
        if(!TextUtils.isEmpty(fuid)){
            map.put("fuid", fuid);
        }

        if(isShowDialog){
            showProgressDialog();
        }
        isShowDialog=true;

        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError volleyError) {
                hideProgressDialog();
                onLoadFailed();
            }

            @Override
            public void onComplete(boolean b, JSONObject jsonObject) {
                hideProgressDialog();
                if (!b) {
                    onLoadFailed();
                    return;
                }
                // On an initial load or refresh the old items are dropped before the new page is
                // added; in STATE_MORE they are kept, so 20 shown items plus a 20-item page gives
                // 40.
                if (state != STATE_MORE && mList != null && mList.size() > 0)
                    mList.clear();
                // pageInfo is optional; when it is missing, totalPage and currPage keep their
                // previous values for the next load-more check.
                JSONObject page = jsonObject.getJSONObject("pageInfo");
                if (page != null) {
                    totalPage = page.getIntValue("pageCount");
                    currPage = page.getIntValue("page");
                }
                // fastjson maps the data array onto SquareEnity; a null or empty result adds
                // nothing, so an empty refresh leaves the list empty after the clear above.
                List<SquareEnity> datas = JSONArray.parseArray(jsonObject.getString("data"), SquareEnity.class);
                if (datas != null && datas.size() > 0)
                    mList.addAll(datas);
                // Every item in mList, old and new, has its image grid data rebuilt from getImage,
                // giving one ImageInfo per entry.
                for (int i = 0; i < mList.size(); i++) {
                    SquareEnity squareEnity = mList.get(i);
                    ArrayList<ImageInfo> imageInfo = squareEnity.imageInfo;
                    // 重新生成，避免加载更多时已有条目的图片重复
                    if (imageInfo != null)
                        imageInfo.clear();
                    List<ImageEnity> list = squareEnity.getImage();
                    for (ImageEnity img : list) {
                        ImageInfo info = new ImageInfo();
                        // For a video the cover image serves as both thumbnail and large image
                        // while the original URL becomes the video URL; a plain image uses the
                        // small URL as thumbnail and the original URL as the large one.
                        if(FeatureFunction.isVideo(img.getExt())){
                            info.setVideo(true);
                            info.setVideoUrl(img.getOriginUrl());
                            info.setThumbnailUrl(img.getFengmian());
                            info.setBigImageUrl(img.getFengmian());
                        }else{
                            info.setThumbnailUrl(img.getSmallUrl());
                            info.setBigImageUrl(img.getOriginUrl());
                        }
                        imageInfo.add(info);
                    }
                }
                // Runs only after a successful parse; failures go through onLoadFailed instead, so
                // the adapter is never built from a failed first load.
                showData();
            }
        }, "https://www.server.example/index.php" + GlobalInterface.CIRCLELIST, map);
    }

    /**
     * 点赞
     *
     * @param targetId
     * @param type
     */
    public void userZan(String targetId, int type, int postion) {
        // Sends the like request with type passed through unchanged; on success the cached flag
        // and count at postion are flipped locally, without reading the response body.
        Map map = new HashMap<>();
        map.put("uid", Common.getUid(mContext));
        map.put("token", Common.getToken(mContext));
        map.put("targetid", targetId);
        map.put("type", "" + type);
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError volleyError) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean b, JSONObject jsonObject) {
                hideProgressDialog();
                if (!b)
                    return;

                // zan_count must hold an integer string, since Integer.valueOf throws
                // NumberFormatException otherwise.
                String is_zan = mList.get(postion).getIs_zan();
                int zanCount = Integer.valueOf(mList.get(postion).getZan_count());

                // Example: is_zan "0" with zan_count "7" becomes "1" and "8"; is_zan "1" with "8"
                // goes back to "0" and "7". A null flag is treated like "0".
                if ("1".equals(is_zan)) {
                    mList.get(postion).setIs_zan("0");
                    zanCount = zanCount - 1;
                } else {
                    mList.get(postion).setIs_zan("1");
                    zanCount = zanCount + 1;
                }
                mList.get(postion).setZan_count("" + zanCount);
                mAdapter.notifyDataSetChanged();
            }
        }, "https://www.server.example/index.php" + GlobalInterface.USERZAN, map);

    }

    /**
     * 评论
     *
     * @param content
     * @param targetId
     * @param commentid
     * @param type
     * @param postion
     */
    public void userComment(String content, String targetId, String commentid, int type, final int postion) {
        // Posts a comment on post sid; commentid is only added when non-empty, and the send button
        // always passes an empty one.
        Map map = new HashMap<>();
        map.put("sid", sid);
        map.put("uid", Common.getUid(mContext));
        map.put("token", Common.getToken(mContext));
        map.put("content", content);
        map.put("targetid", targetId);
        map.put("type", "" + type);
        if (!TextUtils.isEmpty(commentid)) {
            map.put("commentid", commentid);
        }
        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError volleyError) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean b, JSONObject jsonObject) {
                hideProgressDialog();
                if (!b)
                    return;
                // On success the input is cleared, the dialog and keyboard are closed, and the
                // cached comment count at postion is bumped by one, e.g. "3" becomes "4".
                et_reply.setText("");
                bottomDialog5.dismiss();
                hideKeyboard();
                Integer comment_count = Integer.valueOf(mList.get(postion).getComment_count());
                comment_count = comment_count + 1;
                mList.get(postion).setComment_count(comment_count + "");
                mAdapter.notifyDataSetChanged();

            }
        }, "https://www.server.example/index.php" + GlobalInterface.USERCOMMENT, map);

    }
    private void showData() {

        // Called only from the success path of getCircleFriednList, after mList already holds the
        // new data.
        switch (state) {
            case STATE_NORMAL:
                mAdapter = new CommonAdapter<SquareEnity>(mContext, R.layout.item_circle_friend, mList) {
                    @Override
                    protected void convert(final ViewHolder holder, final SquareEnity item, final int position) {
                        // Marks this row's holder as not recyclable, so RecyclerView does not
                        // reuse its views for another item.
                        holder.setIsRecyclable(false);
                        CircleImageView iv_head = holder.getView(R.id.iv_head);
                        GlideUtils.loadHead(mContext, item.getHead(), iv_head);
                        holder.setText(R.id.tv_address, item.getAddress());
                        holder.setText(R.id.tv_name, item.getName());
                        holder.setText(R.id.tv_time, item.getCreatetime());
                        holder.setText(R.id.tv_content, item.getContent());
                        holder.setText(R.id.tv_prise, item.getZan_count());
                        holder.setText(R.id.tv_comment, item.getComment_count());
                        // The filled icon shows only when is_zan is exactly "1"; null or any other
                        // value shows the empty icon.
                        if (item.getIs_zan() != null) {
                            if (item.getIs_zan().equals("1")) {
                                holder.setImageDrawable(R.id.iv_prise, mContext.getResources().getDrawable(R.drawable.praise_already_icon));
                            } else {
                                holder.setImageDrawable(R.id.iv_prise, mContext.getResources().getDrawable(R.drawable.prise_icon));
                            }
                        } else {
                            holder.setImageDrawable(R.id.iv_prise, mContext.getResources().getDrawable(R.drawable.prise_icon));
                        }
                        NineGridView nineGridView = holder.getView(R.id.nineGridView);
                        // A fresh grid adapter is created on every bind from the imageInfo list
                        // that getCircleFriednList filled for this item.
                        nineGridView.setAdapter(new NineGridViewClickAdapter(mContext, item.imageInfo));
                        Log.e("测试",""+nineGridView.getChildCount());
                        holder.setOnClickListener(R.id.ll_prise, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Like requests always use type 0 and the bound position, which
                                // userZan later uses to find the item in mList.
                                userZan(mList.get(position).getId(), 0, position);
                            }
                        });
                        holder.setOnClickListener(R.id.tv_content, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Remembers the tapped post for the send button, then opens the
                                // comment dialog.
                                sid = mList.get(position).getId();
                                pos = position;
                                bottomDialog5.show();
                            }
                        });
                        holder.setOnClickListener(R.id.ll_info, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the author area opens that user's profile with type 5
                                // and is_add_friend 1.
                                startActivity(new Intent(mContext, OtherUserInfoActivity.class)
                                        .putExtra("type", 5)
                                        .putExtra("fuid", item.getUid())
                                        .putExtra("is_add_friend", 1)
                                );
                            }
                        });
                    }
                };
                mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                        // A tap anywhere else on the row opens the post's detail screen by its id.
                        startActivity(new Intent(mContext, CircleFriendDetailActivity.class).putExtra("sid", mList.get(position).getId()));
                    }

                    @Override
                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                        return false;
                    }
                });
                mRecyclerView.setAdapter(mAdapter);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                // Stops the pull-down indicator, which covers a refresh that ran before the
                // adapter existed.
                mRefreshLaout.finishRefresh();
                break;
            case STATE_REFREH:
                mAdapter.notifyDataSetChanged();
                mRefreshLaout.finishRefresh();
                break;
            // A load-more keeps the adapter and only notifies it, then scrolls toward the end of
            // the list.
            case STATE_MORE:
                mAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(mList.size());
                mRefreshLaout.finishRefreshLoadMore();
                break;
        }
    }

    /**
     * After a failed load-more, the page increment is undone so the next pull-up asks for the same
     * page again, e.g. a failed page 3 puts currPage back to 2.
     */
    private void onLoadFailed() {
        if (state == STATE_MORE) {
            currPage = currPage - 1;
            mRefreshLaout.finishRefreshLoadMore();
        } else {
            mRefreshLaout.finishRefresh();
        }
    }

    /**
     * Must set STATE_MORE before the request so the response is appended instead of replacing the
     * list.
     */
    private void loadMoreData() {
        state = STATE_MORE;
        currPage = currPage + 1;
        getCircleFriednList();
    }

    /**
     * Resets to page 1; if no adapter has been built yet, it falls back to STATE_NORMAL so
     * showData builds one instead of notifying a null adapter.
     */
    private void refreshData() {
        state = STATE_REFREH;
        currPage = 1;
        if (mAdapter == null)
            state = STATE_NORMAL;
        getCircleFriednList();
    }

    private void initRefreshLayout() {
        // Enables the pull-up gesture that triggers onRefreshLoadMore.
        mRefreshLaout.setLoadMore(true);//是否开启上拉加载功能
        mRefreshLaout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                refreshData();

            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                //上拉加载   currPage当前页   totalPage总页数
                super.onRefreshLoadMore(materialRefreshLayout);
                // With currPage 2 and totalPage 3, page 3 is requested; with currPage 3 of 3, a
                // toast is shown and the indicator is stopped at once.
                if (currPage < totalPage) {
                    //加载更多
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
        switch (v.getId()) {
            // leftlayout and rightlayout are the title bar's back and camera buttons; the camera
            // button opens the post composer with type 0.
            case R.id.leftlayout:
                finish();
                break;
            case R.id.rightlayout:
                startActivity(new Intent(mContext, CircleFriednSendActivity.class).putExtra("type", 0));
                break;
            case R.id.tv_send:
                // Empty input only shows a toast; otherwise the comment targets the last tapped
                // post through sid and pos with type 0 and no parent comment id.
                String s = et_reply.getText().toString();
                if (TextUtils.isEmpty(s)) {
                    new XZToast(mContext, "请输入内容");
                    return;
                }
                userComment(s, sid, "", 0, pos);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy so no more events are delivered to the finished
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateFriednCircle event) {
        refreshData();
    }
}
