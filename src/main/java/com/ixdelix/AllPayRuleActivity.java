/*
 * Submits a cumulative-spending discount rule for one shop benefit. setupViews reads the benefit
 * entity and shop id from the launching intent and wires up the clear checkbox and the submit
 * button. onClick sends the submit tap to commitData, which validates the form, turns an
 * AllPayRule into JSON and posts it with the user id, shop id and benefit id. A response whose
 * state code is 0 sends the benefits broadcast and closes the screen; any other outcome leaves the
 * form open for another try.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.AllPayRule;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.VipBenfis;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.HashMap;

public class AllPayRuleActivity extends IndexActivity {
	
	/**
	 * Benefit entity from the "entity" extra; its id becomes the w_id parameter, and a null entity
	 * or an id of 0 blocks submission.
	 */
	private VipBenfis mVipBenfis;
	private CheckBox mClearCheckBox;	
	/**
	 * Set to 1 while the clear checkbox is checked and 0 otherwise; as an int field it stays 0
	 * until the checkbox first changes, and it goes into AllPayRule as is.
	 */
	private int isClear;
	private EditText mAllMoneyET;
	private EditText mSalePriceET;
	private Button mCommitBtn;
	private int mShopId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_pay_rule);
		
	}
	
	@Override
	public void setupViews() {
		
		setTitleLayout("累积消费打折");
		
		mVipBenfis = (VipBenfis) getIntent().getSerializableExtra("entity");
		
		// A missing "shopid" extra yields 0, which commitData rejects as a nonexistent shop.
		mShopId = getIntent().getIntExtra("shopid", 0);
		
		mClearCheckBox = (CheckBox) findViewById(R.id.clear_checkBox);
		mClearCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					isClear = 1;
				else isClear = 0;
			}
		});
		
		mAllMoneyET = (EditText) findViewById(R.id.all_money);
		mSalePriceET = (EditText) findViewById(R.id.sale_edit);
		mCommitBtn = (Button) findViewById(R.id.commint_btn);
		mCommitBtn.setOnClickListener(this);
	}
	
	/**
	 * Checks run in order: shop, benefit, total amount, discount, then user id. The first one that
	 * fails shows its toast and returns before any request is made. Only emptiness is checked, so
	 * both amounts reach AllPayRule as the raw entered text.
	 */
	private void commitData(){
		if(mShopId==0){
			new XZToast(mContext, "该店铺不存在");
			return ;
		}else if(mVipBenfis==null||mVipBenfis.id==0){
			new XZToast(mContext, "该福利不存在");
			return ;
		}
		String allMoney = mAllMoneyET.getText().toString();
		String salePrice = mSalePriceET.getText().toString();
		if(TextUtils.isEmpty(allMoney)){
			new XZToast(mContext, "请输入累计消费金额");
			return ;
		}
		if(TextUtils.isEmpty(salePrice)){
			new XZToast(mContext, "请输入享受的优惠");
			return ;
		}
		AllPayRule allPayRule = new AllPayRule(allMoney, salePrice,isClear);
		
		String uid = Common.getUid(mContext);
		if(TextUtils.isEmpty(uid)){
			new XZToast(mContext, "");
			return ;
		}
		
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("uid", uid);
		hashMap.put("id",String.valueOf(mShopId));
		hashMap.put("w_id", String.valueOf(mVipBenfis.id));
		String json = JSON.toJSONString(allPayRule);
		Log.e("AllPayRuleActivity",json);
		// The whole rule travels as one JSON string under the rule key, beside the flat uid, id
		// and w_id fields.
		hashMap.put("rule",json);
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			
			@Override
			public void onError(VolleyError error) {
			   hideProgressDialog();
			   new XZToast(mContext, error.errorMsg);
			}
			
			@Override
			public void onComplete(boolean success, JSONObject jsonObject) {
				hideProgressDialog();
				// When success is false the dialog is already hidden and no message is shown.
				if(!success)return;
				AppState appState = jsonObject.getObject("state", AppState.class);
				if(appState==null){
					new XZToast(mContext, "提交数据失败");
					return ;
				}
				String errorMsg = appState.errorMsg;
				// Without a server message, one is picked by code: 0 reads as success and anything
				// else as failure.
				if(TextUtils.isEmpty(errorMsg)){
					if(appState.code==0){
						errorMsg="提交数据成功";
					}else{
						errorMsg = "提交数据失败";
					}
				}
				new XZToast(mContext, errorMsg);
				if(appState.code==0){
					sendBroadcast(new Intent("com.xizuelife.intent.action.action_vipbenefits"));
					finish();
				}
			}
		}, "https://www.shop-api.example/index.php"+GlobalInterface.ADDMEMBERWELFARE, hashMap);
		
		
		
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
		default:
			break;
		}
	}

}
