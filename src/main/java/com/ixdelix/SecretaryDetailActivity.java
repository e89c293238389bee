/*
 * Shows one assistant article loaded by the id from the launching intent, and lets the user
 * comment on it or share it. setupViews builds the comment dialog and configures the WebView
 * before requesting details, so both exist when the response or a tap arrives. secretaryDetail
 * posts uid, token and sid; on success the parsed entity fills the WebView with its HTML and sets
 * the thumbnail, time and title. Sending from the dialog posts the text through userComment. On
 * success the field is cleared, the dialog closes and a SecretaryEvent is posted on the default
 * EventBus for its subscribers.
 */
package com.ixdelix;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.ixdelix.entity.SecretaryEntity;
import com.ixdelix.event.SecretaryEvent;
import com.ixdelix.global.Common;
import com.ixdelix.global.GlobalInterface;
import com.ixdelix.util.GlideUtils;
import com.ixdelix.widget.SoftKeyboardStateHelper;
import com.ixdelix.widget.TextEditTextView;
import com.ixdelix.widget.dialog.BottomDialog;
import com.cynora.framework.api.CallBack;
import com.cynora.framework.view.XZToast;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SecretaryDetailActivity extends IndexActivity
{

	/**
	 * Article id from the intent, sent as sid when loading details and as targetid when
	 * commenting.
	 */
	private String id;
	private WebView mWebView;
	private ImageView iv_head;
	private TextView tv_title;
	private TextView tv_time;
	private SecretaryEntity secretaryEntity;
	/**
	 * Bottom sheet holding et_reply and tv_send, created once in initDialog.
	 */
	private BottomDialog bottomDialog5;

	TextEditTextView et_reply;
	TextView tv_send;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secretary_detailr);
	}

	@Override
	public void setupViews()
	{
		id = getIntent().getStringExtra("id");
		setTitleLayout("乐行小秘书");
		mWebView = (WebView) findViewById(R.id.webView);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		// The dialog must exist before the click listeners below can call show on it.
		initDialog();
		initWebView();

		findViewById(R.id.rl_share).setOnClickListener(this);
		findViewById(R.id.rl_comment).setOnClickListener(this);

		secretaryDetail();
	}

	private void initWebView()
	{
		// Some settings are set twice and the later call wins, so zoom ends up disabled and the
		// cache mode ends up as LOAD_NO_CACHE.
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true); // 设置显示缩放按钮
		webSettings.setJavaScriptEnabled(true);// 设置javaScript可用
		// 这个属性是为了使网页适应手机的宽
		webSettings.setUseWideViewPort(true);
		// 支持缩放
		webSettings.setSupportZoom(true);

		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setGeolocationEnabled(true); // 启用地理定位
		webSettings.setDomStorageEnabled(true); // 设置可以使用localStorage
		webSettings.setDatabaseEnabled(true);// 启用数据库
		// 这个属性是为了使网页适应手机的宽
		webSettings.setUseWideViewPort(true);
		webSettings.setAllowFileAccess(false); // 不允许访问文件数据

		webSettings.setSupportZoom(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// SINGLE_COLUMN lays the page text out to the view width.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	private void initDialog()
	{
		View editeView = LayoutInflater.from(mContext).inflate(R.layout.dialog_bottom_edite, null);
		bottomDialog5 = new BottomDialog.Builder(this).setLayout(editeView).create();
		et_reply = (TextEditTextView) editeView.findViewById(R.id.et_reply);
		tv_send = (TextView) editeView.findViewById(R.id.tv_send);
		// Hiding the keyboard with a key also closes the dialog, so it does not stay open once
		// input ends.
		et_reply.setOnKeyBoardHideListener(new TextEditTextView.OnKeyBoardHideListener()
		{
			@Override
			public void onKeyHide(int keyCode, KeyEvent event)
			{
				bottomDialog5.dismiss();
			}
		});
		setListenerFotEditText(et_reply);
		tv_send.setOnClickListener(this);
	}

	private void setListenerFotEditText(View activityRootView)
	{
		// The helper watches the view passed in, here et_reply; a keyboard close is a second path
		// that dismisses the dialog.
		SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(activityRootView);
		softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener()
		{
			@Override
			public void onSoftKeyboardOpened(int keyboardHeightInPx)
			{

			}

			@Override
			public void onSoftKeyboardClosed()
			{
				bottomDialog5.dismiss();
			}
		});
	}

	/**
	 * 小秘书  详情页面
	 */
	private void secretaryDetail()
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Common.getUid(mContext));
		params.put("token", Common.getToken(mContext));
		params.put("sid", id);

		showProgressDialog();
		getData(new CallBack<JSONObject>()
		{
			@Override
			public void onError(VolleyError error)
			{
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject o)
			{
				hideProgressDialog();
				// On failure nothing is filled in, and the views keep what the layout gives them.
				if (!success)
				{
					return;
				}
				// data holds the article object; setData does nothing if parsing yields null.
				secretaryEntity = JSONObject.parseObject(o.getString("data"), SecretaryEntity.class);
				setData();
			}
		}, "https://www.service.example/index.php" + GlobalInterface.SECRETARYDETAIL, params);

	}

	private void setData()
	{
		if (secretaryEntity != null)
		{
			// With a null base URL, the HTML string is rendered directly as UTF-8 text/html.
			mWebView.loadDataWithBaseURL(null, secretaryEntity.getHtml_content(), "text/html", "UTF-8", null);
			GlideUtils.loadHeadRadius(mContext, secretaryEntity.getSmall_img(), iv_head, 4);
			tv_time.setText(secretaryEntity.getCreatetime());
			tv_title.setText(secretaryEntity.getTitle());
		}
	}

	/**
	 * 增加评论
	 */
	public void userComment(String message, String targetid, String atUid, int typeId)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Common.getUid(mContext));
		params.put("token", Common.getToken(mContext));
		params.put("content", message);
		params.put("targetid", targetid);
		// typeId selects the kind of comment target; this screen passes 4.
		params.put("type", typeId + "");
		showProgressDialog();
		getData(new CallBack<JSONObject>()
		{

			@Override
			public void onError(VolleyError error)
			{
				hideProgressDialog();
			}

			@Override
			public void onComplete(boolean success, JSONObject o)
			{

				hideProgressDialog();

				if (!success)
				{
					return;
				}

				// Clearing and closing happen only on success, so a failed send keeps the typed
				// text for a retry.
				et_reply.setText("");
				bottomDialog5.dismiss();
				hideKeyboard();
				// Subscribers to SecretaryEvent are told that a comment was added.
				EventBus.getDefault().post(new SecretaryEvent());
			}
		}, "https://www.service.example/index.php" + GlobalInterface.USERCOMMENT, params);

	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		hideKeyboard();
		// This local id shadows the article id field, so the field is read as this.id below.
		int id = v.getId();
		if (id == R.id.leftlayout)
		{
			finish();
		}
		else if (id == R.id.rl_comment)
		{
			bottomDialog5.show();

		}
		else if (id == R.id.rl_share)
		{
			// 详情未加载成功时标题为空
			String title = secretaryEntity != null ? secretaryEntity.getTitle() : "";
			// The share link carries the article id and the user's uid as invite_code.
			shareContent("乐行", "http://www.service.example/index.php/Home/Share/secretaryDetail.html?id=" + this.id + "&invite_code=" + Common.getUid(mContext), title, "", 2,
					"", "", "");
		}
		else if (id == R.id.tv_send)
		{
			String content = et_reply.getText().toString();

			// Empty text shows a toast, and no request is sent.
			if (TextUtils.isEmpty(content))
			{
				new XZToast(mContext, "请输入内容");
				return;
			}
			userComment(content, this.id, "", 4);

		}

	}

}
