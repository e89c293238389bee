/*
 * Shows the current user's collected posts as a paged, pull-to-refresh list and lets them like or
 * comment on each post. setupViews binds the views, wires refresh and load-more, builds the
 * comment bottom dialog, then fetches page 1. Every fetch goes through getCircleFriednList, whose
 * callback merges the page into mList, rebuilds each post's image list and calls showData. The
 * shared state field decides both whether mList is cleared and how showData reacts: STATE_NORMAL
 * builds the adapter, while the other two only notify it. Tapping a comment button stores sid and
 * pos, which the send button later hands to userComment.
 */
package com.ixdelix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.CircleFriendDetailActivity;
import com.ixdelix.R;
import com.ixdelix.entity.ImageEnity;
import com.ixdelix.entity.SquareEnity;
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
import com.cynora.framework.BaseFragment;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineCollectFragmentTwo extends BaseFragment implements View.OnClickListener {

    private View mView;

    /**
     * Page to request next. It is overwritten from the server's pageInfo after each success,
     * incremented by loadMoreData before a load-more, and decremented by finishLoading if that
     * load-more fails.
     */
    private int currPage = 1;
    /**
     * Page count reported by the server. Load-more only fires while currPage < totalPage, and
     * starting at 1 means it is refused until a response says otherwise.
     */
    private int totalPage = 1;
    private int pageSize = 20;
    private CommonAdapter<SquareEnity> mAdapter;
    /**
     * One of the three STATE constants. The refresh and load-more entry points set it before a
     * fetch, and the fetch callback and showData read it.
     */
    private int state = STATE_NORMAL;
    /**
     * Backing list handed to the adapter. It is only cleared and appended in place, never
     * reassigned, so the adapter keeps seeing the same list.
     */
    private List<SquareEnity> mList = new ArrayList<>();
    /**
     * When false, the next fetch skips the progress dialog. It is set back to true as soon as that
     * fetch starts, so it affects only one call.
     */
    boolean isShowDialog = true;
    private BottomDialog bottomDialog5;
    TextEditTextView et_reply;
    TextView tv_send;
    private static final int STATE_NORMAL = 0;
    private static final int STATE_REFREH = 1;
    private static final int STATE_MORE = 2;
    RecyclerView mRecyclerView;
    MaterialRefreshLayout mRefreshLaout;

    /**
     * Post id and adapter position of the post whose comment button was tapped last. They are read
     * when the send button is pressed.
     */
    String sid;
    int pos;

    public static MineCollectFragmentTwo newInstance() {
        return new MineCollectFragmentTwo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_card_bag, container, false);
        return mView;
    }

    @Override
    public void setupViews(View view) {
        super.setupViews(view);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mRefreshLaout = (MaterialRefreshLayout) view.findViewById(R.id.refresh_view);
        initRefreshLayout();
        // Resetting to STATE_NORMAL and page 1 makes the first response go through the branch of
        // showData that creates the adapter.
        state = STATE_NORMAL;
        currPage = 1;
        initDialog();
        getCircleFriednList();
    }

    /**
     * Builds the comment input dialog once per view setup. The dialog is dismissed whenever the
     * keyboard goes away, whether the edit text reports a hide key or the keyboard-state helper
     * sees it close, so it never stays open without a keyboard.
     */
    private void initDialog(){

        View commentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_bottom_edite, null);
        bottomDialog5 = new BottomDialog.Builder(mContext)
                .setLayout(commentView)
                .create();
        et_reply = (TextEditTextView) commentView
                .findViewById(R.id.et_reply);
        tv_send = (TextView) commentView
                .findViewById(R.id.tv_send);
        et_reply.setOnKeyBoardHideListener(new TextEditTextView.OnKeyBoardHideListener() {
            @Override
            public void onKeyHide(int keyCode, KeyEvent event) {
                bottomDialog5.dismiss();
            }
        });
        setListenerFotEditText(et_reply);
        tv_send.setOnClickListener(this);
    }

    private void setListenerFotEditText(View view) {
        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(view);
        //监听软键盘的状态，打开，关闭
        softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {

            @Override
            public void onSoftKeyboardOpened(int keyboardHeight) {

            }

            @Override
            public void onSoftKeyboardClosed() {
                bottomDialog5.dismiss();
            }
        });
    }

    /**
     * Requests page currPage of the collection. On success it replaces or extends mList depending
     * on state, converts each post's images into ImageInfo entries for the grid, then calls
     * showData.
     */
    public void getCircleFriednList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", Common.getUid(mContext));
        params.put("token",Common.getToken(mContext));
        params.put("type","9");
        params.put("page", "" + currPage);
        // The flag is checked and then reset in this order, so a false value suppresses the
        // spinner for this one request only.
        if (isShowDialog) {
            showProgressDialog();
        }
        isShowDialog = true;
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
                // Stops whichever refresh spinner is running and, for a failed load-more, rolls
                // the page number back.
                finishLoading();
            }

            @Override
            public void onComplete(boolean is, final JSONObject jso) {
                hideProgressDialog();
                if (!is) {
                    finishLoading();
                    return;
                }
                // A normal load or refresh drops the old rows before adding the new page, while
                // load-more appends. For example, 20 rows plus a load-more of 20 gives 40 rows,
                // but a refresh leaves 20.
                if (state != STATE_MORE) {
                    if (mList != null && mList.size() > 0) {
                        mList.clear();
                    }
                }
                // If pageInfo is absent, the locally held currPage and totalPage are kept
                // unchanged.
                JSONObject json1 = jso.getJSONObject("pageInfo");
                if (json1 != null) {
                    totalPage = json1.getIntValue("pageCount");
                    currPage = json1.getIntValue("page");

                }
                List<SquareEnity> tmpList = JSONArray.parseArray(jso.getString("data"), SquareEnity.class);
                if (tmpList != null && tmpList.size() > 0) {
                    mList.addAll(tmpList);
                }

                // Walks all of mList, not only the new page, so rows from earlier pages get their
                // image lists rebuilt on every response.
                for (int i = 0; i < mList.size(); i++) {
                    SquareEnity squareEnity = mList.get(i);
                    ArrayList<ImageInfo> imageInfo = squareEnity.imageInfo;
                    // rebuilt from scratch so items kept across pages don't get their images twice
                    if (imageInfo != null) {
                        imageInfo.clear();
                    }
                    List<ImageEnity> listTmp = squareEnity.getImage();
                    for (ImageEnity image : listTmp) {
                        ImageInfo imageTmp = new ImageInfo();
                        // A video entry plays its origin URL and uses its cover image for both
                        // thumbnail and large view. A picture uses the small URL as thumbnail and
                        // the origin URL as the large image.
                        if(FeatureFunction.isVideo(image.getExt())){
                            imageTmp.setVideo(true);
                            imageTmp.setVideoUrl(image.getOriginUrl());
                            imageTmp.setThumbnailUrl(image.getFengmian());
                            imageTmp.setBigImageUrl(image.getFengmian());
                        }else {
                            imageTmp.setThumbnailUrl(image.getSmallUrl());
                            imageTmp.setBigImageUrl(image.getOriginUrl());
                        }
                        imageInfo.add(imageTmp);
                    }
                }

                showData();
            }
        }, "https://www.app-host.example/index.php" + GlobalInterface.MY_COLLECTION, params);
    }

    /**
     * Posts a comment. The stored sid goes in "sid" and the id argument in "targetid", and
     * commentid is sent only when non-empty. On success it clears the input, closes the dialog,
     * and bumps the row's comment count locally instead of reloading, for example from "3" to "4".
     */
    public void userComment(String content,String id,String commentId,int type,int pos) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", sid);
        params.put("uid", Common.getUid(mContext));
        params.put("token", Common.getToken(mContext));
        params.put("content", content);
        params.put("targetid",id);
        params.put("type",type + "");
        if (!TextUtils.isEmpty(commentId)) {
            params.put("commentid", commentId);
        }
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean is, JSONObject jso) {
                hideProgressDialog();
                if (!is) {
                    return;
                }
                et_reply.setText("");
                bottomDialog5.dismiss();
                hideKeyboard();
                Integer is_zan = Integer.valueOf(mList.get(pos).getComment_count()) + 1;
                mList.get(pos).setComment_count(is_zan.toString());
                mAdapter.notifyDataSetChanged();
            }
        }, "https://www.app-host.example/index.php" + GlobalInterface.USERCOMMENT, params);
    }

    /**
     * Sends a like toggle for targetId. On success it flips the row locally: with is_zan "1" and
     * count 5 the row becomes "0" and 4, and any other is_zan becomes "1" with count + 1. Then it
     * redraws the list.
     */
    public void userZan(String targetId,int type,final int pos) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", Common.getUid(mContext));
        params.put("token", Common.getToken(mContext));
        params.put("targetid", targetId);
        params.put("type", type + "");
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean is, JSONObject jso) {
                hideProgressDialog();
                if (!is) {
                    return;
                }
                String is_zan = mList.get(pos).getIs_zan();
                int count = Integer.valueOf(mList.get(pos).getZan_count());
                if ("1".equals(is_zan)){
                    mList.get(pos).setIs_zan("0");
                    count--;
                }else{
                    mList.get(pos).setIs_zan("1");
                    count++;
                }
                mList.get(pos).setZan_count(count + "");
                mAdapter.notifyDataSetChanged();
            }
        }, "https://www.app-host.example/index.php" + GlobalInterface.USERZAN, params);
    }

    /**
     * Applies the current data to the list according to state. Only STATE_NORMAL creates the
     * adapter, so the refresh and load-more branches rely on an adapter built by an earlier
     * successful load.
     */
    private void showData() {
        switch (state) {
            case STATE_NORMAL:
                // The adapter wraps mList itself, so later clears and appends become visible
                // through notifyDataSetChanged.
                mAdapter = new CommonAdapter<SquareEnity>(mContext, R.layout.item_circle_friend, mList) {
                    @Override
                    protected void convert(ViewHolder holder, final SquareEnity item, final int position) {

                        CircleImageView cv = holder.getView(R.id.iv_head);
                        GlideUtils.loadHead(mContext,item.getHead(),cv);
                        holder.setText(R.id.tv_name,item.getName());
                        holder.setText(R.id.tv_time,item.getCreatetime());
                        holder.setText(R.id.tv_content,item.getContent());
                        holder.setText(R.id.tv_prise,item.getZan_count());
                        holder.setText(R.id.tv_comment,item.getComment_count());
                        if(item.getIs_zan() != null && item.getIs_zan().equals("1")){
                            holder.setImageDrawable(R.id.iv_prise,mContext.getResources().getDrawable(R.drawable.praise_already_icon));
                        }else {
                            holder.setImageDrawable(R.id.iv_prise,mContext.getResources().getDrawable(R.drawable.prise_icon));
                        }


                        NineGridView gridView = (NineGridView) holder.getView(R.id.nineGridView);
                        // Feeds the grid the ImageInfo list rebuilt in getCircleFriednList, with a
                        // new click adapter on each bind.
                        gridView.setAdapter(new NineGridViewClickAdapter(mContext, item.imageInfo));
                        holder.setOnClickListener(R.id.ll_prise, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Uses the position captured when the row was bound, and likes
                                // with type 0.
                                userZan(mList.get(position).getId(),0,position);
                            }
                        });
                        holder.setOnClickListener(R.id.ll_comment, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Remembers which post is being commented on; the send button
                                // reads these fields after the dialog closes.
                                sid = mList.get(position).getId();
                                pos = position;
                                bottomDialog5.show();
                            }
                        });
                    }
                };
                mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                        // Opens the detail screen, passing the post id as the "sid" extra.
                        startActivity(new Intent(mContext, CircleFriendDetailActivity.class).putExtra("sid", mList.get(position).getId()));
                    }

                    @Override
                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                        // Returning false leaves long presses unconsumed.
                        return false;
                    }
                });
                mRecyclerView.setAdapter(mAdapter);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                break;
            case STATE_REFREH:
                mAdapter.notifyDataSetChanged();
                mRefreshLaout.finishRefresh();
                break;
            case STATE_MORE:
                mAdapter.notifyDataSetChanged();
                // Moves the list toward its end after the appended page is shown.
                mRecyclerView.scrollToPosition(mList.size());
                mRefreshLaout.finishRefreshLoadMore();
                break;
            default:
                break;
        }
    }

    /**
     * Called on any failed fetch. A failed load-more undoes loadMoreData's increment so a retry
     * asks for the same page again: on page 2, load-more moves to 3, fails, and returns to 2.
     */
    private void finishLoading() {
        if (state == STATE_MORE) {
            currPage--;
            mRefreshLaout.finishRefreshLoadMore();
        } else if (state == STATE_REFREH) {
            mRefreshLaout.finishRefresh();
        }
    }

    private void loadMoreData() {
        state = STATE_MORE;
        currPage++;
        getCircleFriednList();
    }

    /**
     * Falls back to STATE_NORMAL when no adapter exists yet, for example after a failed first
     * load, so showData creates the adapter instead of notifying a null one.
     */
    private void refreshData() {
        state = STATE_REFREH;
        currPage = 1;
        if (mAdapter == null) {
            state = STATE_NORMAL;
        }
        getCircleFriednList();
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
                // With no pages left no request is made, so the load-more spinner is stopped here
                // directly after a toast.
                if (currPage < totalPage) {
                    loadMoreData();
                } else {
                    new XZToast(mContext, "没有更多数据啦");
                    mRefreshLaout.finishRefreshLoadMore();
                }
            }
        });
    }

    /**
     * Hides the keyboard before handling the click. Empty input only shows a toast and sends
     * nothing.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        switch (v.getId()) {
            case R.id.tv_send:
                String content = et_reply.getText().toString();
                if(TextUtils.isEmpty(content)){
                    new XZToast(mContext,"请输入内容");
                    return;
                }
                    // Comments on the remembered post with no parent comment id and type 0,
                    // updating row pos on success.
                    userComment(content,sid,"",0,pos);
                break;
        }
    }
}
