package com.ixdelix;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.cynora.thinkchatsdk.entity.TCSession;
import com.ixdelix.activity.SendTeamRedPackegeActivity;
import com.ixdelix.entity.Group;

/**
 * The group chat. It is the chat screen of ChatUserActivity, which reads the "session" extra and
 * serves single chats (type 100) and group chats (type 200) alike; here the title's button opens
 * the group's detail and the red packet button the group's red packet (the "group_id" extra, else
 * the session's id).
 */
public class ChatMainActivity extends ChatUserActivity {

	/** ChatUserActivity's request code for a red packet: the packet comes back as its message. */
	private static final int RED_PACKET_CODE = 1101;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.right_btn || v.getId() == R.id.rightlayout) {
			startActivity(new Intent(this, GroupDetailActivity.class).putExtra("groupId", groupId()));
			return;
		}
		if (v.getId() == R.id.chat_box_expra_btn_new_paper) {
			findViewById(R.id.chat_box_layout_expra).setVisibility(View.GONE);
			Group group = (Group) getIntent().getSerializableExtra("group");
			int count = group == null ? 0 : Math.max(group.user_count, group.getGroupMenberCount());
			startActivityForResult(new Intent(this, SendTeamRedPackegeActivity.class).putExtra("fuid", groupId())
					.putExtra("user_count", Math.max(count, 1)), RED_PACKET_CODE);
			return;
		}
		super.onClick(v);
	}

	/** A group has no user profile to load (the single chat loads its peer's). */
	@Override
	public void getUserData() {
	}

	private String groupId() {
		String groupId = getIntent().getStringExtra("group_id");
		TCSession session = (TCSession) getIntent().getSerializableExtra("session");
		if (TextUtils.isEmpty(groupId) && session != null) {
			groupId = session.getFromId();
		}
		return groupId;
	}
}
