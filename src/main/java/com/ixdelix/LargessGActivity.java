/*
 * Lets the user give an amount of G coins. The current balance arrives as the "gold" int extra,
 * and the typed amount is checked against it. TargetActivitiy is then started for a result with
 * request code 84 to pick the recipient. When that screen returns RESULT_OK with data, the chosen
 * User is passed back to this activity's caller under "currentUser" and this screen closes.
 */
package com.ixdelix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixdelix.entity.User;
import com.cynora.framework.view.XZToast;

/**
 * 赠送G币
 */
public class LargessGActivity extends IndexActivity {
	private EditText mGCountEdit;//输入赠送G币编辑框
	private Button mCommitBtn;//提交按钮
	private String mInputGCont;//赠送G币数
	private User mUser;//好友
	/**
	 * Stays 0 when the intent lacks the "gold" extra, so any positive amount is then refused as
	 * insufficient.
	 */
	private int gold;//当前G币
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.largess_g_view);
	}

	@Override
	public void setupViews() {
		Intent intent = getIntent();
		if (intent != null) {
			gold = intent.getIntExtra("gold", 0);
		}
		setRightTextTitleContent(R.drawable.back_btn, "", "赠送我的购物券(G币）");
		mTitleLayout.findViewById(R.id.right_text_btn).setOnClickListener(this);
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
		mGCountEdit = (EditText) findViewById(R.id.searchcontent);
		mCommitBtn = (Button) findViewById(R.id.commint_btn);
		mCommitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		case R.id.commint_btn:
			//获取输入框赠送G币数

			mInputGCont = mGCountEdit.getText().toString().trim();
			if(TextUtils.isEmpty(mInputGCont)){
				new XZToast(mContext, "请输入赠送G币数");
				return;
			}
			int inputGCount;
			// parseInt fails on non-digit text and on values beyond int range, for example "12a"
			// or "99999999999". Both show the same prompt as empty input.
			try {
				inputGCount = Integer.parseInt(mInputGCont);
			} catch (NumberFormatException e) {
				new XZToast(mContext, "请输入赠送G币数");
				return;
			}
			// An amount equal to the balance is allowed: with gold 50, entering 50 passes, while
			// 51 shows the insufficient-balance message.
			if(inputGCount > gold){
				new XZToast(mContext, "当前G币不足，请先去充值");
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("mInputGCont", mInputGCont);
			// Sent as true together with the amount so the target screen receives both values.
			intent.putExtra("isGiveOutGMoney", true);
			intent.setClass(mContext, TargetActivitiy.class);
			startActivityForResult(intent, 84);
			break;
		default:
			break;
		}
	}

	/**
	 * 赠送完成后
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//赠送成功的朋友
		if(requestCode ==84 && resultCode==Activity.RESULT_OK && data!=null){
			User user = (User) data.getSerializableExtra("currentUser");
			Intent intent = new Intent();
			intent.putExtra("currentUser", user);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

}
