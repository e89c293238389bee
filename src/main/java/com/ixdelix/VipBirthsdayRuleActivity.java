/*
 * Collects a spending threshold and either a discount or a reduction amount for one member
 * benefit, then sends it to the shop server as a JSON rule. setupViews reads the shop id and
 * benefit entity from the launching intent. It also wires a radio group that makes only one of the
 * two amount fields accept typing by swapping saved key listeners, and the shared type field
 * records that choice. The commit button runs commitData, which checks the user, shop, benefit and
 * required fields before posting. On a zero state code it broadcasts a benefits action and closes.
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.VipBenfis;
import com.ixdelix.entity.VipBirthsdayRule;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.HashMap;
import java.util.Map;

public class VipBirthsdayRuleActivity extends IndexActivity {
	private EditText mAllMoneyET;// 累计消费满
	private EditText mDisCountET;// 享受折扣
	private EditText mCouponET;// 减免金额
	private RadioGroup mTypeGroup;// 选择按折扣还是减免金额
	private Button mCommitBtn;// 提交数据
	private int mShopId;
	private KeyListener mDisCountKeyListener;// 折扣编辑权限
	private KeyListener mCouponKeyListener;// 减免编辑权限
	private int type = 1;// 按折扣
	private VipBenfis mVipBenfis;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_day_rule);
	}

	public void setupViews() {
		setTitleLayout("会员日生日福利");
		mShopId = getIntent().getIntExtra("shopid", 0);
		mVipBenfis = (VipBenfis) getIntent().getSerializableExtra("entity");
		mAllMoneyET = (EditText) findViewById(R.id.all_money);
		mDisCountET = (EditText) findViewById(R.id.sale);// 享受的折扣
		// The field's own key listener is saved so it can be restored when discount mode is chosen
		// again; a null listener stops typed input into the field.
		mDisCountKeyListener = mDisCountET.getKeyListener();
		mCouponET = (EditText) findViewById(R.id.reduce);// 减免的金额
		mCouponKeyListener = mCouponET.getKeyListener();

		mTypeGroup = (RadioGroup) findViewById(R.id.type_group);
		mTypeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// alipay_btn selects discount mode (type 1) and weixin_btn selects
						// reduction mode (type 2); any other id leaves type unchanged, and the
						// inactive field keeps its text.
						if (checkedId == R.id.alipay_btn) {
							type = 1;
							mDisCountET.setKeyListener(mDisCountKeyListener);
							mCouponET.setKeyListener(null);
						} else if (checkedId == R.id.weixin_btn) {
							type = 2;
							mDisCountET.setKeyListener(null);
							mCouponET.setKeyListener(mCouponKeyListener);
						}
					}
				});
		mCommitBtn = (Button) findViewById(R.id.commint_btn);
		mCommitBtn.setOnClickListener(this);
	}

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

		// A benefit id of 0 is rejected in the same way as a missing entity.
		if (mVipBenfis == null || mVipBenfis.id == 0) {
			new XZToast(mContext, "该福利不存在");
			return;
		}

		String allMoney = mAllMoneyET.getText().toString();
		String disCount = mDisCountET.getText().toString();
		String coupon = mCouponET.getText().toString();
		if (TextUtils.isEmpty(allMoney)) {
			new XZToast(mContext, "请输入累计消费满");
			return;
		}
		// Only the field that matches the selected type must be filled; with type 2, for example,
		// an empty discount field passes.
		if (type == 1 && TextUtils.isEmpty(disCount)) {
			new XZToast(mContext, "请输入享受的折扣");
			return;
		}

		if (type == 2 && TextUtils.isEmpty(coupon)) {
			new XZToast(mContext, "请输入减免金额");
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("id", String.valueOf(mShopId));
		params.put("w_id", String.valueOf(mVipBenfis.id));
		// The amount that does not apply is sent as "0", so type 1 with spend 100 and discount 8
		// builds the rule from (100, 8, 1, "0").
		VipBirthsdayRule rule = null;
		if (type == 1) {
			rule = new VipBirthsdayRule(allMoney, disCount, type, "0");
		} else if (type == 2) {
			rule = new VipBirthsdayRule(allMoney, "0", type, coupon);
		}

		if (rule == null) {
			new XZToast(mContext, "请填写规则后在提交");
			return;
		}

		// The rule is serialized with fastjson and sent as one "rule" string next to uid, the shop
		// id as "id" and the benefit id as "w_id".
		String jsonString = JSON.toJSONString(rule);
		Log.e("VipBirthsdayRule", jsonString);
		params.put("rule", jsonString);

		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.errorMsg);
			}

			@Override
			public void onComplete(boolean success, JSONObject result) {
				hideProgressDialog();
				// An unsuccessful completion only hides the dialog and shows no message.
				if (!success) {
					return;
				}

				AppState appState = result.getObject("state", AppState.class);
				if (appState == null) {
					new XZToast(mContext, "提交数据失败");
					return;
				}
				// A server message takes precedence; without one, the text is chosen by code,
				// where 0 means success.
				String msg = appState.errorMsg;
				if (TextUtils.isEmpty(msg)) {
					if (appState.code == 0) {
						msg = "提交数据成功";
					} else {
						msg = "提交数据失败";
					}
				}
				new XZToast(mContext, msg);
				// Only on code 0 is the action broadcast to registered receivers before the screen
				// closes; any other code keeps the form open for another try.
				if (appState.code == 0) {
					sendBroadcast(new Intent(
							"com.xizuelife.intent.action.action_vipbenefits"));
					finish();
				}
			}
		}, "https://www.shop.example/index.php"
				+ GlobalInterface.ADDMEMBERWELFARE, params);
	}

	public void onClick(View v) {
		super.onClick(v);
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
