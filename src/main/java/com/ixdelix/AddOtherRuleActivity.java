/*
 * Collects a free-text rule for a shop's membership benefit and submits it. setupViews reads the
 * shop id and the benefit entity from the launching intent. The commit button runs commitData,
 * which checks the text, the uid, the shop id and the benefit id in that order. Each failed check
 * shows a toast and sends nothing. The request goes through getData, and a success code sends the
 * vip-benefits broadcast and closes the screen.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.VipBenfis;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.HashMap;

public class AddOtherRuleActivity extends IndexActivity {

	private EditText mRuleEdit;
	private Button mCommitBtn;

	/**
	 * The value is 0 when the intent carries no shopid extra, and commitData treats 0 as a missing
	 * shop.
	 */
	private int mShopId;
	private VipBenfis mVipBenfis;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_rule);
    }
	
	@Override
	public void setupViews() {
		setTitleLayout("添加其他规则");
		mShopId = getIntent().getIntExtra("shopid", 0);
		// This is null when the extra is absent; commitData rejects both null and an id of 0.
		mVipBenfis = (VipBenfis) getIntent().getSerializableExtra("entity");
		mRuleEdit = (EditText) findViewById(R.id.rule_other);
		mCommitBtn = (Button) findViewById(R.id.commint_btn);
		mCommitBtn.setOnClickListener(this);
	}
	
	private void commitData() {
		String desc = mRuleEdit.getText().toString();
		if (TextUtils.isEmpty(desc)) {
			new XZToast(mContext, "请输入描述");
			return;
		}

		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			new XZToast(mContext, "用户不存在");
			return;
		}

		if (mShopId == 0) {
			new XZToast(mContext, "店铺不存在");
			return;
		}

		if (mVipBenfis == null || mVipBenfis.id == 0) {
			new XZToast(mContext, "该福利不存在");
			return;
		}

		HashMap<String, String> mParms = new HashMap<String, String>();
		mParms.put("uid", uid);
		mParms.put("id", String.valueOf(mShopId));// 小店id
		mParms.put("w_id", String.valueOf(mVipBenfis.id));// 会员福利表id

		// the description is written as an escaped JSON string literal
		String rule = "{" + "'desc':" + JSON.toJSONString(desc) +  "}";
		Log.e("AddOtherRule", rule);
		mParms.put("rule", rule);
		
		this.showProgressDialog();
		this.getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				AddOtherRuleActivity.this.hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean success, JSONObject t) {
				AddOtherRuleActivity.this.hideProgressDialog();
				if (!success)
					return;
				// A response without a state object is reported as a failed submission.
				AppState mAppState = t.getObject("state", AppState.class);
				if (mAppState == null) {
					new XZToast(mContext, "提交数据失败");
					return;
				}

				// A non-empty errorMsg with a non-zero code is shown as the toast. Only code 0 counts
				// as success, and any other code shows the failure toast.
				if (mAppState.code != 0 && !TextUtils.isEmpty(mAppState.errorMsg)) {
					new XZToast(mContext, mAppState.errorMsg);
					return;
				}

				if (mAppState.code == 0) {
					new XZToast(mContext, "提交数据成功");
					// The broadcast goes out before finish, so receivers registered for this
					// action hear about the added rule.
					sendBroadcast(new Intent(
							"com.xizuelife.intent.action.action_vipbenefits"));
					AddOtherRuleActivity.this.finish();
				} else {
					new XZToast(mContext, "提交数据失败");
				}
			}
		},
		// 接口的url地址
		"https://www.shop.example/index.php" + GlobalInterface.ADDMEMBERWELFARE, mParms);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// leftlayout closes the screen without submitting, and commint_btn runs the checks and the
		// request.
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		case R.id.commint_btn:
			commitData();
			break;
		default:
			break;
		}
	}
}
