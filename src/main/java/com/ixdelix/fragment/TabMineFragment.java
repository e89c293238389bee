/*
 * Shows the logged-in user's profile and team figures and sends taps on its rows to other screens.
 * getUserData fetches the user's own profile, merges the stored password and token into it, saves
 * it and renders it with setData. myTeam fetches team statistics into myTeamEntiy, and setValue
 * renders them. The fragment is registered on the default EventBus from onCreate to onDestroy:
 * UpdateUserEvent refetches both requests, and UpdateNotifyEvent recomputes the unread badge from
 * TCChatManager. setupViews must bind every view before any response or event arrives, because the
 * callbacks write straight into these fields.
 */
package com.ixdelix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.CardBagActivity;
import com.ixdelix.CircleFriendListActivity;
import com.ixdelix.EditUserInfoActivity;
import com.ixdelix.MineCollectActivity;
import com.ixdelix.MyAttentionFansActivity;
import com.ixdelix.MyCommentActivity;
import com.ixdelix.MyTeamtActivity;
import com.ixdelix.MyWallectActivity;
import com.ixdelix.NotifyActivity;
import com.ixdelix.OpenMemberActivity;
import com.ixdelix.PartnerInfoActivity;
import com.ixdelix.QRCodeActivity;
import com.ixdelix.R;
import com.ixdelix.SettingActivity;
import com.ixdelix.UserScoreActivity;
import com.ixdelix.entity.MyTeamEntiy;
import com.ixdelix.entity.User;
import com.ixdelix.event.UpdateNotifyEvent;
import com.ixdelix.event.UpdateUserEvent;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.util.GlideUtils;
import com.cynora.framework.BaseFragment;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCNotifyVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabMineFragment extends BaseFragment {
    /**
     * Bound once in setupViews; count is the unread-notification badge that onNotify shows, hides
     * and fills.
     */
    private TextView tv_name, tv_level, tv_score, tv_team_total_price, tv_total_order_count, tv_order_price, tv_invitation_code,
            tv_team_count, tv_shop_state, count;

    private ImageView iv_head;
    private View mView;
    /**
     * Null until the first successful getUserData response, then replaced by each later one; the
     * tv_companion branch of onClick does nothing while it is null.
     */
    private User user;
    /**
     * Set true in setupViews and cleared by the first getUserData, so only the first profile load
     * shows a progress dialog and event-driven reloads run silently.
     */
    boolean isFirst;
    private LinearLayout ll_companion_one, ll_companion_two;
    /**
     * Last parsed team statistics; only written when the response parses to a non-null object.
     */
    private MyTeamEntiy myTeamEntiy;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in mView and reused, so it must be detached from its
        // previous parent first, since an Android view cannot be added to a second parent while it
        // still has one.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        } else {
            mView = inflater.inflate(R.layout.tab_find_mine, container, false);
        }
        return mView;
    }

    @Override
    public void setupViews(View view) {
        super.setupViews(view);
        isFirst = true;
        count = (TextView) mView.findViewById(R.id.count);
        iv_head = (ImageView) mView.findViewById(R.id.iv_head);
        tv_name = (TextView) mView.findViewById(R.id.tv_name);
        tv_level = (TextView) mView.findViewById(R.id.tv_level);
        tv_invitation_code = (TextView) mView.findViewById(R.id.tv_invitation_code);
        tv_team_total_price = (TextView) mView.findViewById(R.id.tv_team_total_price);
        tv_team_count = (TextView) mView.findViewById(R.id.tv_team_count);
        tv_total_order_count = (TextView) mView.findViewById(R.id.tv_total_order_count);
        tv_order_price = (TextView) mView.findViewById(R.id.tv_order_price);
        tv_score = (TextView) mView.findViewById(R.id.tv_score);
        tv_shop_state = (TextView) mView.findViewById(R.id.tv_shop_state);
        ll_companion_one = (LinearLayout) mView.findViewById(R.id.ll_companion_one);
        ll_companion_two = (LinearLayout) mView.findViewById(R.id.ll_companion_two);
        ll_companion_two.setOnClickListener(this);

        mView.findViewById(R.id.rl_left).setOnClickListener(this);
        mView.findViewById(R.id.rl_right).setOnClickListener(this);
        mView.findViewById(R.id.tv_companion).setOnClickListener(this);
        mView.findViewById(R.id.ll_qrcode).setOnClickListener(this);
        tv_level.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        iv_head.setOnClickListener(this);
        mView.findViewById(R.id.rl_one).setOnClickListener(this);
        mView.findViewById(R.id.rl_two).setOnClickListener(this);
        mView.findViewById(R.id.rl_three).setOnClickListener(this);
        mView.findViewById(R.id.rl_four).setOnClickListener(this);
        mView.findViewById(R.id.rl_five).setOnClickListener(this);
        mView.findViewById(R.id.rl_six).setOnClickListener(this);
        mView.findViewById(R.id.rl_seven).setOnClickListener(this);
        mView.findViewById(R.id.rl_eigtht).setOnClickListener(this);
        mView.findViewById(R.id.rl_nine).setOnClickListener(this);
        // The fragment registers itself in onCreate, so this post also reaches its own onNotify
        // and fills the badge at setup as well as informing any other subscribers.
        EventBus.getDefault().post(new UpdateNotifyEvent());
        getUserData();
        myTeam();
    }

    /**
     * Posts uid and token to the team endpoint; the response's "data" field is parsed into
     * MyTeamEntiy and shown through setValue, and failures leave the previous figures on screen.
     */
    public void myTeam() {
        final String uid = Common.getUid(mContext);

        Map map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("token", Common.getToken(mContext));
        getData(new CallBack<JSONObject>() {
            @Override
            public void onComplete(boolean success, JSONObject json) {
                hideProgressDialog();
                if (!success) {
                    return;
                }
                myTeamEntiy = JSONObject.parseObject(json.getString("data"), MyTeamEntiy.class);
                if (myTeamEntiy != null) {
                    setValue();
                }
            }

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }
        }, "https://www.shop-app.example/index.php" + GlobalInterface.MYTEAM, map);
    }

    /**
     * Each figure is written only when non-empty, so a blank field keeps what was shown before;
     * for example a direct_count of "12" shows as "12人" and a square_money of "30.5" as "¥30.5".
     */
    private void setValue() {
        if (myTeamEntiy != null) {
            if (!TextUtils.isEmpty(myTeamEntiy.getSum_money())) {
                tv_team_total_price.setText(myTeamEntiy.getSum_money());
            }
            if (!TextUtils.isEmpty(myTeamEntiy.getDirect_count())) {
                tv_team_count.setText(myTeamEntiy.getDirect_count() + "人");
            }
            if (!TextUtils.isEmpty(myTeamEntiy.getMember_count())) {
                tv_total_order_count.setText(myTeamEntiy.getMember_count() + "人");
            }
            if (!TextUtils.isEmpty(myTeamEntiy.getSquare_count())) {
                tv_order_price.setText(myTeamEntiy.getSquare_count() + "个");
            }
            if (!TextUtils.isEmpty(myTeamEntiy.getSquare_money())) {
                tv_score.setText("¥" + myTeamEntiy.getSquare_money());
            }
        }
    }

    /**
     * Routes a tap by view id to the matching screen; ids with no case fall through the switch and
     * do nothing.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        mView.findViewById(R.id.rl_left).setOnClickListener(this);
        mView.findViewById(R.id.rl_right).setOnClickListener(this);
        mView.findViewById(R.id.tv_companion).setOnClickListener(this);
        mView.findViewById(R.id.rl_one).setOnClickListener(this);
        mView.findViewById(R.id.rl_two).setOnClickListener(this);
        mView.findViewById(R.id.rl_three).setOnClickListener(this);
        mView.findViewById(R.id.rl_four).setOnClickListener(this);
        mView.findViewById(R.id.rl_five).setOnClickListener(this);
        mView.findViewById(R.id.rl_six).setOnClickListener(this);
        mView.findViewById(R.id.rl_seven).setOnClickListener(this);
        mView.findViewById(R.id.rl_eigtht).setOnClickListener(this);


        switch (v.getId()) {
            case R.id.rl_one:
                startActivity(new Intent(mContext, UserScoreActivity.class));
                break;
            case R.id.rl_two:
                startActivity(new Intent(mContext, CardBagActivity.class));
                break;
            case R.id.rl_three:
                startActivity(new Intent(mContext, MyWallectActivity.class));
                break;
            case R.id.rl_four:
                new XZToast(mContext, "功能正在开发中...");
                break;
            case R.id.rl_five:
                startActivity(new Intent(mContext, MyAttentionFansActivity.class).putExtra("type", 1));
                break;
            case R.id.rl_six:
                startActivity(new Intent(mContext, MineCollectActivity.class));
                break;
            case R.id.rl_seven:
                startActivity(new Intent(mContext, CircleFriendListActivity.class).putExtra("type", 2));
                break;
            case R.id.rl_eigtht:
                startActivity(new Intent(mContext, MyCommentActivity.class));
                break;
            case R.id.rl_nine:
                startActivity(new Intent(mContext, MyAttentionFansActivity.class).putExtra("type", 2));
                break;
            case R.id.rl_left:
                // Every notification entry TCChatManager returns gets read state 1 before the
                // notification screen opens; a null list skips the marking but the screen still
                // opens.
                List<TCNotifyVo> list = TCChatManager.getInstance().queryNotifyList();
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        TCNotifyVo vo = list.get(i);
                        vo.setNotifyReadState(1);
                    }
                }
                startActivity(new Intent(mContext, NotifyActivity.class));
                break;
            case R.id.rl_right:
                startActivity(new Intent(mContext, SettingActivity.class));
                break;
            // partner_status 2 opens the team screen, any other status opens the partner info
            // screen; before the profile has loaded the tap is ignored.
            case R.id.tv_companion:
                if (user == null) {
                    return;
                }
                if (user.partner_status == 2) {
                    startActivity(new Intent(mContext, MyTeamtActivity.class));
                } else {
                    startActivity(new Intent(mContext, PartnerInfoActivity.class));
                }
                break;
            case R.id.ll_companion_two:
                startActivity(new Intent(mContext, MyTeamtActivity.class));
                break;
            case R.id.iv_head:
            case R.id.tv_name:
                // The current user object, possibly null before the first load, is passed as the
                // "user" extra.
                startActivity(new Intent(mContext, EditUserInfoActivity.class).putExtra("user", user));
                break;
            case R.id.ll_qrcode:
                startActivity(new Intent(mContext, QRCodeActivity.class).putExtra("user", user));
                break;
            case R.id.tv_level:
                startActivity(new Intent(mContext, OpenMemberActivity.class));
                break;
        }
    }

    /**
     * Only runs when Common reports a login; fuid is set to the user's own uid, so this asks for
     * the user's own profile.
     */
    public void getUserData() {
        if (!Common.isLogin(mContext)) {
            return;
        }

        Map map = new HashMap<String, String>();
        map.put("uid", Common.getUid(mContext));
        map.put("token", Common.getToken(mContext));
        map.put("fuid", Common.getUid(mContext));
        if (isFirst) {
            isFirst = false;
            showProgressDialog();
        }

        getData(new CallBack<JSONObject>() {
            @Override
            public void onComplete(boolean success, JSONObject json) {
                hideProgressDialog();
                if (!success) {
                    return;
                }
                // An empty "data" or an empty JSON array "[]" means no profile came back, which
                // shows a toast instead of changing user.
                if (!TextUtils.isEmpty(json.getString("data")) && !json.getString("data").equals("[]")) {
                    // The stored login result supplies the password and token carried over below,
                    // so without it the response is dropped.
                    if (Common.getLoginResult(mContext) == null) {
                        return;
                    }
                    // keep the stored credentials, the user info response does not carry them
                    String password = Common.getLoginResult(mContext).password;
                    String token = Common.getLoginResult(mContext).token;

                    user = JSONObject.parseObject(json.getString("data"), User.class);
                    user.token = token;
                    user.password = password;
                    // Replaces the stored login result, so later Common.getLoginResult calls
                    // return the refreshed profile together with the kept credentials.
                    Common.saveLoginResult(mContext, user);
                    setData();
                } else {
                    new XZToast(mContext, "用户不存在");
                }
            }

            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }
        }, "https://www.shop-app.example/index.php" + GlobalInterface.USER_INFO, map);
    }

    /**
     * shop_status 0, 1 and 3 each get their own label, and any other value, 2 included, shows the
     * certified label. partner_status 2 swaps ll_companion_one for ll_companion_two. The uid is
     * shown as the invitation code.
     */
    private void setData() {
        if (user.shop_status == 0) {
            tv_shop_state.setText("去认证");
        } else if (user.shop_status == 1) {
            tv_shop_state.setText("申请中");
        } else if (user.shop_status == 3) {
            tv_shop_state.setText("重新认证");
        } else {
            tv_shop_state.setText("已认证");
        }

        if (user.partner_status == 2) {
            ll_companion_one.setVisibility(View.GONE);
            ll_companion_two.setVisibility(View.VISIBLE);
        } else {
            ll_companion_one.setVisibility(View.VISIBLE);
            ll_companion_two.setVisibility(View.GONE);
        }

        if (user.head != null) {
            GlideUtils.loadHead(mContext, user.head, iv_head);
        }
        if (user.name != null) {
            tv_name.setText(user.name);
        }
        if (user.name != null) {
            tv_name.setText(user.name);
        }
        // A member with member_level 3 shows "VIP3"; is_member of 0 or less shows the invitation
        // to open membership.
        if (user.is_member > 0) {
            tv_level.setText("VIP" + user.member_level);
        } else {
            tv_level.setText("开通会员特权");
        }
        if (user.uid != null) {
            tv_invitation_code.setText("邀请码：" + user.uid);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy so events stop reaching this fragment once it is
        // destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Team figures reload on every resume, while the profile reloads only on setup or
        // UpdateUserEvent.
        myTeam();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateUserEvent event) {
        getUserData();
        myTeam();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotify(UpdateNotifyEvent event) {
        // The badge is capped at 99: 150 unread shows "99+", 7 shows "7", and 0 hides it.
        int notifyUnreadcount = TCChatManager.getInstance().queryNotifyUnreadCount();
        if (notifyUnreadcount > 0) {
            count.setVisibility(View.VISIBLE);
            if (notifyUnreadcount > 99) {
                count.setText("99+");
            } else {
                count.setText(notifyUnreadcount + "");
            }
        } else {
            count.setVisibility(View.GONE);
        }
    }
}
