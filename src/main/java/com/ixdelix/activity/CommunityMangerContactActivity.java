/*
 * Collects a contact name and phone number for a community and sends them to the server.
 * setupViews reads the community id and binds the two inputs. Tapping the title's right button
 * runs checkOk, which trims both fields into contactPerson and contactPhone and, only if both are
 * filled, lets addContact run. addContact requires a logged-in uid and posts uid, name, telephone
 * and community id. On success it broadcasts a contact-list refresh that carries the community id,
 * then closes the screen.
 */
package com.ixdelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.IndexActivity;
import com.ixdelix.LoginActivity;
import com.ixdelix.R;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 类 名： CommunityMangerContactActivity.java
 * 包 名： com.ixdelix.activity
 *
 * 描 ： 社区联系人
 */
public class CommunityMangerContactActivity extends IndexActivity {

    /**
     * Filled by checkOk from the trimmed input and read by addContact, so checkOk must run before
     * each submit.
     */
    private String contactPerson;
    private String contactPhone;
    private EditText contactPersonEdt;
    private EditText contactPhoneEdt;
    private String communityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_manager_add_contact);
    }

    @Override
    public void setupViews() {
        Intent it = getIntent();
        // If the extra is missing or empty, communityId stays null and is still sent as id.
        if(!TextUtils.isEmpty(it.getStringExtra("communityId"))){
            communityId = it.getStringExtra("communityId") ;
        }

        // The right-hand title button, labelled add, submits the form.
        setChildRightTextTitleContent(R.drawable.back_btn, R.string.add, R.string.add_tel_us);
        mRightLayout.setOnClickListener(this);
        mLeftBtn.setOnClickListener(this);

        contactPersonEdt = (EditText) findViewById(R.id.Contact_edt);
        contactPhoneEdt = (EditText) findViewById(R.id.Contact_phone_edt);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        this.hideKeyboard();

        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.right_layout:
                // Besides validating, checkOk stores the trimmed values that addContact sends.
                boolean checkResult = checkOk();
                if( checkResult){
                    addContact() ;
                }

                break;
        }
    }

    private void addContact(){

        String uid = Common.getUid(mContext) ;
        // With no uid, checkIsLogin opens the login screen and nothing is sent.
        if(!checkIsLogin(uid)){
            return ;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("name", contactPerson);
        map.put("telephone", contactPhone);
        map.put("id", communityId);

        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject json) {
                hideProgressDialog();
                if (!success) {
                    return;
                }

                Log.e("json_data",json.getString("data"));

                Intent intent = new Intent() ;
                intent.putExtra("communityId", communityId) ;
                // The broadcast carries the community id, so a receiver registered for this action
                // can tell which community's contacts changed.
                intent.setAction("com.lovelife.intent.action.refresh.contact.list");
                sendBroadcast(intent);
                finish();
                
            };
        }, (new StringBuilder()).append("https://www.app-service.example/index.php").append(GlobalInterface.SERVICE_ADD_CONTACT).toString(), map);
    }


    private boolean checkOk(){

        // Trimming makes input that is only spaces count as empty.
        contactPerson = contactPersonEdt.getText().toString().trim() ;
        contactPhone = contactPhoneEdt.getText().toString().trim() ;

        // The name is checked before the phone, so when both are empty only the name toast
        // appears.
        if(TextUtils.isEmpty(contactPerson)){
            new XZToast(mContext, "请输入联系人姓名");
            return false ;
        }

        if(TextUtils.isEmpty(contactPhone)){
            new XZToast(mContext, "请输入联系人电话");
            return false ;
        }


        if(TextUtils.isEmpty(contactPerson) || TextUtils.isEmpty(contactPhone)){
            return false ;
        }


        return true ;

    }

    // opens the login screen when there is no user; returns whether a user is logged in
    private boolean checkIsLogin(String uid){
        if(TextUtils.isEmpty(uid)){
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            return false ;
        }
        return true ;
    }

}
