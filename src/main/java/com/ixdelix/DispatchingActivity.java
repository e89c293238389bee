/*
 * Shows a courier's delivery stats for today and lets them clock in or out. setupViews wires the
 * buttons and calls logisticsStatistics, which sends uid and fills today's order count and
 * commission. It also stores the server's is_work value in mIsWork and labels the work button. A
 * click on the work button calls logisticsWork, which requests the opposite of mIsWork and, on
 * success, flips mIsWork and relabels the button. The my-order button opens
 * DispatchingOrderListActivity with the current mIsWork.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.AppState;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 配送中心
 */
public class DispatchingActivity extends IndexActivity {
    private Button mWorkBtn;                // 工作
    private Button mMyOrderBtn;             // 我的订单
    private TextView mTodayOrderTV;         // 今日订单
    private TextView mTodayMoneyTV;         // 提成金额
    /**
     * Stays 0 until the statistics response arrives, so a work-button click before then requests
     * clocking in.
     */
    private int mIsWork;                    // 1 工作; 0 不工作

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dispatching_view);
    }

    @Override
    public void setupViews() {
        setTitleLayout("订单列表");
        mWorkBtn = (Button) findViewById(R.id.work_btn);
        mMyOrderBtn = (Button) findViewById(R.id.my_order);
        mWorkBtn.setOnClickListener(this);
        mMyOrderBtn.setOnClickListener(this);
        mTodayOrderTV = (TextView) findViewById(R.id.today_order);
        mTodayMoneyTV = (TextView) findViewById(R.id.today_money);
        logisticsStatistics();
    }

    private void logisticsStatistics() {
        boolean isCheck = Common.getNetWorkState();
        // With no network the method returns before any request. The counters keep their layout
        // text and mIsWork stays 0.
        if (!isCheck) {
            new XZToast(mContext,
                    mContext.getResources().getString(R.string.network_error));
            return;
        }
        Map<String, String> mMap = new HashMap<String, String>();
        mMap.put("uid", Common.getUid(mContext));
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError mErrorMsg) {
                hideProgressDialog();
                new XZToast(mContext, mErrorMsg.getMessage());
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject mContentJO) {
                hideProgressDialog();
                if (!isSuccess) {
                    return;
                }
                // Reads count, commission and is_work from the "data" object. The two counts are
                // shown as strings without formatting.
                JSONObject mDataJO = mContentJO.getJSONObject("data");
                mTodayOrderTV.setText("今日完成订单配送:" + mDataJO.getString("count") + "单");
                mTodayMoneyTV.setText("今日提成金额:" + mDataJO.getString("commission"));
                mIsWork = mDataJO.getInteger("is_work");
                // A value other than 0 or 1 is still stored, but the button label is left
                // unchanged.
                if (mIsWork == 0) {
                    mWorkBtn.setText("上班 - 状态(下班)");
                } else if (mIsWork == 1) {
                    mWorkBtn.setText("下班 - 状态(上班)");
                }
            }
        }, "https://www.service.example/index.php" + GlobalInterface.LOGISTICSSTATISTICS, mMap);
    }

    // 打卡
    private void logisticsWork() {
        String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)) {
            new XZToast(mContext, "请登录");
            return;
        }

        HashMap<String, String> mMap = new HashMap<String, String>();
        mMap.put("uid", uid);
        // The type is the state being requested. With mIsWork 0 (off) it sends "1", and any other
        // value sends "0".
        mMap.put("type", mIsWork == 0 ? "1" : "0");
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
                    @Override
                    public void onError(VolleyError mErrorMsg) {
                        hideProgressDialog();
                        new XZToast(mContext, mErrorMsg.errorMsg);
                    }

                    @Override
                    public void onComplete(boolean isSuccess, JSONObject mContentJO) {
                        hideProgressDialog();
                        if (!isSuccess)
                            return;
                        // The state object is parsed with fastjson into AppState. A missing
                        // "state" gives null and shows "打卡失败".
                        AppState appState = mContentJO.getObject("state",
                                AppState.class);
                        if (appState == null) {
                            new XZToast(mContext, "打卡失败");
                            return;
                        }
                        String erroMsg = appState.errorMsg;
                        // A non-empty server errorMsg is shown as it is, and the work state is not
                        // changed even when code is 0.
                        if (TextUtils.isEmpty(erroMsg)) {
                            if (appState.code == 0) {
                                erroMsg = "打卡成功";
                                // The flip mirrors the type that was sent: a request of "1" leaves
                                // mIsWork at 1.
                                if (mIsWork == 0) {
                                    mIsWork = 1;
                                } else {
                                    mIsWork = 0;
                                }

                                // These labels use a different wording from the ones set in
                                // logisticsStatistics for the same two states.
                                if (mIsWork == 0) {
                                    mWorkBtn.setText("状态(下班)-需上班");
                                } else if (mIsWork == 1) {
                                    mWorkBtn.setText("状态(上班)-需下班");
                                }
                            } else {
                                erroMsg = "打卡失败";
                            }
                        }
                        new XZToast(mContext, erroMsg);
                    }
                }, "https://www.service.example/index.php" + GlobalInterface.LOGISTICSWORK,
                mMap);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.work_btn:
                logisticsWork();
                break;
            case R.id.my_order:
                Intent mIntent = new Intent(mContext, DispatchingOrderListActivity.class);
                // The list screen starts from this int and keeps its own copy from then on.
                mIntent.putExtra("mIsWork", mIsWork);
                startActivity(mIntent);
                break;
            case R.id.leftlayout:
                finish();
                break;
        }
    }
}
