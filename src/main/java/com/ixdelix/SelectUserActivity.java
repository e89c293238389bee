/*
 * Presents a searchable, pinyin-sorted list of people and lets the user tick some of them. What
 * happens on confirm depends on the integer "type" extra: 1 transfers group ownership to one pick,
 * 2 adds managers, 3 invites friends into the group, and 4 and 5 hand the picks back to the
 * caller. getData fills mUserList, from the Group extra for types 1 and 2 or from a request
 * otherwise. updateListView then sorts it and copies it into mResultList, which the adapter draws
 * and the search box filters. Ticks live on each TeamMember's isChoose flag and are gathered by
 * getSelectUsers on confirm.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.baidu.location.LocationClient;
import com.ixdelix.adapter.SelectTeamMemberAdapter;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.FriendEnity;
import com.ixdelix.entity.FriendGroupOutEnity;
import com.ixdelix.entity.Group;
import com.ixdelix.entity.TeamMember;
import com.ixdelix.event.UpdateTeam;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.listener.ListViewItemListener;
import com.ixdelix.sortlist.CharacterParser;
import com.ixdelix.sortlist.ClearEditText;
import com.ixdelix.sortlist.SideBar;
import com.ixdelix.sortlist.UserPinyinComparator;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择成员
 *
 */
