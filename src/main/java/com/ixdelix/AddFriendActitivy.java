/*
 * Shows the add-friend screen with the user's own account id. Each row opens a screen: QR scan,
 * contacts, temporary friends, face-to-face group creation, or an invitation share. A keyword
 * typed in the box can be searched through the search icon or the keyboard's search action, and
 * both paths apply the same non-empty check before opening the user search list.
 */
package com.ixdelix;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdelix.global.Common;
import com.cynora.framework.view.XZToast;

/**
 * 添加朋友
 */
public class AddFriendActitivy extends IndexActivity {

    private TextView tv_account;

    private EditText et_keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_friend_view);
    }

    @Override
    public void setupViews() {
        setTitleLayout("添加朋友");

        // Rows use the activity itself as click listener, so onClick below sends them to their
        // screens by view id.
        findViewById(R.id.rl_one).setOnClickListener(this);
        findViewById(R.id.rl_two).setOnClickListener(this);
        findViewById(R.id.rl_three).setOnClickListener(this);
        findViewById(R.id.rl_four).setOnClickListener(this);
        findViewById(R.id.rl_five).setOnClickListener(this);
        findViewById(R.id.iv_search).setOnClickListener(this);
        tv_account = (TextView) findViewById(R.id.tv_account);
        et_keyword = (EditText) findViewById(R.id.et_keyword);
        // The search action and single-line input make the keyboard's action key report
        // IME_ACTION_SEARCH to mEditActionLister.
        et_keyword.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_keyword.setSingleLine(true);
        et_keyword.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        et_keyword.setOnEditorActionListener(mEditActionLister);

        tv_account.setText("我的账号：" + Common.getUid(mContext));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        switch (v.getId()) {
            case R.id.rl_one:
                startActivity(new Intent(mContext, CaptureActivity.class));
                break;
            case R.id.rl_two:
                startActivity(new Intent(mContext, ContactActivity.class));
                break;
            case R.id.rl_three:
                startActivity(new Intent(mContext, TempFriednListActivity.class));
                break;
            case R.id.rl_four:
                //面对面建群
                startActivity(new Intent(mContext, FaceCreateTeamActivity.class));
                break;
            case R.id.rl_five:
                // Shares the registration link with invitation text that starts with the logged-in
                // user's name.
                shareContent("示例", "http://www.app.example/index.php/Mobile/Index/regist", Common.getLoginResult(mContext).name + "邀请你成为示例app的好友", "", 1, "", "", "");
                break;
            case R.id.iv_search:
                hideKeyboard();

                String keyword = et_keyword.getText().toString();

                // An empty keyword shows a toast asking for a phone number or account id instead
                // of opening the search list.
                if (!TextUtils.isEmpty(keyword)) {
                    startActivity(new Intent(mContext, SearchUserListActivity.class).putExtra("keyword", keyword));
                } else {
                    new XZToast(mContext, "请输入手机或示例号");
                }

                break;
            case R.id.leftlayout:
                finish();
                break;

        }
    }

    /**
     * The field initializer runs before setupViews, so the listener already exists when it is
     * attached to the box; it consumes only the search action and lets the box handle other
     * actions.
     */
    private TextView.OnEditorActionListener mEditActionLister = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard();

                String keyword = et_keyword.getText().toString();

                if (!TextUtils.isEmpty(keyword)) {
                    startActivity(new Intent(mContext, SearchUserListActivity.class).putExtra("keyword", keyword));
                } else {
                    new XZToast(mContext, "请输入手机或示例号");
                }

                return true;
            }
            return false;
        }
    };
}
