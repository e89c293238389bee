/*
 * Group management menu: it reads the Group from the Intent and sends ll_one to the manager list
 * screen and ll_two to picking a new owner in SelectUserActivity with type 1. Without a Group it
 * only shows a toast, and neither entry gets a click listener.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixdelix.entity.Group;
import com.cynora.framework.view.XZToast;

/**
 * 群管理
 */

public class TeamManageActivity extends IndexActivity {
    private Group mGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_manage_view);
    }

    @Override
    public void setupViews() {
        mGroup = (Group) getIntent().getSerializableExtra("mGroup");

        if (mGroup == null) {
            new XZToast(mContext, "群信息为空");
            return;
        }

        setTitleLayout("群管理");

        findViewById(R.id.ll_one).setOnClickListener(this);
        findViewById(R.id.ll_two).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;

                //群管理
            case R.id.ll_one:
                // No "isEditTeamMember" extra is passed, and it defaults to false, so
                // TeamManagMemberActivity opens in manager-setting mode.
                startActivity(new Intent(mContext, TeamManagMemberActivity.class).putExtra("mGroup", mGroup));
                break;

            case R.id.ll_two:
                //转让群权
                startActivity(new Intent(mContext, SelectUserActivity.class).putExtra("mGroup", mGroup)
                .putExtra("title", "选择新群主").putExtra("type", 1));
                break;
        }
    }
}
