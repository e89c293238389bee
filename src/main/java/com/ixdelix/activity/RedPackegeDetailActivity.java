/*
 * Shows one red packet's details for the packet whose ID arrives in the "redId" intent extra.
 * redBoxDetail fetches the packet from the server into the redEnity field. setData then fills the
 * header and calls setRecordList to build the list of recipients. When the current user sent the
 * packet, tapping a recipient's status runs checkRedBox, which posts a decision and then reloads
 * the details. An UpdateRedEvent received over EventBus also triggers a reload, and the
 * isShwoDialog flag lets a chained reload reuse the progress dialog that is already showing.
 */
package com.ixdelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.IndexActivity;
import com.ixdelix.MyWallectActivity;
import com.ixdelix.R;
import com.ixdelix.RedAppealActivity;
import com.ixdelix.entity.RedEnity;
import com.ixdelix.entity.User;
import com.ixdelix.event.UpdateRedEvent;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.util.GlideUtils;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * description: 红包详情
 */
public class RedPackegeDetailActivity extends IndexActivity {
    /**
     * ID of the packet, read from the launching intent and sent as red_id in every request this
     * screen makes.
     */
    private String redId;
    /**
     * When false, the next redBoxDetail call skips showing the progress dialog; redBoxDetail sets
     * it back to true right after checking it, so the skip lasts for one call only.
     */
    private boolean isShwoDialog = true;
    ImageView iv_head;
    TextView tv_user_name;
    TextView tv_content;
    RelativeLayout rl_money;
    TextView tv_number;
    TextView tv_money;
    View line;
    RecyclerView recyclerview;
    TextView tv_take_money;
    private RedEnity redEnity;
    private CommonAdapter<User> mAdapter;
    private TextView tv_state;
    private ImageView iv_arrow;
    private TextView tv_money_state;
    private LinearLayout ll_money;
    private LinearLayout ll_wallect;
    /**
     * Set only when the viewer is not the sender and the packet's task status counts as credited;
     * it decides whether a tap on the wallet row opens the wallet screen.
     */
    boolean isCanLookWallect = false;
    /**
     * True when the packet's uid equals the logged-in uid; the list rows read it to pick which
     * status label and click action apply.
     */
    boolean isSelf = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_pacjage_detail);
        // Registered here and unregistered in onDestroy, so UpdateRedEvent posts reach
        // onMessageEvent only while this activity exists.
        EventBus.getDefault().register(this);

    }

    @Override
    public void setupViews() {
        // If the extra is missing this is null, and that null is still put into the request map as
        // red_id.
        redId = getIntent().getStringExtra("redId");
        initeView();

    }

    private void initeView() {
        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_content = (TextView) findViewById(R.id.tv_content);
        rl_money = (RelativeLayout) findViewById(R.id.rl_money);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_money = (TextView) findViewById(R.id.tv_money);
        line = findViewById(R.id.line);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        tv_take_money = (TextView) findViewById(R.id.tv_take_money);
        iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
        tv_state = (TextView) findViewById(R.id.tv_state);
        ll_money = (LinearLayout) findViewById(R.id.ll_money);
        ll_wallect = (LinearLayout) findViewById(R.id.ll_wallect);
        tv_money_state = (TextView) findViewById(R.id.tv_money_state);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_record).setOnClickListener(this);
        findViewById(R.id.ll_wallect).setOnClickListener(this);
        // The detail request starts only after every view is bound, so setData and setRecordList
        // can write to the fields without null checks.
        redBoxDetail();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.tv_record:
                //记录
                startActivity(new Intent(mContext, RedPackegeRecordActivity.class));
                break;
            case R.id.ll_wallect:
                //点击零钱余额
                if (!isCanLookWallect)
                    return;
                startActivity(new Intent(mContext, MyWallectActivity.class));
                break;
        }
    }

    /**
     * 红包详情
     */
    private void redBoxDetail() {
        // Without a stored uid no request is sent, and a "please log in" toast is shown instead.
        String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            new XZToast(mContext, "请登录");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", Common.getToken(mContext));
        map.put("red_id", redId);
        if (isShwoDialog)
            showProgressDialog();
        // Reset here so that only a reload chained from checkRedBox skips the dialog; later
        // reloads, such as those from events, show it again.
        isShwoDialog = true;
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError arg0) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject json) {
                hideProgressDialog();
                if (!success) {
                    return;
                }
                // The response's "data" member is parsed into the entity, and the views are
                // refreshed only when the call succeeded.
                redEnity = JSONArray.parseObject(json.getString("data"), RedEnity.class);
                setData();
            }
        }, "https://www.redpacket.example/index.php" + GlobalInterface.REDBOXDETAIL, map);
    }

    /**
     * 红包审核
     */
    private void checkRedBox(String rec_id, String status) {
        String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            new XZToast(mContext, "请登录");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", Common.getToken(mContext));
        map.put("red_id", redId);
        // rec_id is the recipient's uid, sent as fuid; status is the decision code chosen by the
        // caller, for example "2" from the approve tap in the list.
        map.put("fuid", rec_id);
        map.put("status", status);
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError arg0) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject arg1) {
                if (!success) {
                    hideProgressDialog();
                    return;
                }
                // the dialog stays up and is hidden when the detail reload completes
                isShwoDialog = false;
                // The reload renders the header and the list again, so the recipient's new status
                // appears without patching the row by hand.
                redBoxDetail();
            }
        }, "https://www.redpacket.example/index.php" + GlobalInterface.CHECKREDBOX, map);
    }

    /**
     * @功能 填充数据
     */
    private void setData() {
        GlideUtils.load(mContext, redEnity.head, iv_head);
        tv_user_name.setText(redEnity.name);
        tv_content.setText(redEnity.content);
        // me_money is the amount the current user took from this packet.
        tv_take_money.setText(redEnity.me_money);
        // When content is empty, the remark is shown in its place.
        if (TextUtils.isEmpty(redEnity.content))
            tv_content.setText(redEnity.remark);

        // Comparing the packet's uid with the logged-in uid chooses between the sender layout and
        // the recipient layout.
        if (redEnity.uid.equals(Common.getUid(mContext))) {
            //判断是否是自己发的红包
            isSelf = true;
            ll_money.setVisibility(View.GONE);
            ll_wallect.setVisibility(View.GONE);
            tv_state.setVisibility(View.GONE);
            // The sender sees the packet count and the claimed/remaining amounts instead of a
            // personal money row.
            tv_money.setText(redEnity.count + "个红包");
            tv_number.setText("已领/未领  " + redEnity.out_money + "/" + redEnity.balance);
        } else {
            ll_money.setVisibility(View.VISIBLE);
            ll_wallect.setVisibility(View.VISIBLE);
            //属于我的红包然后根据自己的状态设置状态和点击

            if (!TextUtils.isEmpty(redEnity.task_status) && !redEnity.task_status.equals("0") && !redEnity.task_status.equals("2") && !redEnity.task_status.equals("5")) {
                iv_arrow.setVisibility(View.GONE);
                tv_state.setVisibility(View.VISIBLE);
                tv_money_state.setText("还未到账");
                switch (redEnity.task_status) {
                    case "1":
                        tv_state.setText("审核中");
                        //审核中
                        break;
                    case "3":
                        tv_state.setText("审核失败");
                        //审核失败
                        break;
                    case "4":
                        tv_state.setText("红包申诉中");
                        //申诉中
                        break;
                    case "6":
                        tv_state.setText("申诉失败");
                        //申诉失败
                        break;
                }

            } else {
                // Empty, "0", "2" and "5" all count as credited: the arrow appears and the wallet
                // row becomes clickable.
                iv_arrow.setVisibility(View.VISIBLE);
                tv_state.setVisibility(View.GONE);
                isCanLookWallect = true;
                tv_money_state.setText("已存入零钱,可直接消费");
            }

        }
        setRecordList();
    }

    /**
     * @功能 设置红包数据
     */
    private void setRecordList() {
        // With a null or empty list no adapter is set, so the RecyclerView keeps any adapter from
        // an earlier load.
        final List<User> record_list = redEnity.getRecord_list();
        if (record_list != null && record_list.size() > 0) {
            mAdapter = new CommonAdapter<User>(mContext, R.layout.item_red_package, record_list) {
                @Override
                protected void convert(ViewHolder holder, final User item, final int position) {
                    ImageView iv_head = holder.getView(R.id.iv_head);
                    GlideUtils.loadHead(mContext, item.head, iv_head);
                    holder.setText(R.id.tv_name, item.name);
                    holder.setText(R.id.tv_time, item.createtime);
                    holder.setText(R.id.tv_money, item.money);
                    // Each row hides the label first because rows are recycled and could still
                    // show a label left by another item.
                    holder.setVisible(R.id.tv_state, false);
                    // A sender sees a "passed" label on entries with status 1; any other viewer
                    // sees an "appeal" label on entries with status 3.
                    if (isSelf) {
                        //判断是否是自己发的红包
                        if (item.status == 1) {
                            holder.setVisible(R.id.tv_state, true);
                            holder.setText(R.id.tv_state, "通过");
                        }
                    } else {
                        //判断状态
                        if (item.status == 3) {
                            holder.setVisible(R.id.tv_state, true);
                            holder.setText(R.id.tv_state, "申述");
                        }
                    }

                    // The click checks the same conditions again. A sender tapping a status 1
                    // entry sends status "2" for that recipient. A recipient can open the appeal
                    // screen only from their own row with status 3, passing this packet's ID
                    // along.
                    holder.setOnClickListener(R.id.tv_state, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isSelf) {
                                //判断是否是自己发的红包
                                if (item.status == 1) {
                                    // record_list.get(position) is the same element as item here,
                                    // because the adapter was built from this list.
                                    checkRedBox(record_list.get(position).uid, "2");
                                }
                            } else {
                                //判断状态
                                if (item.uid.equals(Common.getUid(mContext))) {
                                    if (item.status == 3) {
                                        startActivity(new Intent(mContext, RedAppealActivity.class).putExtra("redId", redId));
                                    }
                                }
                            }
                        }
                    });
                }
            };
            recyclerview.setAdapter(mAdapter);
            recyclerview.setLayoutManager(new LinearLayoutManager(this));
            recyclerview.setItemAnimator(new DefaultItemAnimator());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops event delivery once the activity is gone.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateRedEvent event) {
        // Every UpdateRedEvent reloads the details with the progress dialog, because isShwoDialog
        // is true outside a chained reload.
        redBoxDetail();
    }
}
