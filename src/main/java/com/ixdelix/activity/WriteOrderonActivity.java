/*
 * Collects a courier tracking number for an order and submits it to the shipping endpoint to mark
 * the order as sent. setupViews reads the delivery type, shop id and order id from the launching
 * intent. The commit button either goes straight to commitData or first shows a freight dialog,
 * whose confirm passes a shipping remark into it. commitData validates the ids and the number and
 * posts a form map. On a zero state code it finishes and broadcasts an action that tells delivery
 * screens to close.
 */
package com.ixdelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.IndexActivity;
import com.ixdelix.R;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.DeliverType;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.widget.MMAlert;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 说明：填写快递单号
 */
public class WriteOrderonActivity extends IndexActivity {

	private Button mCommitBtn;
	
	private EditText mSendnumberET;
	
	private DeliverType mDeliverType;
	
	private String mShopid;
	
	private String mOrderId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_orderno);
	}

	@Override
	public void setupViews() {
		setTitleLayout("填写快递号");
		// Delivery type chosen on the previous screen; its id, isUser flag and expressfee drive
		// both the button check and the request fields.
		mDeliverType = (DeliverType) getIntent().getSerializableExtra("entity");
		mShopid = getIntent().getStringExtra("shopid");
		mOrderId = getIntent().getStringExtra("orderId");
		mCommitBtn = (Button) findViewById(R.id.commit_btn);
		mCommitBtn.setOnClickListener(this);
		mSendnumberET = (EditText) findViewById(R.id.sendnumber);
	}
	
	/**提交数据*/
	private void commitData(String fh_remark){
		String userid = Common.getUid(mContext);
		if(TextUtils.isEmpty(userid)){
			new XZToast(mContext, "用户不存在");
			return;
		}
		if(TextUtils.isEmpty(mShopid)){
			new XZToast(mContext, "店铺不存在");
			return;
		}
		if(TextUtils.isEmpty(mOrderId)){
			new XZToast(mContext, "该订单不存在");
			return;
		}
		
		// Taken as typed, without trimming.
		String sendNumber = mSendnumberET.getText().toString();
		if(TextUtils.isEmpty(sendNumber)){
			new XZToast(mContext, "请填写快递号");
			return;
		}
		Map<String,String> map = new HashMap<>();
		map.put("uid", userid);
		map.put("shopid", mShopid);
		map.put("orderid", mOrderId);
		map.put("sendnumber", sendNumber);
		// The delivery type id is sent under the fare key.
		map.put("fare", String.valueOf(mDeliverType.id));
		map.put("isUser", String.valueOf(mDeliverType.isUser));
		// A zero fee is left out of the request entirely, as is an empty remark below.
		if(mDeliverType.expressfee != 0){
			map.put("expressfee", String.valueOf(mDeliverType.expressfee));
		}
		if(!TextUtils.isEmpty(fh_remark)){
			map.put("fh_remark", fh_remark);
		}
		
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onComplete(boolean notError, JSONObject response) {
				hideProgressDialog();
				// A failed call only closes the progress dialog; no message is shown here.
				if(!notError){
					return;
				}
				AppState appState = new AppState(response.getString("state"));
				if(appState == null){
					new XZToast(mContext, "发货失败");
				}
				String msg = appState.errorMsg;
				// Any non-zero state code counts as failure; the server message is shown, or a
				// generic failure text when it is empty.
				if(appState.code != 0){
					if(TextUtils.isEmpty(msg)){
						msg = "发货失败";
					}
					new XZToast(mContext, msg);
					return;
				}
				if(TextUtils.isEmpty(msg)){
					msg = "发货成功";
				}
				new XZToast(mContext, msg);
				finish();
				// Sent after finish so other screens listening for this action can also close.
				sendBroadcast(new Intent("com.xizuelife.intent.action.ACTION_CLOSE_DELIVER_PAGE"));
			}

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
				new XZToast(mContext, error.getMessage());
			}
		}, "https://www.market.example/index.php"+GlobalInterface.SENDORDER, map);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		case R.id.commit_btn:
			// Without a delivery type, or with its id empty or "0", the button does nothing.
			if(mDeliverType == null || TextUtils.isEmpty(mDeliverType.id)){
				return;
			}
			if("0".equals(mDeliverType.id)){
				return;
			}
			// A non-zero expressfee first shows a dialog with the courier name, fee and isUser
			// flag; only its confirm callback submits, carrying the remark typed there.
			if(mDeliverType.expressfee != 0){
				MMAlert.showTransportPriceDialog(mContext, mDeliverType.username, mDeliverType.expressfee, mDeliverType.isUser,
						new MMAlert.OnAlertOkSelectId() {

							@Override
							public void onOkClick(int id, String fh_remark) {
								commitData(fh_remark);
							}
						}, null);
			}else{
				commitData("");
			}
			break;
		default:
			break;
		}
	}
}
