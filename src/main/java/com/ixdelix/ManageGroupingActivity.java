/*
 * Lists the user's friend groups page by page and lets the user add, rename or delete them through
 * one shared CenterDialog and per-row controls. getGroupList loads a page into mList, and showData
 * renders it according to the state field. That refresh/load-more cycle is driven by refreshData,
 * loadMoreData and onLoadFailed. The dialog's confirm button calls addGroup or editGroup depending
 * on isAdd. On success each of those reloads page 1, while the isShow flag keeps a single progress
 * dialog across both requests. Every successful add, edit or delete posts UpdateUserList on the
 * EventBus.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.ManageGrouping;
import com.ixdelix.event.UpdateUserList;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.widget.dialog.CenterDialog;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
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

public class ManageGroupingActivity extends IndexActivity {

    RecyclerView mRecyclerView;
    MaterialRefreshLayout mRefreshLaout;
    private List<ManageGrouping> mList = new ArrayList<>();
    private CommonAdapter<ManageGrouping> myGroupListAdapter;
    private String mTitle;
    private boolean isSelectSend;
    /**
     * Request code that onActivityResult checks before reloading.
     */
    private static int CREATE_HOBBY_GROUP = 0x01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_grouping_view);
    }

    @Override
    public void setupViews() {
        mTitle = getIntent().getStringExtra("title");
        // A missing isSelectSend extra defaults to false.
        isSelectSend = getIntent().getBooleanExtra("isSelectSend", false);
        setTitleLayout("分组管理");
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRefreshLaout = (MaterialRefreshLayout) findViewById(R.id.refresh_view);

        View add_group_view = findViewById(R.id.rl_one);
        // Clicks on rl_one go to this activity's onClick, which opens the dialog in add mode.
        add_group_view.setOnClickListener(this);

        initRefreshLayout();
        state = STATE_NORMAL;
        currPage = 1;
        // The dialog must exist before any click or row tap, since onClick and the item listener
        // use dialog, tv_title and et_content directly.
        initDialog();

        getGroupList();
    }

    /**
     * One dialog serves both adding and renaming. isAdd picks which request confirm sends, and the
     * id field holds the group being renamed.
     */
    CenterDialog dialog;
    TextView tv_title;
    EditText et_content;
    boolean isAdd;

    /**
     * Builds the dialog once and keeps the builder's title and input views in fields, so the add
     * and rename paths can relabel and prefill them.
     */
    private void initDialog() {
        CenterDialog.Builder builder = new CenterDialog.Builder(this);
        dialog = builder.create();
        TextView tv_confirm = builder.getTv_confirm();
        tv_title = builder.getTv_time_one();
        et_content = builder.getTv_time_two();
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_content.getText().toString();
                // An empty name is rejected with a toast and the dialog stays open. Otherwise the
                // dialog is dismissed right after the request starts, before its result arrives.
                if (TextUtils.isEmpty(content)) {
                    new XZToast(mContext, "请输入分组名称");
                    return;
                }
                if (isAdd) {
                    addGroup(content);
                } else {
                    // id here is the field set by the row tap in showData, not a parameter of this
                    // listener.
                    editGroup(id, content);
                }
                dialog.dismiss();
            }
        });
    }

    public void getGroupList() {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("uid", Common.getUid(mContext));
        maps.put("token", Common.getToken(mContext));
        maps.put("page", currPage + "");
        // When isShow is true the progress dialog from addGroup or editGroup is still on screen,
        // so no second one is shown. The flag is reset at once so later loads show their own
        // dialog.
        if (!isShow) {
            showProgressDialog();
        }
        isShow = false;
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError arg0) {
                hideProgressDialog();
                onLoadFailed();
            }

            @Override
            public void onComplete(boolean result, JSONObject json) {
                hideProgressDialog();
                if (!result) {
                    onLoadFailed();
                    return;
                }
                // A first load or refresh replaces the list, and load-more appends to it. No
                // placeholder rows are added in this screen.
                if (state != STATE_MORE) {
                    if (mList != null && mList.size() > 0) {
                        mList.clear();
                    }
                }

                JSONObject jb = json.getJSONObject("pageInfo");
                if (jb != null) {
                    totalPage = jb.getIntValue("pageCount");
                    // The server's page and pageCount replace the local counters that
                    // onRefreshLoadMore compares. If pageInfo is absent, both keep their values.
                    currPage = jb.getIntValue("page");
                }
                List<ManageGrouping> list = JSONArray.parseArray(json.getString("data"),
                        ManageGrouping.class);
                if (list != null && list.size() > 0) {
                    mList.addAll(list);
                }
                showData();
            }
        }, "https://www.api.example/index.php" + GlobalInterface.FRIEND_GROUP, maps);
    }


    private static final int STATE_NORMAL = 0;
    private static final int STATE_REFREH = 1;
    private static final int STATE_MORE = 2;
    private int currPage = 1;// 当前页
    private int totalPage = 1;// 总页数
    private int pageSize = 20;
    private int state = STATE_NORMAL;
    private String id;

    /**
     * STATE_NORMAL builds the adapter, its click handling and the layout manager. Refresh and
     * load-more only notify the existing adapter, which is why refreshData falls back to
     * STATE_NORMAL while the adapter is null.
     */
    private void showData() {
        switch (state) {
            case STATE_NORMAL:
                myGroupListAdapter = new CommonAdapter<ManageGrouping>(mContext,
                        R.layout.item_manage_group, mList) {
                    @Override
                    protected void convert(ViewHolder holder, ManageGrouping s, int position) {
                        // A row with an empty name leaves tv_name without new text from this call.
                        if (!TextUtils.isEmpty(s.name)) {
                            holder.setText(R.id.tv_name, s.name);
                        }
                        holder.setOnClickListener(R.id.tv_del, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The position is captured when the row is bound and passed to
                                // deleteGroup, which removes that index from mList on success.
                                deleteGroup(s.id, position);
                            }
                        });
                    }
                };
                myGroupListAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder holder, final int position) {
                        isAdd = false;
                        // Tapping a row switches the dialog to rename mode, remembers the group's
                        // id for editGroup and preloads the current name.
                        id = mList.get(position).id;
                        tv_title.setText("修改分组");
                        et_content.setText(mList.get(position).name);
                        dialog.show();
                    }

                    @Override
                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                        // Returning false leaves long presses unconsumed.
                        return false;
                    }
                });
                mRecyclerView.setAdapter(myGroupListAdapter);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                mRefreshLaout.finishRefresh();
                break;
            case STATE_REFREH:
                myGroupListAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(0);
                mRefreshLaout.finishRefresh();
                break;
            case STATE_MORE:
                myGroupListAdapter.notifyDataSetChanged();
                mRecyclerView.scrollToPosition(mList.size());
                mRefreshLaout.finishRefreshLoadMore();
                break;
        }
    }

    private void loadMoreData() {
        state = STATE_MORE;
        currPage++;
        getGroupList();
    }

    private void onLoadFailed() {
        if (state == STATE_MORE) {
            // Undoes the increment from loadMoreData, so a retry asks for the same page. For
            // example, 2 becomes 3 before the request and goes back to 2 on failure.
            currPage--;
            mRefreshLaout.finishRefreshLoadMore();
        } else {
            mRefreshLaout.finishRefresh();
        }
    }

    private void refreshData() {
        state = STATE_REFREH;
        currPage = 1;
        // With no adapter yet, the refresh branch of showData would have nothing to notify, so
        // this load is treated as the first one.
        if (myGroupListAdapter == null) {
            state = STATE_NORMAL;
        }
        getGroupList();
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
                // Example: with currPage 2 and totalPage 2 no request is sent. The toast appears
                // and the load-more spinner stops directly.
                if (currPage < totalPage)
                    loadMoreData();
                else {
                    new XZToast(mContext, "没有更多数据啦");
                    mRefreshLaout.finishRefreshLoadMore();
                }
            }
        });
    }

    /**
     * 添加新分组
     */
    public void addGroup(String content) {
        // Sends the new name with uid and token. On success it reloads page 1 and notifies other
        // listeners through UpdateUserList. On failure it only hides the progress dialog.
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("uid", Common.getUid(mContext));
        maps.put("token", Common.getToken(mContext));
        maps.put("name", content);
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError arg0) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean result, JSONObject arg0) {
                if (!result) {
                    hideProgressDialog();
                    return;
                }
                // 进度框保持显示，由刷新列表后关闭
                isShow = true;
                // Must come after isShow is set, so getGroupList skips opening a second progress
                // dialog during the reload.
                refreshData();
                EventBus.getDefault().post(new UpdateUserList());
            }
        }, "https://www.api.example/index.php" + GlobalInterface.CREATE_FRIEND_GROUP, maps);
    }

    /**
     * 删除分组
     */
    public void deleteGroup(String id, final int position) {
        // ids carries the single group id. On success the row is removed locally instead of
        // reloading the page.
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("uid", Common.getUid(mContext));
        maps.put("token", Common.getToken(mContext));
        maps.put("ids", id);
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError arg0) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean result, JSONObject arg0) {
                hideProgressDialog();
                if (!result) {
                    return;
                }
                // notifyDataSetChanged rebinds the visible rows, so each delete listener captures
                // a position that matches the shortened list.
                mList.remove(position);
                myGroupListAdapter.notifyDataSetChanged();
                EventBus.getDefault().post(new UpdateUserList());
            }
        }, "https://www.api.example/index.php" + GlobalInterface.DELETE_FRIEND_GROUP, maps);
    }

    /**
     * 修改分组
     */
    public void editGroup(String id, String content) {
        // Sends the new name for id along with the current page. On success it reloads from page 1
        // and posts UpdateUserList, just as addGroup does.
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("uid", Common.getUid(mContext));
        maps.put("token", Common.getToken(mContext));
        maps.put("id", id);
        maps.put("name", content);
        maps.put("page", currPage + "");
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError arg0) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean result, JSONObject arg0) {
                if (!result) {
                    hideProgressDialog();
                    return;
                }
                // 进度框保持显示，由刷新列表后关闭
                isShow = true;
                // isShow must already be true here so the reload reuses the progress dialog shown
                // above.
                refreshData();
                EventBus.getDefault().post(new UpdateUserList());
            }
        }, "https://www.api.example/index.php" + GlobalInterface.EDIT_FRIEND_GROUP, maps);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        hideKeyboard();
        // This local id is the clicked view's id, which shadows the group id field inside this
        // method.
        int id = view.getId();
        if (id == R.id.leftlayout) {
            finish();
        } else if (id == R.id.rl_one) {
            // Add mode clears the input so a name left from an earlier rename is not shown.
            isAdd = true;
            tv_title.setText("添加新分组");
            et_content.setText("");
            dialog.show();
        }
    }

    /**
     * Set by addGroup and editGroup just before their refresh, then read and cleared in
     * getGroupList.
     */
    boolean isShow;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for CREATE_HOBBY_GROUP reloads, and it uses the current state and
        // currPage as they stand.
        if (requestCode == CREATE_HOBBY_GROUP && resultCode == RESULT_OK) {
            getGroupList();
        }
    }
}
