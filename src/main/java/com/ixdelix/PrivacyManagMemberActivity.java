/*
 * Lets the user edit the list of members who are kept from seeing the user's posts, or whose posts
 * the user hides, for either the friend circle or the square feed, as chosen by intent extras. The
 * grid's backing list userList starts with two placeholder tiles (types 1 and 2) followed by real
 * members (type 0), while idList holds only the real members. Every add or remove must update both
 * lists and then recount the title from idList. Adding goes through SelectUserActivity and
 * onActivityResult, and the delete tile turns on the shared isDel mode that both the adapter and
 * the right title button read. Saving posts a PrivacyLookEventt carrying idList and closes the
 * screen.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.ixdelix.entity.TeamMember;
import com.ixdelix.event.PrivacyLookEventt;
import com.ixdelix.util.GlideUtils;
import com.ixdelix.widget.MyGridView;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PrivacyManagMemberActivity extends IndexActivity {


    private TextView tv_content;
    private MyGridView gridview;
    CommonAdapter<TeamMember> commonAdapter;
    private List<TeamMember> userList = new ArrayList<>();
    /**
     * When true the grid is in delete mode: placeholder tiles are hidden, each member shows its
     * remove icon, and the right title button reads "完成" instead of "保存".
     */
    boolean isDel;
    private String title = "";
    private static final int REQUEST_CODE_ONE = 1;
    boolean isFriendCircle;
    private int type;//1--我看别人，0--别人看我
    /**
     * Raw JSON array of members passed in as the "userList" extra; it is parsed once into idList
     * in setupViews.
     */
    private String selectUsers;

    /**
     * Holds only real members, in the order they were added; the save event carries this list and
     * the title count is taken from it.
     */
    private List<TeamMember> idList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_manage_member_view);
    }

    @Override
    public void setupViews() {
        isFriendCircle = getIntent().getBooleanExtra("isFriendCircle", false);
        type = getIntent().getIntExtra("type", 1);
        selectUsers = getIntent().getStringExtra("userList");
        if (!TextUtils.isEmpty(selectUsers)) {
            idList = JSONArray.parseArray(selectUsers, TeamMember.class);
        }
        // Guards against a parse that yields no list, so idList is non-null after setup.
        if (idList == null) {
            idList = new ArrayList<>();
        }
        String adStr = "";
        // Type 0 means hiding the user from others, and any other value (default 1) means hiding
        // others from the user; isFriendCircle only switches the hint between friend circle and
        // square.
        if (isFriendCircle) {
            if (type == 0) {
                title = "不让他(她)看我";
                adStr = "不让他(她)看我的朋友圈";
            } else {
                title = "不看他(她)";
                adStr = "不看他(她)的朋友圈";
            }
        } else {
            if (type == 0) {
                title = "不让他(她)看我";
                adStr = "不让他(她)看我的广场";
            } else {
                title = "不看他(她)";
                adStr = "不看他(她)的广场";
            }
        }
        gridview = (MyGridView) findViewById(R.id.gridview);
        setRightButtonTextTitle(R.drawable.black_back_icon, "保存", title);
        titileTextView = (TextView) findViewById(R.id.title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_content.setText(adStr);

        // Placeholders go before the members, so positions 0 and 1 are the tiles the adapter draws
        // for types 1 and 2 (add and delete), and members start at position 2.
        TeamMember teamMember = new TeamMember(1);
        userList.add(teamMember);
        teamMember = new TeamMember(2);
        userList.add(teamMember);
        userList.addAll(idList);
        // The count excludes placeholders; e.g. with 3 incoming members userList has 5 entries and
        // the title ends in "(3)".
        String titleAll = title + "(" + idList.size() + ")";
        if (titileTextView != null) {
            titileTextView.setText(titleAll);
        }
        setData();
    }

    private void setData() {
        // Each row's look and tap action depend on the item's type and on isDel, so any change to
        // either list or to isDel must be followed by notifyDataSetChanged.
        commonAdapter = new CommonAdapter<TeamMember>(mContext, R.layout.team_member_item,
                userList) {
            @Override
            protected void convert(ViewHolder holder, final TeamMember item, final int position) {
                if (!TextUtils.isEmpty(item.getName())) {
                    holder.setText(R.id.tv_name, item.getName());
                }
                ImageView iv_head = holder.getView(R.id.iv_head);
                ImageView iv_del = (ImageView) holder.getView(R.id.iv_del);
                // Reset to visible first because rows are reused; the delete-mode branch below may
                // hide it again for placeholder tiles.
                holder.setVisible(R.id.ll_item, true);
                if (item.getIsShield()==1){
                    holder.setVisible(R.id.tv_prohibit, true);
                }else {
                    holder.setVisible(R.id.tv_prohibit, false);
                }

                // In delete mode every non-member tile is hidden, so only members remain and each
                // shows its remove icon.
                if (isDel) {
                    if (item.getType()!=0){
                        holder.setVisible(R.id.ll_item, false);
                    }
                    iv_del.setVisibility(View.VISIBLE);
                } else {
                    iv_del.setVisibility(View.GONE);
                }

                // Removes the row from idList by object match and from userList by the position
                // captured at bind time, then recounts; e.g. removing one of 3 members turns the
                // title count into "(2)".
                iv_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        idList.remove(userList.get(position));
                        userList.remove(position);
                        String titleAll = title + "(" + idList.size() + ")";
                        if (titileTextView != null) {
                            titileTextView.setText(titleAll);
                        }
                        commonAdapter.notifyDataSetChanged();
                    }
                });

                // Members get their avatar with corner radius 4 and a visible name; placeholder
                // tiles show a fixed icon and no name.
                if (item.getType() == 0) {
                    GlideUtils.loadHeadRadius(mContext, item.getHead(), iv_head, 4);
                    holder.setVisible(R.id.tv_name, true);
                } else {
                    if (item.getType() == 1) {
                        iv_head.setImageDrawable(mContext.getResources()
                                .getDrawable(R.drawable.team_add));
                    } else {
                        iv_head.setImageDrawable(mContext.getResources()
                                .getDrawable(R.drawable.team_del));
                    }
                    holder.setVisible(R.id.tv_name, false);
                }
                holder.setOnClickListener(R.id.ll_item, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Taps on a row do nothing in delete mode; removal then happens only
                        // through iv_del.
                        if (!isDel) {
                            if (item.getType() == 0) {
                                startActivity(new Intent(mContext, OtherUserInfoActivity.class)
                                        .putExtra("type", 0).putExtra("fuid", item.getUid()));
                            } else if (item.getType() == 1) {
                                // The picker is opened in mode 5 and receives the uids of current
                                // members as a JSON string under "selectUsers"; its result returns
                                // under REQUEST_CODE_ONE.
                                Intent intent = new Intent(mContext, SelectUserActivity.class);
                                intent.putExtra("type", 5);
                                intent.putExtra("title", "选择联系人");
                                List<String> list = new ArrayList<>();
                                for (TeamMember teamMember : idList) {
                                    list.add(teamMember.getUid());
                                }
                                intent.putExtra("selectUsers", JSONArray.toJSONString(list));
                                startActivityForResult(intent, REQUEST_CODE_ONE);
                            } else if (item.getType() == 2) {
                                // Delete mode starts only if at least one member (type 0) exists;
                                // with just the two tiles the tap is ignored.
                                boolean canDel = false;
                                for (TeamMember teamMember : userList) {
                                    if (teamMember.getType() == 0) {
                                        canDel = true;
                                        break;
                                    }
                                }
                                if (canDel) {
                                    isDel = true;
                                    right_text.setText("完成");
                                    right_text.setVisibility(View.VISIBLE);
                                    commonAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });
            }
        };
        gridview.setAdapter(commonAdapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            case R.id.rightlayout:
                if (isDel) {
                    isDel = false;
                    right_text.setText("保存");
                    commonAdapter.notifyDataSetChanged();
                } else {
                    EventBus.getDefault().post(new PrivacyLookEventt
                            (isFriendCircle, type, idList));
                    finish();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without data change nothing.
        if (requestCode == REQUEST_CODE_ONE && data != null) {
            if (RESULT_OK == resultCode) {
                List<TeamMember> list2;
                String selectUsers = data.getStringExtra("selectUsers");
                if (!TextUtils.isEmpty(selectUsers)) {
                    list2 = JSONArray.parseArray(selectUsers, TeamMember.class);
                } else {
                    list2 = new ArrayList<>();
                }
                // Picked members are appended to both lists; an empty or missing extra adds
                // nothing, but the title and grid are still refreshed.
                for (TeamMember teamMember : list2) {
                    idList.add(teamMember);
                }
                String titleAll = title + "(" + idList.size() + ")";
                if (titileTextView != null) {
                    titileTextView.setText(titleAll);
                }
                userList.addAll(list2);
                commonAdapter.notifyDataSetChanged();
            }
        }

    }

}
