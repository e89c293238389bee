/*
 * Collects a contact name, phone number and note, checks them, and sends them out in a broadcast
 * together with the map id and SinceSome object the screen was started with. setupViews reads the
 * incoming extras and binds the form, and onClick checks the fields in order, stopping at the
 * first bad one with a toast.
 */
package com.ixdelix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixdelix.R;
import com.ixdelix.entity.SinceSome;
import com.cynora.framework.BaseActivity;
import com.cynora.framework.view.XZToast;

public class EditSinceSomeAddrActivity extends BaseActivity{
	
	private String mInputName;
	private String mInputPhone;
	private String mInputDesc;
	private String mTime;
	private String mMapId;
	
	private EditText mNameEdit;
	private EditText mPhoneEdit;
	private EditText mDescEdit;
	private Button mCommitBtn;
	private SinceSome mSinceSome;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_since_some_addr);
	}
	
	@Override
	public void setupViews() {
		setTitleContent(R.drawable.back_btn, 0, "输入你的联系方式");
		// Both extras are passed on unchanged in the outgoing broadcast, so if either is missing
		// the broadcast carries null for it.
		mMapId = this.getIntent().getStringExtra("mapid");
		mSinceSome = (SinceSome) this.getIntent().getSerializableExtra("sincesome");
		mTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.new_top_title_color));
		
		mNameEdit = (EditText)findViewById(R.id.name);
		mPhoneEdit = (EditText)findViewById(R.id.phone);
		mDescEdit = (EditText)findViewById(R.id.desc);
		mCommitBtn = (Button)findViewById(R.id.commit_btn);
		mCommitBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		case R.id.commit_btn:
			mInputName = mNameEdit.getText().toString();
			mInputPhone = mPhoneEdit.getText().toString();
			mInputDesc = mDescEdit.getText().toString();
			
			if (TextUtils.isEmpty(mInputName)) {
				new XZToast(mContext, "请输入联系人姓名");
				return;
			}
			
			if (TextUtils.isEmpty(mInputPhone)) {
				new XZToast(mContext, "请输入联系人电话");
				return;
			} else if (mInputPhone.replace(" ", "").length() < 11) {
				new XZToast(mContext, getResources().getString(R.string.create_address_right_phone_error));
				return;
			}
			
			if (TextUtils.isEmpty(mInputDesc)) {
				new XZToast(mContext, "请选择备注信息");
				return;
			}
			
			Intent intent = new Intent("com.xizuelife.intent.action.get_since_some_data");
			intent.putExtra("name", mInputName);
			intent.putExtra("phone", mInputPhone);
			// The note text is sent under the key "time", so receivers must read it there.
			intent.putExtra("time", mInputDesc);
			intent.putExtra("mapid", mMapId);
			intent.putExtra("sincesome", mSinceSome);
			// The data travels only in the broadcast; RESULT_OK is set without a data intent, so
			// the caller learns only that the form was sent.
			sendBroadcast(intent);
			setResult(Activity.RESULT_OK);
			finish();
			break;
		}
	}
	
}
