/*
 * Withdrawal form that collects an amount, a payout account and the holder's real name. The three
 * fields are checked for emptiness, then sent with the user's uid and token to the extract
 * endpoint. A progress dialog stays up while the request is in flight. On success the screen shows
 * a pending-review toast, posts an UpdateWallectEvent and closes.
 */
package com.ixdelix;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.event.UpdateWallectEvent;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 提现申请
 * 
 */
public class WithdrawActivity extends IndexActivity{
	/**
	 * Inputs read on the next-button click; values are sent as typed, without trimming.
	 */
	private EditText et_money, et_account, et_name;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
    }
	
	@Override
	public void setupViews() {
		setTitleLayout("提现");
		
		et_money = (EditText) findViewById(R.id.et_money);
		et_account = (EditText) findViewById(R.id.et_account);
		et_name = (EditText) findViewById(R.id.et_name);
		findViewById(R.id.tv_next).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		case R.id.leftlayout:
			this.finish();
			break;
		case R.id.tv_next:
			// Checks run in the order money, account, name. The first empty one shows a toast and
			// stops the submit.
			String account =  et_account.getText().toString();
			String name = et_name.getText().toString();
			String money = et_money.getText().toString();
			if(TextUtils.isEmpty(money)){
				new XZToast(mContext, "请输入提现金额");
				return;
			}
			
			if(TextUtils.isEmpty(account)){
				new XZToast(mContext, "请输入支付报账号");
				return;
			}
			
			if(TextUtils.isEmpty(name)){
				new XZToast(mContext, "请输入真实姓名");
				return;
			}
			
			extract(money, account, name);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 提现
	 * @param price
	 * @param account_number
	 * @param account_name
	 */
	public void extract(String price, String account_number, String account_name){
		// When Common.isLogin is false, no request is sent and no dialog is shown.
		if(!Common.isLogin(mContext)){
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Common.getUid(mContext));
		params.put("token", Common.getToken(mContext));
		params.put("price", price);
		params.put("account_number", account_number);
		params.put("account_name", account_name);
		params.put("type", "0");
		// Each callback path hides this dialog, whether the request errors or completes.
		showProgressDialog();
		getData(new CallBack<JSONObject>() {

			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject result) {
				hideProgressDialog();
				// A failed completion keeps the form open with the entered values.
				if(!success){
					return;
				}
				
				new XZToast(mContext, "提现申请成功,请等待后台审核");
				// Lets EventBus subscribers to UpdateWallectEvent refresh before this screen
				// closes.
				EventBus.getDefault().post(new UpdateWallectEvent());
				finish();
			}

		}, "https://www.shop.example/index.php" + GlobalInterface.EXTRACT, params);
	}
}
