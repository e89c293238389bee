/*
 * Composes one message for many receivers. "send_type" 1 loads the shop's member list from the
 * server in setupViews and keeps every member except the current user. Any other type starts empty
 * and fills mReceivers from the "selectUser" list returned by CommunityManagerSendGroupActivity.
 * send checks the content and receivers, joins the receivers' uids with commas and calls the send
 * API on a background thread. The result returns to mHandler on the main thread, which hides the
 * progress dialog, shows a toast and finishes only on success. mReceivers is the shared list that
 * loading, picking, labelling and sending all read or replace.
 */
package com.ixdelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.IndexActivity;
import com.ixdelix.R;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends one message to many members. "send_type" 1: the shop's members, all of them. "send_type"
 * 2: the members of the community "communityId" that the user picks in
 * CommunityManagerSendGroupActivity.
 */
public class VipSendGroupMsgActivity extends IndexActivity {

	private static final int REQUEST_SELECT = 1;
	/**
	 * mHandler handles only this message code and ignores any other.
	 */
	private static final int MSG_SEND_RESULT = 11121;

	private int mSendType;
	private String mCommunityId;
	private List<User> mReceivers = new ArrayList<User>();
	private TextView mReceiverText;
	private EditText mContentEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_send_group_msg);
	}

	@Override
	public void setupViews() {
		// Defaults to 1 when the extra is missing.
		mSendType = getIntent().getIntExtra("send_type", 1);
		mCommunityId = getIntent().getStringExtra("communityId");
		setTitleLayout(getString(R.string.vip_send_title));
		mReceiverText = (TextView) findViewById(R.id.vip_send_receivers);
		mReceiverText.setOnClickListener(this);
		mContentEdit = (EditText) findViewById(R.id.vip_send_content);
		findViewById(R.id.vip_send_commit).setOnClickListener(this);
		if (mSendType == 1) {
			loadShopMembers();
		} else {
			showReceivers();
		}
	}

	private void loadShopMembers() {
		final String uid = Common.getUid(mContext);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("action", "0");
		showProgressDialog();
		getData(new CallBack<JSONObject>() {
			@Override
			public void onError(VolleyError error) {
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject result) {
				hideProgressDialog();
				// On failure the receiver label is not updated, and mReceivers stays as it was.
				if (!success) {
					return;
				}
				// A null parse result simply clears the receivers.
				List<User> list = JSONArray.parseArray(result.getString("data"), User.class);
				mReceivers.clear();
				if (list != null) {
					for (User user : list) {
						// The sender gets no message of his own.
						if (user.uid != null && !user.uid.equals(uid)) {
							mReceivers.add(user);
						}
					}
				}
				showReceivers();
			}
		}, "https://www.shop-app.example/index.php" + GlobalInterface.GET_VIP_MEMBER_LIST, params);
	}

	private void showReceivers() {
		// A count is shown whenever anyone is chosen (for example 12 members gives the count
		// string with 12); otherwise the prompt depends on the type.
		if (!mReceivers.isEmpty()) {
			mReceiverText.setText(getString(R.string.vip_send_receivers, mReceivers.size()));
		} else if (mSendType == 1) {
			mReceiverText.setText(R.string.vip_send_no_member);
		} else {
			mReceiverText.setText(R.string.vip_send_select);
		}
	}

	@Override
	public void onClick(View v) {
		hideKeyboard();
		switch (v.getId()) {
		case R.id.vip_send_receivers:
			// Type 1 always sends to the loaded members, so tapping the label opens the picker
			// only in type 2.
			if (mSendType == 2) {
				Intent intent = new Intent(mContext, CommunityManagerSendGroupActivity.class);
				intent.putExtra("communityId", mCommunityId);
				startActivityForResult(intent, REQUEST_SELECT);
			}
			break;
		case R.id.vip_send_commit:
			send();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SELECT && resultCode == RESULT_OK && data != null) {
			List<User> selected = (List<User>) data.getSerializableExtra("selectUser");
			// A new selection replaces the previous one; an empty or missing list clears it.
			mReceivers.clear();
			if (selected != null) {
				mReceivers.addAll(selected);
			}
			showReceivers();
		}
	}

	private void send() {
		final String content = mContentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			new XZToast(mContext, getString(R.string.vip_send_input_content));
			return;
		}
		if (mReceivers.isEmpty()) {
			new XZToast(mContext, getString(R.string.vip_send_no_receiver));
			return;
		}
		// Receiver uids are joined with commas, for example 3, 7 and 9 become "3,7,9".
		StringBuilder uids = new StringBuilder();
		for (User user : mReceivers) {
			if (uids.length() > 0) {
				uids.append(',');
			}
			uids.append(user.uid);
		}
		final String receivers = uids.toString();
		showProgressDialog();
		new Thread() {
			@Override
			public void run() {
				// state stays null when the call throws, and the handler reports null as a
				// failure.
				AppState state = null;
				try {
					state = Common.getLoveLifeInfo().shopMangerSendMecherMsg(content, receivers, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The message is delivered to mHandler, so the UI work runs on the thread that
				// created it rather than this worker.
				Message.obtain(mHandler, MSG_SEND_RESULT, state).sendToTarget();
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != MSG_SEND_RESULT) {
				return;
			}
			hideProgressDialog();
			AppState state = (AppState) msg.obj;
			if (state == null) {
				new XZToast(mContext, getString(R.string.vip_send_failed));
			} else if (state.code != 0) {
				new XZToast(mContext, TextUtils.isEmpty(state.errorMsg) ? getString(R.string.vip_send_failed) : state.errorMsg);
			} else {
				new XZToast(mContext, getString(R.string.vip_send_done));
				// Only success closes the screen, so after a failure the typed text and receivers
				// remain for another try.
				finish();
			}
		}
	};
}
