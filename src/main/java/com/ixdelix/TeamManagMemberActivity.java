/*
 * Shows either a group's members or its managers in a grid, chosen by the "isEditTeamMember"
 * extra. Real members (type 0) come first, followed by an add cell (type 1) and a delete cell
 * (type 2). setupViews builds the list from the Group in the Intent, drops the current user and
 * binds the adapter. Tapping the delete cell sets isDel, so each member cell shows a remove icon
 * until the right button clears it. Remove icons call removeTeamMember or setGroupManager, which
 * post to the server and drop the member from the shared manages list. An UpdateTeam event,
 * received between onCreate and onDestroy, runs getGroupDetail to rebuild the list from the
 * server.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.Group;
import com.ixdelix.entity.TeamMember;
import com.ixdelix.event.UpdateTeam;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.util.GlideUtils;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 群管理界面，设置管理员
 * 群成员列表
 */

public class TeamManagMemberActivity extends IndexActivity {
    /**
     * Delete mode flag: when true, member cells show the remove icon, the add and delete cells are
     * hidden, and taps on whole cells are ignored.
     */
    boolean isDel;
    private String groupId;
    private Group mGroup;
    private GridView gridview;

    /**
     * Backing list of the grid, shared by the adapter and every network callback; it holds members
     * first, then exactly one add cell and one delete cell at the end.
     */
    private List<TeamMember> manages;
    CommonAdapter<TeamMember> commonAdapter;
    boolean isEditTeamMember;//是否是删除群成员   true是群成员列表 false是设置管理员

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_manage_member_view);

        // Pairs with the unregister in onDestroy; onMessageEvent receives UpdateTeam only while
        // the activity is between the two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setupViews() {
        // When the Group extra is missing, only a toast is shown and neither the grid nor its
        // adapter is set up.
        mGroup = (Group) getIntent().getSerializableExtra("mGroup");
        isEditTeamMember = getIntent().getBooleanExtra("isEditTeamMember", false);

        if (mGroup == null) {
            new XZToast(mContext, "群信息为空");
            return;
        }

        groupId = mGroup.getGroupID();

        gridview = (GridView) findViewById(R.id.gridview);

        // manages refers to the same list object as the Group's field, so the removal and the
        // added cells below also change mGroup.users or mGroup.manages, which is later passed on
        // to SelectUserActivity.
        if (isEditTeamMember) {
            //群成员
            manages = mGroup.users;
        } else {
            //设置管理员
            manages = mGroup.manages;
        }


        if (manages == null) {
            manages = new ArrayList<>();
        }

        // Finds the entry whose uid equals the logged-in user so it is not shown. With [A, me, B],
        // index becomes 1 and the list becomes [A, B]; if the uid appears twice, only the last
        // match is removed.
        int index = -1;
        for (int i = 0; i < manages.size(); i++) {
            TeamMember member = manages.get(i);
            if (!TextUtils.isEmpty(member.getUid()) && member.getUid().equals(Common.getUid(mContext))) {
                index = i;
            }
        }

        if (index != -1 && manages.size() > index) {
            manages.remove(index);
        }

        //添加
        TeamMember add = new TeamMember(1);
        manages.add(add);
        //删除
        TeamMember del = new TeamMember(2);
        manages.add(del);

        setRightButtonTextTitle(R.drawable.black_back_icon, "完成", "群管理");

        if (isEditTeamMember) {
            setTitleLayout("成员列表");
        } else {
            setTitleLayout("群管理");
        }
        // The right "完成" button stays hidden until delete mode is entered from the delete cell.
        right_text.setVisibility(View.GONE);

        setAdapter();
    }

    private void setAdapter() {
        // convert runs for each visible cell, and GridView reuses cell views, so every branch
        // below resets the text, the visibility and the head image instead of relying on a fresh
        // layout.
        commonAdapter = new CommonAdapter<TeamMember>(mContext, R.layout.team_member_item, manages) {
            @Override
            protected void convert(ViewHolder viewHolder, final TeamMember item, int position) {
                if (!TextUtils.isEmpty(item.getName())) {
                    viewHolder.setText(R.id.tv_name, item.getName());
                } else {
                    viewHolder.setText(R.id.tv_name, "");
                }
                ImageView head = viewHolder.getView(R.id.iv_head);
                ImageView close = viewHolder.getView(R.id.iv_del);
                viewHolder.setVisible(R.id.ll_item, true);

                if (item.getIsShield() == 1) {
                    //群成员禁言
                    viewHolder.setVisible(R.id.tv_prohibit, true);
                } else {
                    viewHolder.setVisible(R.id.tv_prohibit, false);
                }

                // In delete mode the add and delete cells (type not 0) are hidden, and every
                // member cell shows its remove icon.
                if (isDel) {
                    //如果当前是删除群成员
                    if (item.getType() != 0) {
                        viewHolder.setVisible(R.id.ll_item, false);
                    }
                    close.setVisibility(View.VISIBLE);
                } else {
                    close.setVisibility(View.GONE);
                }

                // What the remove icon does depends on the mode: in member mode it removes the
                // user from the group, in manager mode it revokes manager rights.
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isEditTeamMember) {
                            //删除群成员
                            removeTeamMember(item);
                        } else {
                            //取消设置管理员
                            setGroupManager(item);
                        }
                    }
                });

                // Clearing the drawable first keeps a reused cell from briefly showing the
                // previous member's avatar before Glide loads the new one.
                head.setImageDrawable(null);
                if (item.getType() == 0) {
                    GlideUtils.loadHeadRadius(mContext, item.getHead(), head, 4);
                    viewHolder.setVisible(R.id.tv_name, true);
                } else {
                    if (item.getType() == 1) {
                        head.setImageResource(R.drawable.team_add);
                    } else {
                        head.setImageResource(R.drawable.team_del);
                    }
                    viewHolder.setVisible(R.id.tv_name, false);
                }

                viewHolder.setOnClickListener(R.id.ll_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // In delete mode, taps on the whole cell do nothing; only the remove icon
                        // acts.
                        if (isDel)
                            return;

                        if (item.getType() == 0) {//点击头像
                            startActivity(new Intent(mContext, OtherUserInfoActivity.class)
                                    .putExtra("type", 3).putExtra("fuid", item.getUid()));
                        } else if (item.getType() == 1) {//添加点击
                            // SelectUserActivity gets type 3 to add members and type 2 to add
                            // managers, each with the current Group and a matching title.
                            if(isEditTeamMember){
                                //添加群成员
                                startActivity(new Intent(mContext, SelectUserActivity.class)
                                        .putExtra("mGroup", mGroup)
                                        .putExtra("title", "添加群成员")
                                        .putExtra("type", 3));
                            }else {
                                //添加管理员
                                startActivity(new Intent(mContext, SelectUserActivity.class).putExtra("mGroup", mGroup)
                                        .putExtra("title", "设置管理员").putExtra("type", 2));
                            }

                        } else if (item.getType() == 2) {
                            // Enters delete mode: the right button appears, and redrawing makes
                            // every cell run convert again with isDel set.
                            isDel = true;
                            right_text.setVisibility(View.VISIBLE);
                            commonAdapter.notifyDataSetChanged();
                        }
                    }
                });

            }
        };

        gridview.setAdapter(commonAdapter);
    }

    /**
     * Sends action "1" for the member's uid to the manager endpoint; the texts here treat it as
     * revoking manager rights. When the returned state code is 0, the member is removed from
     * manages and the grid is redrawn.
     */
    private void setGroupManager(final TeamMember member) {
        Map<String, String> params = new HashMap<>();
        String uid = Common.getUid(mContext);
        String token = Common.getToken(mContext);
        params.put("uid", uid);
        params.put("token", token);
        params.put("groupid", groupId);
        params.put("fuids", member.getUid());
        params.put("action", "1");

        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError e) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSuc, JSONObject jsonObject) {
                hideProgressDialog();
                if (!isSuc) {
                    return;
                }

                AppState appState = new AppState(jsonObject.getString("state"));
                if (appState == null) {
                    new XZToast(mContext, "取消失败");
                    return;
                }

                // A server errorMsg takes priority, and the default text is used only when it is
                // empty. For example, code 0 with an empty message shows "取消成功" and posts
                // UpdateTeam, while code 0 with a non-empty message shows that message and posts
                // nothing.
                String message = appState.errorMsg;
                if (TextUtils.isEmpty(message)) {
                    if (appState.code != 0)
                        message = "取消失败";
                    else {
                        message = "取消成功";
                        EventBus.getDefault().post(new UpdateTeam());
                    }
                }
                new XZToast(mContext, message);

                // Runs only when the server code reports success.
                if (appState.code == 0) {
                    manages.remove(member);
                    commonAdapter.notifyDataSetChanged();
                }
            }
        }, "https://www.api-host.example/index.php" + GlobalInterface.SET_GROUP_MANAGER, params);
    }

    /**
     * Sends the member's uid as "fuid" to the remove endpoint. It picks the toast text the same
     * way setGroupManager does.
     */
    private void removeTeamMember(final TeamMember member) {
        Map<String, String> params = new HashMap<>();
        String uid = Common.getUid(mContext);
        String token = Common.getToken(mContext);
        params.put("uid", uid);
        params.put("token", token);
        params.put("groupid", groupId);
        params.put("fuid", member.getUid());

        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError e) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSuc, JSONObject jsonObject) {
                hideProgressDialog();
                if (!isSuc) {
                    return;
                }

                AppState appState = new AppState(jsonObject.getString("state"));
                if (appState == null) {
                    new XZToast(mContext, "删除失败");
                    return;
                }

                String message = appState.errorMsg;
                if (TextUtils.isEmpty(message)) {
                    if (appState.code != 0)
                        message = "删除失败";
                    else {
                        message = "删除成功";
                    }
                }
                new XZToast(mContext, message);

                // Once the request completes successfully, the member is dropped locally before
                // the grid is redrawn.
                manages.remove(member);
                // This activity also receives the event through onMessageEvent, so getGroupDetail
                // reloads the list from the server after the local removal.
                EventBus.getDefault().post(new UpdateTeam());
                commonAdapter.notifyDataSetChanged();
            }
        }, "https://www.api-host.example/index.php" + GlobalInterface.REMOVE_TEAM_MEMBER, params);
    }

    /**
     * Reloads the group from the detail endpoint and rebuilds manages. It does nothing when
     * groupId was never set, and opens LoginActivity when no uid is stored.
     */
    private void getGroupDetail() {
        if (groupId == null)
            return;

        String uid = Common.getUid(mContext);
        String token = Common.getToken(mContext);

        if (TextUtils.isEmpty(uid)) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("groupid", groupId);

        showProgressDialog();
        getData(new CallBack<JSONObject>() {

            @Override
            public void onError(VolleyError e) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSuc, JSONObject jsonObject) {
                hideProgressDialog();
                if (!isSuc) {
                    return;
                }

                // The parsed group replaces mGroup, and setGroupID puts back the id the request
                // was made with.
                mGroup = JSONObject.parseObject(jsonObject.getString("data"), Group.class);

                if (mGroup != null) {
                    mGroup.setGroupID(groupId);

                    // manages is cleared and refilled rather than replaced. Entries with an empty
                    // uid or the current user's uid are skipped, and the add and delete cells are
                    // appended again at the end.
                    manages.clear();
                    if (isEditTeamMember) {
                        for (TeamMember member : mGroup.users != null ? mGroup.users : new ArrayList<TeamMember>()) {
                            if (TextUtils.isEmpty(member.getUid()) || member.getUid().equals(Common.getUid(mContext))) {
                                continue;
                            }

                            manages.add(member);
                        }
                    } else {
                        for (TeamMember member : mGroup.manages != null ? mGroup.manages : new ArrayList<TeamMember>()) {
                            if (TextUtils.isEmpty(member.getUid()) || member.getUid().equals(Common.getUid(mContext))) {
                                continue;
                            }

                            manages.add(member);
                        }
                    }
                    //添加
                    TeamMember add = new TeamMember(1);
                    manages.add(add);
                    //删除
                    TeamMember del = new TeamMember(2);
                    manages.add(del);

                    // Builds a new adapter over the refilled list and attaches it to the grid.
                    setAdapter();
                }
            }
        }, "https://www.api-host.example/index.php" + GlobalInterface.DETAIL, params);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            // The right button leaves delete mode, hiding itself and the remove icons again.
            case R.id.rightlayout:
                isDel = false;
                right_text.setVisibility(View.GONE);
                commonAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so getGroupDetail can show its progress
     * dialog and update views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateTeam event) {
        getGroupDetail();
    }
}
