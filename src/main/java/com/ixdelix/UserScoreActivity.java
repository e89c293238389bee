/*
 * Shows a level-introduction page in a WebView and fills three text views with the user's
 * member_level, integral and sum_integral from the GETUSERPOINT endpoint. The points request is
 * sent only when Common.isLogin is true. The back key first steps back through the WebView's
 * history before falling back to the default handling. The WebView is destroyed in onDestroy.
 */
package com.ixdelix;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.User;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.cynora.framework.api.CallBack;

import java.util.HashMap;
import java.util.Map;

public class UserScoreActivity extends IndexActivity implements View.OnClickListener {

    private WebView mWebView;

    private TextView tv_one;

    private TextView tv_two;

    private TextView tv_three;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_score_activity);
        // Points mContext at this activity; later calls in this class pass it to Common, getData
        // callbacks and toasts.
        mContext = this;
    }

    @Override
    public void setupViews() {

        findViewById(R.id.leftlayout).setOnClickListener(this);

        mWebView = (WebView) findViewById(R.id.webview);
        initWebView();

        tv_one = (TextView)findViewById(R.id.tv_one);
        tv_two = (TextView)findViewById(R.id.tv_two);
        tv_three = (TextView)findViewById(R.id.tv_three);


        // The page is chosen by the SHOWPAGE path plus a title query parameter.
        String url = "http://www.shop-api.example/index.php" + GlobalInterface.SHOWPAGE + "?title=等级介绍";
        mWebView.loadUrl(url);

        getUserPoint();
    }


    /**
     * Returns without a request when not logged in, leaving the three text views as laid out;
     * otherwise it sends uid and token and shows a progress dialog, which both callbacks hide.
     */
    public void getUserPoint(){
        if(!Common.isLogin(mContext)){
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", Common.getUid(mContext));
        params.put("token",Common.getToken(mContext));
        showProgressDialog();
        getData(new CallBack<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                hideProgressDialog();
            }

            @Override
            public void onComplete(boolean isSuccess, JSONObject json) {
                hideProgressDialog();
                if(!isSuccess){
                    return;
                }

                // Parses the "data" string into User; if it yields null, the views are left
                // unchanged.
                User user = JSONObject.parseObject(json.getString("data"),User.class);
                if(user != null){
                    // Concatenating with an empty string passes setText a String, so the value is
                    // shown as text.
                    tv_one.setText(user.member_level+"");
                    tv_two.setText(""+user.integral);
                    tv_three.setText(user.sum_integral);
                }

            }
        }, "https://www.shop-api.example/index.php"+GlobalInterface.GETUSERPOINT, params);
    }

    /**
     * Several settings are set twice, and the later call is the one in effect: zoom support ends
     * up off, and the cache mode ends up as LOAD_NO_CACHE.
     */
    private void initWebView() {
        WebSettings settings = mWebView.getSettings();



        settings.setLoadWithOverviewMode(true);         // 设置适应屏幕大小的缩放
        settings.setBuiltInZoomControls(true);          // 设置是否支持缩放
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);              // 设置显示为宽视界模式
        settings.setSupportZoom(true);                  // 设置是否支持缩放
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT); // 默认缓存使用
        settings.setGeolocationEnabled(true);           // 启用地理定位
        settings.setDomStorageEnabled(true);                    // 开启本地DOM存储
        settings.setDatabaseEnabled(true);                      // 开启数据库存储
        settings.setUseWideViewPort(true);              // 设置显示为窗口大小模式
        settings.setAllowFileAccess(true);              // 设置允许访问文件
        settings.setSupportZoom(false);                 // 设置是否支持缩放
        settings.setLoadWithOverviewMode(true);         // 设置是否以标准视界加载页面
        settings.setPluginState(WebSettings.PluginState.ON);// 设置允许插件支持，比如flash等
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);   // 设置默认不使用缓存
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // When the page has history, back moves one page back and consumes the event; only
                // without history does the activity get the default back handling.
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity is torn down.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideKeyboard();
        int id = v.getId();
        if(id == R.id.leftlayout){
            finish();
        }
    }
}
