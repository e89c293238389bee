/*
 * Publishes a shop announcement: the shop id comes from the "shop_id" extra and the text from an
 * input box. The submit button checks both before posting uid, shop id and content to the
 * shop-notice endpoint, and the server's state then decides the toast and whether the screen
 * closes.
 */
package com.ixdelix;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.AppState;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.HashMap;
import java.util.Map;

public class SendAdsActivity extends IndexActivity {
    private EditText mContentEditText;  //公告内容
    private Button mSendBtn;    //提交按钮
    private String mInputContent; //输入内容
    private int mShopId;    //商铺id


    /**
     * Handles message 39 by forwarding the loading text to mBaseHandler under code 69906; other
     * message values are ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 39:
                    Common.sendMsg(mBaseHandler, 69906,
                            mContext.getResources().getString(R.string.get_dataing));
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_ads);

    }

    @Override
    public void setupViews() {
        // A missing extra leaves 0, which the submit check treats as no shop.
        mShopId = getIntent().getIntExtra("shop_id", 0);
        setTitleLayout("发布公告");
        mContentEditText = (EditText) findViewById(R.id.content);
        mSendBtn = (Button) findViewById(R.id.feed_back_btn);
        mSendBtn.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.leftlayout:
                finish();
                break;
            case R.id.feed_back_btn:
                // Checks run in order: shop id, empty text, then length; 100 chars pass and 101
                // are rejected, counted as Java chars, and text of only spaces does not count as
                // empty.
                if(mShopId == 0) {
                    new XZToast(mContext, "店铺不存在");
                    return;
                }
                mInputContent = mContentEditText.getText().toString();
                if(TextUtils.isEmpty(mInputContent)) {
                    new XZToast(mContext, "请输入公告内容");
                    return;
                }
                if(mInputContent.length() > 100) {
                    new XZToast(mContext, "公告内容不能超过100字");
                    return;
                }
                commitData();
                break;
        }
    }

    /**
     * 发送数据
     */
    private void commitData() {



        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", Common.getUid(mContext));
        params.put("id", String.valueOf(mShopId));
        params.put("content", mInputContent);

        showProgressDialog();
        getData(new CallBack<JSONObject>(){
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean success, JSONObject obj) {
                hideProgressDialog();
                if (!success) {
                    return;
                }

                AppState state = new AppState(obj.getString("state"));
                if (state == null) {
                    new XZToast(mContext, "提交数据失败");
                    return;
                }
                // errorMsg is preferred for both outcomes, falling back to a fixed text; the
                // screen closes only on code 0, so after a failure the typed text stays for
                // another try.
                String strResult = state.errorMsg;
                if (state.code != 0) {
                    if (TextUtils.isEmpty(strResult)) {
                        strResult = "提交数据失败";
                    }
                    new XZToast(mContext, strResult);
                } else {
                    if (TextUtils.isEmpty(strResult)) {
                        strResult = "发布店铺公告成功";
                    }
                    new XZToast(mContext, strResult);
                    finish();
                }
            }

        }, "https://www.shop.example/index.php" + GlobalInterface.ADDSHOPNOTICE,params);
    }
}
