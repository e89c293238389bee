/*
 * Shows the logged-in user's gold balance and lets them give gold away or recharge it. setupViews
 * reads the stored login result into mUser, shows its gold count and requests a description from
 * the server. The give and recharge buttons each start an activity for a result. onActivityResult
 * then updates the shown count, the stored login result and mUser, and broadcasts the new gold
 * value with a refresh action.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.HashMap;
import java.util.Map;

public class ShoppingVouchersActivity extends IndexActivity {
	private Button mGiveBtn;
	private Button mCommitBtn;
	/**
	 * Cached login result, replaced after each successful give or recharge so that later give
	 * clicks check the updated balance.
	 */
	private User mUser;
	private TextView gCountTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_vouchers_view);
	}

	@Override
	public void setupViews() {
		setTitleContent(R.drawable.back_btn, 0, "我的熊猫币");
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
		mGiveBtn = (Button) findViewById(R.id.give_btn);
		mCommitBtn = (Button) findViewById(R.id.commint_btn);
		mGiveBtn.setOnClickListener(this);
		mCommitBtn.setOnClickListener(this);
		
		gCountTv = (TextView) findViewById(R.id.g_count);
		mUser = Common.getLoginResult(mContext);
		if(null != mUser) {
			String gcount = mUser.gold;
			int storedCount;
			try {
				// For example "12" parses to 12 and is shown as stored, while null or "abc" throws
				// NumberFormatException and falls back to -1.
				storedCount = Integer.parseInt(gcount);
			} catch (NumberFormatException e) {
				storedCount = -1;
			}
			// A negative, missing or unreadable stored balance is shown as 0.
			if(storedCount >= 0) {
				gCountTv.setText(gcount + "个");
			} else {
				gCountTv.setText("0个");
			} 
		}
		
		getGCountRechargeDes();
	}
	/**
	 * 熊猫币规则
	 */
	private void getGCountRechargeDes() {
		String uid = Common.getUid(mContext);
		Map<String, String> params = new HashMap<String, String>();
		// The uid is only sent when it is non-empty.
		if (!TextUtils.isEmpty(uid)) {
			params.put("uid", uid);
		}
		
		// The progress dialog is hidden first in both the error and the completion callback.
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean result, JSONObject json) {
				hideProgressDialog();
				if (!result) {
					return;
				}
				JSON.parseObject(json.getString("data")).getString("content");
			}
		}, "https://www.api.example/index.php" + GlobalInterface.GET_RECHARGE_G_DES, params);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		case R.id.give_btn:
			// If there is no user or no gold value, the click does nothing.
			if (mUser != null && mUser.gold != null) {
				int gCount;
				try {
					gCount = Integer.parseInt(mUser.gold);
				} catch (NumberFormatException e) {
					gCount = 0;
				}
				// A zero, negative or unreadable balance shows a toast and does not open the give screen.
				if (gCount <= 0) {
					new XZToast(mContext, "G币不足请先充值");
					return;
				}
				Intent fIntent = new Intent();
				fIntent.setClass(mContext, LargessGActivity.class);
				// The balance is passed as a parsed int here, while onActivityResult broadcasts
				// gold as the stored String.
				fIntent.putExtra("gold", gCount);
				// Request code 69 is matched in onActivityResult to handle the result of giving.
				startActivityForResult(fIntent, 69);
			}
			break;
		case R.id.commint_btn:
			Intent intent = new Intent();
			intent.putExtra("chargeType", 0);
			intent.setClass(mContext, RechargeActivity.class);
			// Request code 78 marks a recharge, and its result reloads the stored login result
			// rather than reading the returned intent.
			startActivityForResult(intent, 78);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 69 && resultCode == RESULT_OK) {
			if (data != null) {
				// This local mUser shadows the field, which is assigned through this.mUser further
				// down.
				User mUser = (User) data
						.getSerializableExtra("currentUser");
				new XZToast(mContext, "赠送成功");
				if (mUser != null) {
					gCountTv.setText(mUser.gold + "个");
				}
				// Only the gold field of the stored login result is replaced before it is saved
				// back, so its other stored fields are kept.
				User mLoginResult = Common.getLoginResult(mContext);
				mLoginResult.gold = mUser.gold;
				Common.saveLoginResult(mContext, mLoginResult);
				Common.setUid(mLoginResult.uid);
				this.mUser = mLoginResult;
				Intent fIntent = new Intent();
				fIntent.putExtra("gold", mUser.gold);
				fIntent.setAction("com.xizuelife.intent.action.ACTION_REFRESH_USER_GOLD");
				sendBroadcast(fIntent);
			}
		} else if (requestCode == 78 && resultCode == RESULT_OK) {
			User mLoginResult = Common.getLoginResult(mContext);
			mUser = mLoginResult;
			gCountTv.setText(mLoginResult.gold);
			Intent iIntent = new Intent();
			iIntent.putExtra("gold", mLoginResult.gold);
			iIntent.setAction("com.xizuelife.intent.action.ACTION_REFRESH_USER_GOLD");
			sendBroadcast(iIntent);
		}
	}

}