public class SelectUserActivity extends IndexActivity implements
        TextView.OnEditorActionListener {

    private ClearEditText mEditText;
    private ListView mListView;
    /**
     * Every candidate for the current type, sorted by pinyin after each load; it is the source for
     * filtering and for collecting ticked members, and getData clears it before refilling so
     * reloads do not duplicate rows.
     */
    private List<TeamMember> mUserList = new ArrayList<TeamMember>();
    /**
     * The rows the adapter shows: a filtered subset of mUserList, or all of it. It is the instance
     * handed to the adapter and is only cleared and refilled, never reassigned, so
     * notifyDataSetChanged reflects each change.
     */
    private List<TeamMember> mResultList = new ArrayList<TeamMember>();
    private SelectTeamMemberAdapter mAdapter;
    private View mHeaderView;

    /**
     * Kept untrimmed; getUserList sends it as the server keyword when it is non-empty.
     */
    private String mSearch;// 搜索条件

    /**
     * Read from the "mGroup" extra; types 1, 2 and 3 read its members or group id, so those types
     * need it.
     */
    private Group mGroup; // 当前的群

    /**
     * Operation selector from the "type" extra, 1 to 5; with the default -1 getData loads nothing,
     * no adapter is created and the confirm button does nothing.
     */
    int type;

    // 操作类型：群转让，新增管理员，新增群成员
    private TextView dialog;
    private SideBar sideBar;
    private CharacterParser characterParser;
    private UserPinyinComparator pinyinComparator;

    LocationClient mLocationClient;

    /**
     * Raw JSON array of uid strings from the "selectUsers" extra, naming users already chosen
     * elsewhere.
     */
    private String selectUsers;
    /**
     * Parsed uids of already chosen users, which getUserList leaves out; setupViews makes it
     * non-null, empty when the extra is absent or blank.
     */
    private List<String> teamMemberList;

    // 单选
    boolean isSingle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The comparator must exist before the first updateListView call sorts the list.
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new UserPinyinComparator();
        setContentView(R.layout.select_user);
    }

    @Override
    public void setupViews() {
        // Reads the extras, wires the search box and letter sidebar, then loads data; both
        // listeners check mAdapter because it stays null until the first load finishes.
        mGroup = (Group) getIntent().getSerializableExtra("mGroup");
        String title = getIntent().getStringExtra("title");
        type = getIntent().getIntExtra("type", -1);

        selectUsers = getIntent().getStringExtra("selectUsers");
        if (!TextUtils.isEmpty(selectUsers)) {
            teamMemberList = JSONArray.parseArray(selectUsers, String.class);
        }
        // The extra may be absent, blank or parse to null; an empty list keeps the contains()
        // check in getUserList working.
        if (teamMemberList == null) {
            teamMemberList = new ArrayList<String>();
        }
        setRightButtonTextTitle(R.drawable.black_back_icon, "确定", title);
        right_text.setBackground(getResources().getDrawable(
                R.drawable.red_bg_3));

        // Ownership goes to exactly one person, so type 1 switches the item click to single
        // choice.
        if (type == 1) {// 可选择的群主
            isSingle = true;
        }

        mEditText = (ClearEditText) findViewById(R.id.et_search);
        mListView = (ListView) findViewById(R.id.listview);

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Filters locally from mUserList on every keystroke with a case-sensitive
                // substring test on the name, so "张" keeps "张三" and drops "李四"; members without a
                // name never match.
                mSearch = s.toString();
                mResultList.clear();
                // Blank or whitespace-only text shows the whole list again; otherwise the
                // untrimmed text is matched, so a leading space must also appear in the name.
                if (!TextUtils.isEmpty(mSearch) && mSearch.trim().length() > 0) {
                    int size = mUserList.size();
                    for (int i = 0; i < size; i++) {
                        if (!TextUtils.isEmpty(mUserList.get(i).getName())
                                && mUserList.get(i).getName().contains(mSearch)) {
                            mResultList.add(mUserList.get(i));
                        }
                    }
                } else {
                    mResultList.addAll(mUserList);
                }
                // 列表数据尚未加载时没有适配器
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mEditText.setOnClearClickLister(mOnClearClick);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                if (mAdapter == null) {
                    return;
                }
                // The adapter's map gives the list position where each index letter starts; a
                // letter with no entry leaves the scroll unchanged.
                Map<String, Integer> cityMap = mAdapter.getCityMap();
                if (cityMap.get(s) != null) {
                    int section = cityMap.get(s);
                    mListView.setSelection(section);
                }
            }
        });

        getData();
    }

    /**
     * Clearing resets the text, which refills mResultList through the watcher, then reloads the
     * source. For types 1 and 2 the same Group member objects return with their ticks; for types 3
     * to 5 new objects are built from the response, so earlier ticks are lost.
     */
    ClearEditText.OnClearClick mOnClearClick = new ClearEditText.OnClearClick() {
        @Override
        public void onClearListener() {

            mEditText.setText("");
            mSearch = "";
            getData();
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            case R.id.rightlayout:// 执行操作
                if (type == 1) {// 群主转让
                    // The item click enforces single choice for this type, so only the first
                    // ticked member's uid is sent.
                    List<TeamMember> selectUsers = getSelectUsers();
                    if (selectUsers.size() == 0) {
                        new XZToast(mContext, "请选择新群主");
                        return;
                    }
                    groupLordTransfer(selectUsers.get(0).getUid());
                } else if (type == 2) {// 新增管理员
                    List<TeamMember> selectUsers = getSelectUsers();
                    if (selectUsers.size() == 0) {
                        new XZToast(mContext, "请选择管理员");
                        return;
                    }
                    // Joins the uids with commas and drops the trailing one: uids 12 and 34 give
                    // "12,34," and then "12,34".
                    String uids = "";
                    for (TeamMember u : selectUsers) {
                        uids += u.getUid() + ",";
                    }
                    if(uids.length() > 0){
                        uids = uids.substring(0,uids.length() - 1);
                    }
                    setGroupManager(uids);
                } else if (type == 3) {// 新增成员
                    List<TeamMember> selectUsers = getSelectUsers();
                    if (selectUsers.size() == 0) {
                        new XZToast(mContext, "请选择成员");
                        return;
                    }
                    // Same comma join as for managers, sent as fuids to the invite request.
                    String uids = "";
                    for (TeamMember u : selectUsers) {
                        uids += u.getUid() + ",";
                    }
                    if(uids.length() > 0){
                        uids = uids.substring(0,uids.length() - 1);
                    }
                    invite(uids);
                } else if (type == 4) {
                    // Requires at least one pick and returns the picks as a JSON array of
                    // TeamMember objects under "selectUsers", whereas the incoming extra holds
                    // plain uid strings.
                    List<TeamMember> selectUsers = getSelectUsers();
                    if (selectUsers.size() == 0) {
                        new XZToast(mContext, "请选择用户");
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("selectUsers",JSONArray.toJSONString(selectUsers));
                    setResult(RESULT_OK,intent);
                    finish();
                } else if (type == 5) {
                    // Accepts an empty selection and then returns an empty string instead of a
                    // JSON array, so the caller can receive a cleared choice.
                    List<TeamMember> selectUsers = getSelectUsers();
                    Intent intent = new Intent();
                    if(selectUsers.size() == 0){
                        intent.putExtra("selectUsers","");
                    } else {
                        intent.putExtra("selectUsers",JSONArray.toJSONString(selectUsers));
                    }
                    setResult(RESULT_OK,intent);
                    finish();
                }
                break;
        }
    }

    private void getData() {
        // Types 1 and 2 fill the list at once from mGroup and redraw; types 3 to 5 start a request
        // whose callback calls updateListView, and mUserList stays empty until it answers.
        mUserList.clear();
        if (type == 1) {// 群主转让
            // For a transfer every manager is offered as is, then ordinary members are appended.
            mUserList.addAll(mGroup.manages);
            // 在添加自己不能选择自己
            List<TeamMember> list = mGroup.users;
            for (TeamMember u : list) {
                // Keeps members whose getType() is 0 and skips the current user, compared by the
                // uid from Common.getUid.
                if (u.getType() == 0
                        && !Common.getUid(mContext).equals(u.getUid())) {
                    mUserList.add(u);
                }
            }
            updateListView();
        }else if (type == 2) {// 新增管理员
            // 在添加自己不能选择自己
            List<TeamMember> list = mGroup.users;
            for (TeamMember u : list) {
                if (u.getType() == 0
                        && !Common.getUid(mContext).equals(u.getUid())) {
                    mUserList.add(u);
                }
            }
            updateListView();
        } else if (type == 3) {
            inviteFriends();
        } else if (type == 4 || type == 5) {
            getUserList();
        }
    }

    private void inviteFriends() {
        // Requests the invitable friends for this group; the response "data" becomes TeamMember
        // rows filtered like group members, keeping type 0 only and dropping the current user.
        Map map = new HashMap();
        String uid = Common.getUid(mContext);
        String token = Common.getToken(mContext);
        map.put("uid", uid);
        map.put("token", token);
        map.put("groupid", mGroup.getGroupID());
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject jsonObject) {
                hideProgressDialog();
                if (!success) {
                    return;
                }
                List<TeamMember> friendList = JSONArray.parseArray(jsonObject.getString("data"), TeamMember.class);
                // A missing or unparsable list leaves mUserList empty, but the list is still
                // refreshed.
                if (friendList != null) {
                    for (TeamMember u : friendList) {
                        if (u.getType() == 0
                                && !Common.getUid(mContext).equals(u.getUid())) {
                            mUserList.add(u);
                        }
                    }
                }
                updateListView();
            }
        }, "https://www.shop.example/index.php" + GlobalInterface.INVITEFRIENDS, map);
    }

    /*
     *获取用户列表
     */
    private void getUserList() {
        String uid = Common.getUid(mContext);
        // Without a logged-in uid no request is sent, so mUserList stays empty.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        Map map = new HashMap();
        map.put("uid", uid);
        map.put("token", Common.getToken(mContext));
        // The search text goes to the server as a keyword only when non-empty; the local filter
        // still applies on top.
        if(!TextUtils.isEmpty(mSearch)) {
            map.put("keyword", mSearch);
        }
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject jsonObject) {
                // The success path does not hide the progress dialog here; updateListView does it
                // at its end.
                if (!success) {
                    hideProgressDialog();
                    return;
                }
                // The response is a list of friend groups; members of every group are flattened
                // into one TeamMember list carrying only head, name and uid.
                List<FriendGroupOutEnity> friendGroup = JSONArray
                        .parseArray(jsonObject.getString("data"),
                                FriendGroupOutEnity.class);
                if(friendGroup != null) {
                    for (FriendGroupOutEnity fge : friendGroup) {
                        List<FriendEnity> f = fge.getFg().user;// 每个分好组的好友
                        for (FriendEnity u : f) {
                            // Skips the current user and anyone already in teamMemberList, so a
                            // user chosen earlier is not offered again.
                            if (Common.getUid(mContext).equals(u.uid)
                                    || teamMemberList.contains(u.uid)) {// 已经选过的用户，不需要添加
                            } else {
                                TeamMember tm = new TeamMember();
                                tm.setHead(u.head);
                                tm.setName(u.name);
                                tm.setUid(u.uid);
                                mUserList.add(tm);
                            }
                        }
                    }
                }
                updateListView();
            }
        }, "https://www.shop.example/index.php" + GlobalInterface.FG_USER_LIST, map);
    }

    // 邀请好友
    private void invite(String uids) {
        // Sends the comma-joined uids as fuids together with the group id, uid and token.
        Map map = new HashMap();
        String uid = Common.getUid(mContext);
        String token = Common.getToken(mContext);
        map.put("uid", uid);
        map.put("token", token);
        map.put("groupid", mGroup.getGroupID());
        map.put("fuids", uids);
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject jsonObject) {
                hideProgressDialog();
                if (!success) {
                    return;
                }
                // The "state" text decides the outcome: its errorMsg is shown when present,
                // otherwise a default picked by code, where 0 means success.
                AppState state = new AppState(jsonObject.getString("state"));
                if (state != null) {
                    String strResult = state.errorMsg;
                    if (TextUtils.isEmpty(strResult)) {
                        strResult = state.code != 0 ? "邀请失败" : "邀请成功";
                    }
                    // Only on success does the screen close and UpdateTeam go out on the default
                    // EventBus, letting subscribers reload the group.
                    if (state.code == 0) {
                        finish();
                        EventBus.getDefault().post(new UpdateTeam());
                    }
                    new XZToast(mContext, strResult);
                } else {
                    new XZToast(mContext, "邀请失败");
                }

            }
        }, "https://www.shop.example/index.php" + GlobalInterface.INVITE, map);
    }

    // 转让群主
    private void groupLordTransfer(String newLoardId) {
        // Asks the server to make newLoardId the group's owner, identified by group id and the
        // current user's uid and token.
        Map map = new HashMap();
        String uid = Common.getUid(mContext);
        String token = Common.getToken(mContext);
        map.put("uid", uid);
        map.put("token", token);
        map.put("groupid", mGroup.getGroupID());
        map.put("newlordid", newLoardId);
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject jsonObject) {
                hideProgressDialog();
                if (!success) {
                    return;
                }
                AppState state = new AppState(jsonObject.getString("state"));
                if (state != null) {
                    String msg = state.errorMsg;
                    // With no server message the text comes from code; UpdateTeam is posted only
                    // in this branch and only when code is 0.
                    if (TextUtils.isEmpty(msg)) {
                        if (state.code != 0) {
                            msg = "转让失败";
                        } else {
                            msg = "转让成功";
                            EventBus.getDefault().post(new UpdateTeam());
                        }
                    }
                    // The screen closes whatever the code was, while invite and setGroupManager
                    // stay open on failure.
                    SelectUserActivity.this.finish();
                    new XZToast(mContext, msg);
                } else {
                    new XZToast(mContext, "转让失败");
                }
            }
        }, "https://www.shop.example/index.php" + GlobalInterface.GROUPLORDTRANSFER, map);
    }

    // 新增管理员
    private void setGroupManager(String uids) {
        // Sends the comma-joined uids as fuids to make them managers of this group.
        Map map = new HashMap();
        String uid = Common.getUid(mContext);
        String token = Common.getToken(mContext);
        map.put("uid", uid);
        map.put("token", token);
        map.put("groupid", mGroup.getGroupID());
        map.put("fuids", uids);
        map.put("action", 0 + "");// 0增加
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject jsonObject) {
                hideProgressDialog();
                if (!success) {
                    return;
                }
                // Same handling as invite: server message or coded default, closing and posting
                // UpdateTeam only when code is 0.
                AppState state = new AppState(jsonObject.getString("state"));
                if (state != null) {
                    String strResult = state.errorMsg;
                    if (TextUtils.isEmpty(strResult)) {
                        strResult = state.code != 0 ? "设置失败" : "设置成功";
                    }
                    if (state.code == 0) {
                        SelectUserActivity.this.finish();
                        EventBus.getDefault().post(new UpdateTeam());
                    }
                    new XZToast(mContext, strResult);
                } else {
                    new XZToast(mContext, "设置失败");
                }
            }
        }, "https://www.shop.example/index.php" + GlobalInterface.SET_GROUP_MANAGER, map);
    }

    /**
     * Sorts mUserList by pinyin and shows all of it, so any search filter is dropped even if the
     * box still holds text. The adapter is built on first use and refreshed afterwards, and the
     * progress dialog is hidden, which the type 4 and 5 success path relies on.
     */
    private void updateListView() {
        // 重新排序并获取字母列表
        Collections.sort(mUserList, pinyinComparator);
        // 更新列表数据
        mResultList.clear();
        mResultList.addAll(mUserList);
        if (mAdapter == null) {
            // The position indexes mResultList, the shown rows, but those objects are shared with
            // mUserList, so getSelectUsers sees the ticks.
            mAdapter = new SelectTeamMemberAdapter(mContext, mResultList,new ListViewItemListener() {
                @Override
                public void onItemBtnClick(View v, int position) {
                    // Single choice: keep the tapped row's new state, clear every tick, then apply
                    // it; with A ticked, tapping B leaves only B, and tapping B again leaves none.
                    if(isSingle){
                        TeamMember picked = mResultList.get(position);
                        boolean choose = !picked.isChoose;
                        for(TeamMember u : mUserList){
                            u.isChoose = false;
                        }
                        picked.isChoose = choose;
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // Multiple choice: only the tapped row flips and the others keep their
                        // state.
                        for(int i = 0; i < mResultList.size(); i++){
                            if(i == position) {
                                mResultList.get(i).isChoose = mResultList.get(i).isChoose ? false : true;
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onItemBtnLongClick(View v, int position) {

                }
            });

            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        hideProgressDialog();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // On the keyboard's search action, reloads from the source, which for types 4 and 5 sends
        // mSearch as the keyword; returns true to consume that action and false for any other.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            hideKeyboard();
            getData();
            return true;
        }
        return false;
    }

    private List<TeamMember> getSelectUsers(){
        // Collects ticks from mUserList rather than the shown rows, so ticks hidden by the current
        // filter still count; order follows the pinyin sort.
        List<TeamMember> list = new ArrayList<>();
        for(TeamMember b : mUserList) {
            if(b.isChoose) {
                list.add(b);
            }
        }
        return list;
    }
}
