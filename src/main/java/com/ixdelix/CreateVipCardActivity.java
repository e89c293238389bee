/*
 * Opens a membership card for one shop, using the shop id passed in the launch intent's "shop_id"
 * extra. A RadioGroup listener keeps mGender current, and the create button reads the phone and
 * name fields before calling createCard. createCard checks the user and shop, then posts the form
 * map to the REGMEMBER endpoint through getData. The callback parses the returned "state" into an
 * AppState. On code 0 it shows a message, sets RESULT_OK and finishes; otherwise it shows the
 * error.
 */
package com.ixdelix;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.AppState;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.HashMap;
import java.util.Map;

public class CreateVipCardActivity  extends IndexActivity {

    private EditText mPhoneEdit;
    private EditText mNameEdit;
    private RadioGroup mSexRaioBtn;
    private Button mCreateBtn;

    /**
     * Set from the intent in setupViews. It defaults to 0 when the extra is absent, which
     * createCard rejects.
     */
    private int mShopId;
    private int sexType;

    private String mInputPhone;
    private String mInputName;
    /**
     * Gender text sent to the server. It starts as "男" so a value exists even if the user never
     * touches the RadioGroup.
     */
    private String mGender = "男";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_vip_card);
    }


    @Override
    public void setupViews() {
        setTitleLayout("开会员卡");
        mShopId = getIntent().getIntExtra("shop_id", 0);
        mPhoneEdit = (EditText)findViewById(R.id.phone);
        mNameEdit = (EditText)findViewById(R.id.name);
        mCreateBtn = (Button)findViewById(R.id.create_btn);
        mCreateBtn.setOnClickListener(this);
        mSexRaioBtn = (RadioGroup)findViewById(R.id.select_sex);
        // Only the male and female ids change mGender; any other checked id leaves the previous
        // value.
        mSexRaioBtn.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.male){
                    mGender = "男";
                }else if (checkedId == R.id.female){
                    mGender = "女";
                }
            }
        });
    }


    public void onClick(final View v){
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.leftlayout:
                finish();
                break;
            case R.id.create_btn:
                 // The phone number is required and is taken untrimmed, so a value of only spaces
                 // passes this check.
                 mInputPhone = mPhoneEdit.getText().toString();
                if (TextUtils.isEmpty(mInputPhone) ) {
                    new XZToast(mContext, "请输入手机号");
                    return;
                }
                mInputName = mNameEdit.getText().toString();
                if (TextUtils.isEmpty(mInputName)) {
                    new XZToast(mContext, "请输入持卡姓名");
                }
                createCard();
                break;
        }
    }



    /**
     * The uid is checked before the shop id, and either failure shows a toast and sends nothing.
     * The name key is added only when a name was typed, so an empty name leaves it out of the
     * request.
     */
    private void createCard(){
        Map<String, String> param = new HashMap<>();
        String uid = Common.getUid(mContext);
        if (TextUtils.isEmpty(uid)){
            new XZToast(mContext, "用户不存在");
            return;
        }
        param.put("uid", uid);
        if (mShopId ==0){
            new XZToast(mContext, "店铺不存在");
            return;
        }
        param.put("id",String.valueOf(mShopId));
        param.put("phone", mInputPhone);
        if (!TextUtils.isEmpty(mInputName)){
            param.put("name", mInputName);
        }
        param.put("gender", mGender);
        // The progress dialog opened here is closed at the start of both callback paths.
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                //把进度框取消
                hideProgressDialog();
                new XZToast(mContext, error.errorMsg);
            }

            @Override
            public void onComplete(boolean success, JSONObject rt) {
                hideProgressDialog();
                // When success is false, the dialog is closed and nothing else is shown.
                if(!success){
                    return;
                }
                // The reply's "state" string is parsed into an AppState. A null result is treated
                // as a failed submit.
                AppState info = JSONObject.parseObject(rt.getString("state"), AppState.class);
                if (info == null) {
                    new XZToast(mContext, "提交数据失败");
                    return;
                }
                String errMsg = info.errorMsg;
                // Non-zero codes show the server message, or the "failed to get data" text when it
                // is empty.
                if (info.code != 0) {
                    if (TextUtils.isEmpty(errMsg)) {
                        errMsg = "获取数据失败";
                    }
                    new XZToast(mContext, errMsg);
                    return;
                }
                // On success the server's message is shown if present, otherwise a default success
                // text. RESULT_OK then tells the caller a card was created.
                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = "提交数据成功";
                }
                new XZToast(mContext, errMsg);
                setResult(RESULT_OK);
                finish();
            }

        }, "https://www.app.example/index.php" + GlobalInterface.REGMEMBER, param);
    }

}
