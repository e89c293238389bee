/*
 * Collects report text and up to MAX_IMAGE pictures and submits them together with the ids taken
 * from the launching intent. The grid's list starts with a placeholder ImageBean, which
 * AddImageAdapter treats as the add button; tapping an item opens the Matisse picker for the
 * remaining slots. Chosen images are appended in onActivityResult. Submission runs on a worker
 * thread, which posts progress messages to mBaseHandler and the resulting AppState to mHandler.
 * mHandler shows the outcome and closes the screen on success.
 */
package com.ixdelix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.ixdelix.adapter.AddImageAdapter;
import com.ixdelix.adapter.ListOnclickLister;
import com.ixdelix.entity.AppState;
import com.ixdelix.entity.ImageBean;
import com.ixdelix.entity.MorePicture;
import com.ixdelix.entity.ParamsKey;
import com.ixdelix.global.Common;
import com.ixdelix.net.LoveLifeException;
import com.cynora.framework.view.XZToast;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends IndexActivity implements
		View.OnClickListener {

	private GridView gridview;
	/**
	 * Limit on the number of grid cells, including the placeholder until it is removed.
	 */
	public static int MAX_IMAGE = 9;
	/**
	 * Backs the grid adapter and holds the placeholder followed by the chosen images.
	 */
	private List<ImageBean> filepath = new ArrayList<ImageBean>();
	private AddImageAdapter addImageAdapter;
	private ImageBean deleteImageBean;
	private EditText mContentText;
	private Button mFeedBackBtn;
	/**
	 * The three ids come from the launching intent and are sent as "typeid", "fuid" and "type".
	 */
	private String content, id, fuid, type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_red_appeal);
	}

	@Override
	public void setupViews() {
		setTitleLayout("投诉内容");
		id = getIntent().getStringExtra("id");
		fuid = getIntent().getStringExtra("fuid");
		type = getIntent().getStringExtra("type");
		mContentText = (EditText) findViewById(R.id.content);
		mFeedBackBtn = (Button) findViewById(R.id.feed_back_btn);
		mFeedBackBtn.setOnClickListener(this);

		gridview = (GridView) findViewById(R.id.gridview);
		// The placeholder is added first and passed to the adapter so that it can tell the add
		// cell apart from real images.
		deleteImageBean = new ImageBean(true, null);
		filepath.add(deleteImageBean);
		addImageAdapter = new AddImageAdapter(mContext, filepath);
		addImageAdapter.setDeletImageBean(deleteImageBean);
		addImageAdapter.setOnclickItemLister(new ListOnclickLister() {
			@Override
			public void onclick(View v, int position) {
				// The placeholder is excluded from the count: with the placeholder and 3 images
				// the size is 4, so up to 9 − 3 = 6 more can be picked.
				int copy = MAX_IMAGE - (filepath.size() - 1);
				if (copy <= 0) {
					return;
				}
				Matisse.from(ReportActivity.this)
						.choose(MimeType.ofImage())
						.countable(true)
						.maxSelectable(copy)
						.capture(true)
						.captureStrategy(
								new CaptureStrategy(true, "com.chaju.fileprovider"))
						.imageEngine(new GlideEngine())
						.forResult(REQUEST_CODE);
			}
		});
		gridview.setAdapter(addImageAdapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		hideKeyboard();
		switch (v.getId()) {
		case R.id.leftlayout:
			finish();
			break;
		case R.id.feed_back_btn:
			content = mContentText.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				new XZToast(mContext, "请输入备注内容");
				return;
			}
			List<File> files = addImageAdapter.getFiles();
			// Submission needs non-empty text and at least one image file from the adapter.
			if (files == null || files.size() == 0) {
				new XZToast(mContext, "请选择张图片");
				return;
			}
			redBoxAppeal();
			break;
		}
	}

	/**
	 * Submits the report text and the chosen images.
	 */
	private void redBoxAppeal() {
		// Checks the network on the UI thread before starting the worker thread.
		if (!Common.getNetWorkState()) {
			new XZToast(mContext, mContext.getResources().getString(
					R.string.network_error));
			return;
		}
		new Thread() {
			public void run() {
				try {
					// 69906: show progress dialog
					Common.sendMsg(mBaseHandler, 69906,
							"正在提交数据,请稍后...");
					List<ParamsKey> params = new ArrayList<ParamsKey>();
					String uid = Common.getUid(LoveLifeApp.getInstance());
					String accountToken = Common.getToken(LoveLifeApp
							.getInstance());
					ParamsKey p1 = new ParamsKey(true, "uid", uid);
					params.add(p1);
					ParamsKey p2 = new ParamsKey(true, "token", accountToken);
					params.add(p2);
					ParamsKey p3 = new ParamsKey(true, "type", type);
					params.add(p3);
					ParamsKey p4 = new ParamsKey(true, "fuid", fuid);
					params.add(p4);
					ParamsKey p5 = new ParamsKey(true, "typeid", id);
					params.add(p5);
					ParamsKey p6 = new ParamsKey(true, "content", content);
					params.add(p6);
					// The file list is read again inside the worker thread, when the upload
					// actually starts.
					List<File> files = addImageAdapter.getFiles();
					List<MorePicture> list = new ArrayList<MorePicture>();
					for (int i = 0; i < files.size(); i++) {
						// Each part name is "image", then the index, then "1": index 0 gives
						// "image01" and index 2 gives "image21".
						MorePicture morePicture = new MorePicture("image" + i
								+ "1", files.get(i).getPath());
						list.add(morePicture);
					}
					ParamsKey p7 = new ParamsKey(true, "image", list);
					params.add(p7);
					// Blocking network call; its AppState is posted to mHandler, because UI
					// updates must run on the main thread.
					AppState state = Common.getLoveLifeInfo().feedback(params);
					Common.sendMsg(mHandler, 11121, state);
					// 69907: dismiss progress dialog
					mBaseHandler.sendEmptyMessage(69907);
				} catch (LoveLifeException ex) {
					ex.printStackTrace();
					// The exception's status code is used as a string resource id, and the
					// resolved text is sent to the base handler as message 11115.
					Common.sendMsg(mBaseHandler,
							11115,
							mContext.getResources().getString(
									ex.getStatusCode()));
				} catch (Exception ex) {
					ex.printStackTrace();
					mBaseHandler
							.sendEmptyMessage(69907);
					// The message carries no object, so mHandler receives a null state and shows
					// the generic commit error.
					mHandler.sendEmptyMessage(11121);
				}
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only message 11121 is handled; a null state means the submission failed without a
			// server reply.
			if (msg.what == 11121) {
				AppState state = (AppState) msg.obj;
				if (state == null) {
					new XZToast(mContext, mContext.getResources().getString(
							R.string.commit_data_error));

					return;
				}
				String errorMsg = state.errorMsg;
				if (state.code == 0) {

					new XZToast(mContext, "投诉成功感谢您的反馈");
					finish();

				} else {
					// Falls back to the generic error text when the server sends no message or an
					// empty one.
					if (errorMsg == null || errorMsg.equals("")) {
						errorMsg = mContext.getResources().getString(
								R.string.commit_data_error);
					}
					new XZToast(mContext, errorMsg);
				}
			}
		}
	};
	/**
	 * Request code for the Matisse picker, matched in onActivityResult.
	 */
	private int REQUEST_CODE = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			List<Uri> mResults = Matisse.obtainResult(data);
			for (int i = 0; i < mResults.size(); i++) {
				// Once the list holds MAX_IMAGE entries the placeholder is dropped, so eight
				// images plus the placeholder become nine images and the add cell disappears.
				// Later removals do nothing once it is gone.
				if (filepath.size() >= MAX_IMAGE) {
					filepath.remove(deleteImageBean);
				}
				filepath.add(new ImageBean(false, mResults.get(i)));
			}
			addImageAdapter.notifyDataSetChanged();
		}
	}
}
