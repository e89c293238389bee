package com.ixdelix;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.cynora.thinkchatsdk.entity.TCSession;

/**
 * The group chat. It is the chat screen of ChatUserActivity, which reads the "session" extra and
 * serves single chats (type 100) and group chats (type 200) alike; the title's button opens the
 * group's detail (the "group_id" extra, else the session's id).
 */
public class ChatMainActivity extends ChatUserActivity {

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.right_btn || v.getId() == R.id.rightlayout) {
			String groupId = getIntent().getStringExtra("group_id");
			TCSession session = (TCSession) getIntent().getSerializableExtra("session");
			if (TextUtils.isEmpty(groupId) && session != null) {
				groupId = session.getFromId();
			}
			startActivity(new Intent(this, GroupDetailActivity.class).putExtra("groupId", groupId));
			return;
		}
		super.onClick(v);
	}
}
