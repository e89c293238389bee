/*
 * Shows a contact passed in as a serialized User under the "entity" extra. When the invite button
 * is pressed for a contact whose isfriend value is 0, it opens a messaging app addressed to that
 * contact's phone with a prefilled invitation. The User is read in onCreate, the views are bound
 * and filled in setupViews, and the SMS intent is built only from onClick.
 */
package com.ixdelix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.cynora.framework.XZImageLoader;

public class InviteActivity extends IndexActivity implements View.OnClickListener{
	private User mLogin;
	private XZImageLoader mImageLoader;
	private ImageView mIcon;
	private TextView mUserName;
	private TextView mUserPhone;
	private Button mInviteBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLogin = (User) getIntent().getSerializableExtra("entity");
		mImageLoader = new XZImageLoader(mContext);
		setContentView(R.layout.invite_view);
	}

	@Override
	public void setupViews() {
		setTitleLayout("邀请");
		mInviteBtn = (Button) findViewById(R.id.invite);
		mInviteBtn.setOnClickListener(this);
		mIcon = (ImageView) findViewById(R.id.user_icon);
		mUserName = (TextView )	findViewById(R.id.user_name);
		mUserName.getPaint().setFakeBoldText(true);
		mUserPhone = (TextView) findViewById(R.id.user_phone);
		setText();
	}

	/**
	 * Leaves the views unchanged when no User came with the intent; otherwise it shows a default
	 * header image, the name, and the phone number after a label prefix.
	 */
	private void setText() {
		if(mLogin == null){
			return;
		}
		mIcon.setImageResource(R.drawable.contact_default_header);
		mUserName.setText(mLogin.name);
		mUserPhone.setText("手机号："+mLogin.phone);
	}
	
	/**
	 * ACTION_SENDTO with an smsto: URI is handled only by messaging apps. The text is only
	 * prefilled through the sms_body extra, so nothing is sent until the user sends it there.
	 * Callers must ensure mLogin is non-null, because its phone is read here.
	 */
	private void sendSMS(String msg){
		Uri smsToUri = Uri.parse("smsto:"+mLogin.phone);
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,smsToUri);
		intent.putExtra("sms_body", msg);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch(v.getId()){
		case R.id.left_btn:
			finish();
			break;
		case R.id.invite:
			if (mLogin == null) {
				return;
			}
			// Only an isfriend value of 0 triggers the invitation; any other value leaves the
			// button without effect.
			switch (mLogin.isfriend) {
			case 0:
				// The invitation ends with the current user's id from Common.getUid, which serves
				// as the invite code.
				sendSMS("我正在使用生活服务类APP《邻里通》，推荐给你使用。下载：http://www.app.example/index.php/Mobile/Index/regist/invite_code/"+ Common.getUid(mContext));
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}
	}

}
