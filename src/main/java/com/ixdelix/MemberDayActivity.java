/*
 * Collects a member day benefit rule for a shop and submits it to the server. The user picks a
 * discount or a fixed reduction, a minimum total spend, and a member day that is either a weekday
 * from 1 to 7 or a month day from 1 to 31, chosen from list dialogs. commitData checks these
 * inputs and packs them into a VipBirthsdayRule sent as JSON. On success it sends a broadcast with
 * a fixed action and closes the screen.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.VipBenfis;
import com.ixdelix.entity.VipBirthsdayRule;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.widget.MMAlert;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.HashMap;
import java.util.Map;

public class MemberDayActivity extends IndexActivity {
	private RadioGroup mTypeGroup, mMemberDayGroup;
	private EditText mAllMoneyET, mDisCountET, mCouponET;
	private Button mCommitBtn;
	private int mShopId;
	/**
	 * Benefit passed in the entity extra; its id is sent as w_id and must be non-zero to submit.
	 */
	private VipBenfis mVipBenfis;
	private TextView mWeekDayTV, mMothDayTV;
	/**
	 * Original key listeners of the two value fields, kept so a field locked by setting a null
	 * listener can be made editable again.
	 */
	private KeyListener mDisCountKeyListener, mCouponKeyListener;
	/**
	 * type picks discount (1) or reduction (2); week is 1 in week mode and 0 in month mode, with
	 * month as the opposite flag. The defaults match the week mode set at the end of setupViews.
	 */
	private int type = 1, week = 1;
	public int month;
	private String[] mWeekDayString = new String[7],
			mMonthString = new String[31];
	private RelativeLayout mMemberDayLayout;
	/**
	 * Chosen day as a 1-based number; it stays 0 until a day is picked and is not reset when
	 * switching between week and month mode.
	 */
	private int member_day;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_day_rule);
	}

	@Override
	public void setupViews() {
		setTitleLayout("会员日");
		mShopId = getIntent().getIntExtra("shopid", 0);
		mVipBenfis = (VipBenfis) getIntent().getSerializableExtra("entity");

		mAllMoneyET = (EditText) findViewById(R.id.all_money);
		mDisCountET = (EditText) findViewById(R.id.sale);

		mMemberDayLayout = (RelativeLayout) findViewById(R.id.member_day_layout);
		mMemberDayLayout.setVisibility(View.VISIBLE);
		mWeekDayTV = (TextView) findViewById(R.id.week_day_text);
		mMothDayTV = (TextView) findViewById(R.id.month_text);
		mWeekDayTV.setOnClickListener(this);
		mMothDayTV.setOnClickListener(this);

		// Saved before any listener is cleared, so the type radio buttons can restore editing.
		mDisCountKeyListener = mDisCountET.getKeyListener();
		mCouponET = (EditText) findViewById(R.id.reduce);
		mCouponKeyListener = mCouponET.getKeyListener();

		mTypeGroup = (RadioGroup) findViewById(R.id.type_group);
		mTypeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// type 1: discount, type 2: fixed reduction; only the matching field stays editable
						switch (checkedId) {
						case R.id.alipay_btn:
							type = 1;
							mDisCountET.setKeyListener(mDisCountKeyListener);
							mCouponET.setKeyListener(null);
							break;
						case R.id.weixin_btn:
							type = 2;
							mDisCountET.setKeyListener(null);
							mCouponET.setKeyListener(mCouponKeyListener);
							break;
						default:
							break;
						}
					}
				});

		mMemberDayGroup = (RadioGroup) findViewById(R.id.member_day_group);
		mMemberDayGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Switching mode flips week and month and enables only the matching day
						// picker; a day already picked is kept and checked again in commitData.
						switch (checkedId) {
						case R.id.week_btn:
							week = 1;
							month = 0;
							mWeekDayTV.setClickable(true);
							mWeekDayTV.setFocusable(true);
							mMothDayTV.setClickable(false);
							mMothDayTV.setFocusable(false);
							break;
						case R.id.month_btn:
							week = 0;
							month = 1;
							mWeekDayTV.setClickable(false);
							mWeekDayTV.setFocusable(false);
							mMothDayTV.setClickable(true);
							mMothDayTV.setFocusable(true);
							break;
						default:
							break;
						}
					}
				});
		// Initial state enables only the weekday picker, matching week = 1 and month = 0.
		mWeekDayTV.setClickable(true);
		mWeekDayTV.setFocusable(true);
		mMothDayTV.setClickable(false);
		mMothDayTV.setFocusable(false);
		// Dialog labels are stored with index 0 holding day 1, so a dialog choice which maps to
		// member_day which + 1.
		for (int i = 1; i <= 7; i++) {
			mWeekDayString[i - 1] = "星期" + i;
		}
		for (int i = 1; i <= 31; i++) {
			mMonthString[i - 1] = i + "号";
		}
		mCommitBtn = (Button) findViewById(R.id.commint_btn);
		mCommitBtn.setOnClickListener(this);
	}

	/**
	 * Checks uid, shop id, benefit id, total spend, the value field for the current type and the
	 * member day in that order, stopping with a toast at the first failure.
	 */
	private void commitData() {
		String uid = Common.getUid(mContext);
		if (TextUtils.isEmpty(uid)) {
			new XZToast(mContext, "用户不存在");
			return;
		}
		if (mShopId == 0) {
			new XZToast(mContext, "该店铺不存在");
			return;
		}
		if (mVipBenfis == null || mVipBenfis.id == 0) {
			new XZToast(mContext, "该福利不存在");
			return;
		}
		String allMoney = mAllMoneyET.getText().toString(), sale = mDisCountET
				.getText().toString(), reduce = mCouponET.getText().toString();

		if (TextUtils.isEmpty(allMoney)) {
			new XZToast(mContext, "请输入累计消费满");
			return;
		}
		if (type == 1) {
			if (TextUtils.isEmpty(sale)) {
				new XZToast(mContext, "请输入享受的折扣");
				return;
			}
		} else if (type == 2) {
			if (TextUtils.isEmpty(reduce)) {
				new XZToast(mContext, "请输入减免金额");
				return;
			}
		}
		// Rejects an unpicked day (0) and, in week mode, any day above 7; e.g. picking the 15th
		// and then switching to week mode leaves 15, which fails here. In month mode 1 to 31 pass.
		if (member_day < 1 || (week == 1 && member_day > 7)) {
			new XZToast(mContext, "请选择会员日");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", String.valueOf(mShopId));
		params.put("w_id", String.valueOf(mVipBenfis.id));
		VipBirthsdayRule rule = null;
		// The unused half of the pair is sent as "0": a discount rule carries reduce "0" and a
		// reduction rule carries sale "0".
		if (type == 1) {
			rule = new VipBirthsdayRule(allMoney, sale, type, "0", week, month, member_day);
		} else if (type == 2) {
			rule = new VipBirthsdayRule(allMoney, "0", type, reduce, week, month, member_day);
		}
		if (rule == null) {
			new XZToast(mContext, "请填写规则后在提交");
			return;
		}
		// The whole rule reaches the server as one JSON string in the rule parameter.
		String ruleString = JSON.toJSONString(rule);
		Log.e("VipBirthsdayRule", ruleString);
		params.put("rule", ruleString);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean isCache, JSONObject result) {
				hideProgressDialog();
				if (!isCache) {
					return;
				}
				// The state is read as an AppState object. A non-empty errorMsg with a non-zero code
				// is shown as the toast.
				AppState appState = result.getObject("state", AppState.class);
				if (appState == null) {
					new XZToast(mContext, "提交数据失败");
					return;
				}
				if (appState.code != 0 && !TextUtils.isEmpty(appState.errorMsg)) {
					new XZToast(mContext, appState.errorMsg);
					return;
				}
				// Success sends the benefits broadcast and closes the screen; a non-zero code with
				// an empty message gets the generic failure toast.
				if (appState.code == 0) {
					new XZToast(mContext, "提交数据成功");
					sendBroadcast(new Intent(
							"com.xizuelife.intent.action.action_vipbenefits"));
					finish();
				} else {
					new XZToast(mContext, "提交数据失败");
				}
			}
		}, "https://www.api.example/index.php" + GlobalInterface.ADDMEMBERWELFARE,
				params);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		case R.id.commint_btn:
			commitData();
			break;
		case R.id.week_day_text:
			MMAlert.showAlert(mContext, null, mWeekDayString, null,
					new MMAlert.OnAlertSelectId() {

						@Override
						public void onClick(int which) {
							// which is the 0-based row of the dialog; picking the third weekday
							// (which 2) stores 3.
							member_day = which + 1;
							mWeekDayTV.setText(mWeekDayString[which]);
						}
					});
			break;
		case R.id.month_text:
			MMAlert.showAlert(mContext, null, mMonthString, null,
					new MMAlert.OnAlertSelectId() {

						@Override
						public void onClick(int which) {
							// Same conversion for month days: which 14 stores 15 and shows the
							// 15th label.
							member_day = which + 1;
							mMothDayTV.setText(mMonthString[which]);
						}
					});
			break;
		default:
			break;
		}
	}
}
